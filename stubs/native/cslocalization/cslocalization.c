/*
 * Stand-in for the native library "cslocalization" (Java side: com.eldenia.cslocalization.
 * CSLocalizationJNI, loaded after "newmat" by csgui.IdenticalPointListAdapter and
 * cogo.AlignIdenticalPointListAdapter). It holds only what those callers reach: the double vector
 * (DblVec), the parameter block (LocalizationParametrs), LO_EstimateAll and the plane-and-vertical
 * least-squares fit over pairs of identical points.
 *
 * Input of the fit: two vectors of five doubles a pair (north, east, height, horizontal weight,
 * vertical weight): A the surveyed side, B the design side; a pair's weight is the product of its
 * two weights. Model, with O the origin (evaluation point), k = 1 + scale difference and R the
 * rotation by r (north' = cos r n - sin r e, east' = sin r n + cos r e):
 *   horizontal  B = T + k R (A - O)          T = (NorthOffset, EastOffset), the image of O
 *   vertical    hB = hA + VerticalOffset + tan(NorthInclination) (N' - O.n)
 *                                         + tan(EastInclination)  (E' - O.e)
 * where (N', E') is A after the horizontal part, as cogo.AlignIdenticalPointListAdapter applies
 * them. Each parameter is estimated when its LO_ bit is set, else kept as given. An estimated
 * origin is the grid's own (0, 0): the one origin with which both callers' ways of applying the
 * offsets (with and without the origin) agree. Rotation and scale need two horizontal pairs and
 * the inclinations three vertical ones; with fewer they keep their given values.
 * Results: 0 done, -1 nothing to compute, -2 wrong arguments, -3 no solution, -4 points too close.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define LO_EstimateOrigin 1
#define LO_EstimateRotation 2
#define LO_EstimateScale 4
#define LO_EstimateHorizontalOffsets 8
#define LO_EstimateVerticalOffset 16
#define LO_EstimateVerticalInclinations 32
#define LO_EstimateAll 63

typedef struct {
	size_t size;
	double *data;
} DblVec;

typedef struct {
	double northOffset, eastOffset, rotation, scaleDifference;
	double verticalOffset, northInclination, eastInclination;
	double northOrigin, eastOrigin;
	long options;
} Params;

#define PKG(name) Java_com_eldenia_cslocalization_CSLocalizationJNI_##name

static void throwNew(JNIEnv *env, const char *cls, const char *msg) {
	jclass c = (*env)->FindClass(env, cls);
	if (c != NULL)
		(*env)->ThrowNew(env, c, msg);
}

static DblVec *vec(JNIEnv *env, jlong p) {
	if (p == 0)
		throwNew(env, "java/lang/NullPointerException", "std::vector< double > & reference is null");
	return (DblVec *)(intptr_t)p;
}

static Params *par(JNIEnv *env, jlong p) {
	if (p == 0)
		throwNew(env, "java/lang/NullPointerException", "LocalizationParametrs & reference is null");
	return (Params *)(intptr_t)p;
}

/* ---- DblVec ---- */

JNIEXPORT jlong JNICALL PKG(new_1DblVec_1_1SWIG_11)(JNIEnv *env, jclass cls, jlong n) {
	DblVec *v = n < 0 ? NULL : calloc(1, sizeof(DblVec));
	if (v == NULL)
		return 0;
	v->size = (size_t)n;
	v->data = calloc(n > 0 ? (size_t)n : 1, sizeof(double));
	return (jlong)(intptr_t)v;
}

JNIEXPORT void JNICALL PKG(delete_1DblVec)(JNIEnv *env, jclass cls, jlong p) {
	DblVec *v = (DblVec *)(intptr_t)p;
	if (v != NULL) {
		free(v->data);
		free(v);
	}
}

JNIEXPORT jlong JNICALL PKG(DblVec_1size)(JNIEnv *env, jclass cls, jlong p, jobject o) {
	DblVec *v = vec(env, p);
	return v ? (jlong)v->size : 0;
}

JNIEXPORT jdouble JNICALL PKG(DblVec_1get)(JNIEnv *env, jclass cls, jlong p, jobject o, jint i) {
	DblVec *v = vec(env, p);
	if (v == NULL)
		return 0;
	if (i < 0 || (size_t)i >= v->size) {
		throwNew(env, "java/lang/IndexOutOfBoundsException", "vector index out of range");
		return 0;
	}
	return v->data[i];
}

JNIEXPORT void JNICALL PKG(DblVec_1set)(JNIEnv *env, jclass cls, jlong p, jobject o, jint i, jdouble x) {
	DblVec *v = vec(env, p);
	if (v == NULL)
		return;
	if (i < 0 || (size_t)i >= v->size) {
		throwNew(env, "java/lang/IndexOutOfBoundsException", "vector index out of range");
		return;
	}
	v->data[i] = x;
}

/* ---- LocalizationParametrs ---- */

static void clearAll(Params *p) {
	memset(p, 0, sizeof(Params));
	p->options = LO_EstimateAll;
}

JNIEXPORT jlong JNICALL PKG(new_1LocalizationParametrs)(JNIEnv *env, jclass cls) {
	Params *p = malloc(sizeof(Params));
	if (p != NULL)
		clearAll(p);
	return (jlong)(intptr_t)p;
}

JNIEXPORT void JNICALL PKG(delete_1LocalizationParametrs)(JNIEnv *env, jclass cls, jlong p) {
	free((Params *)(intptr_t)p);
}

JNIEXPORT void JNICALL PKG(LocalizationParametrs_1ClearAll)(JNIEnv *env, jclass cls, jlong p, jobject o) {
	Params *q = par(env, p);
	if (q)
		clearAll(q);
}

JNIEXPORT jlong JNICALL PKG(LocalizationParametrs_1GetLocalizationOptions)(JNIEnv *env, jclass cls, jlong p, jobject o) {
	Params *q = par(env, p);
	return q ? q->options : 0;
}

JNIEXPORT void JNICALL PKG(LocalizationParametrs_1SetLocalizationOptions)(JNIEnv *env, jclass cls, jlong p, jobject o, jlong v) {
	Params *q = par(env, p);
	if (q)
		q->options = (long)v;
}

#define DOUBLE_FIELD(Name, field) \
	JNIEXPORT void JNICALL PKG(LocalizationParametrs_1##Name##_1set)(JNIEnv *env, jclass cls, jlong p, jobject o, jdouble v) { \
		Params *q = par(env, p); \
		if (q) \
			q->field = v; \
	} \
	JNIEXPORT jdouble JNICALL PKG(LocalizationParametrs_1##Name##_1get)(JNIEnv *env, jclass cls, jlong p, jobject o) { \
		Params *q = par(env, p); \
		return q ? q->field : 0; \
	}

DOUBLE_FIELD(NorthOffset, northOffset)
DOUBLE_FIELD(EastOffset, eastOffset)
DOUBLE_FIELD(Rotation, rotation)
DOUBLE_FIELD(ScaleDifference, scaleDifference)
DOUBLE_FIELD(VerticalOffset, verticalOffset)
DOUBLE_FIELD(NorthInclination, northInclination)
DOUBLE_FIELD(EastInclination, eastInclination)
DOUBLE_FIELD(NorthOrigin, northOrigin)
DOUBLE_FIELD(EastOrigin, eastOrigin)

#define FLAG_FIELD(Name, bit) \
	JNIEXPORT void JNICALL PKG(LocalizationParametrs_1##Name##_1set)(JNIEnv *env, jclass cls, jlong p, jobject o, jboolean v) { \
		Params *q = par(env, p); \
		if (q) \
			q->options = v ? (q->options | (bit)) : (q->options & ~(long)(bit)); \
	} \
	JNIEXPORT jboolean JNICALL PKG(LocalizationParametrs_1##Name##_1get)(JNIEnv *env, jclass cls, jlong p, jobject o) { \
		Params *q = par(env, p); \
		return q && (q->options & (bit)) ? JNI_TRUE : JNI_FALSE; \
	}

FLAG_FIELD(EstimateOrigin, LO_EstimateOrigin)
FLAG_FIELD(EstimateRotation, LO_EstimateRotation)
FLAG_FIELD(EstimateScaleDifference, LO_EstimateScale)
FLAG_FIELD(EstimateHorizontalOffsets, LO_EstimateHorizontalOffsets)
FLAG_FIELD(EstimateVerticalOffset, LO_EstimateVerticalOffset)
FLAG_FIELD(EstimateVerticalInclinations, LO_EstimateVerticalInclinations)

JNIEXPORT jint JNICALL PKG(LO_1EstimateAll_1get)(JNIEnv *env, jclass cls) {
	return LO_EstimateAll;
}

/* ---- the fit ---- */

#define MIN_SPREAD 1e-3	/* metres: pairs closer than this cannot fix rotation, scale or slopes */

static int fit(const DblVec *a, const DblVec *b, Params *p) {
	size_t n, i;
	long opt = p->options;
	double on, oe, w, sw, xn, xe, yn, ye, sxx, sd, sc, k, r, tn, te;
	int estT, estR, estS, estV, estI, nh = 0, nv = 0;

	if (a->size != b->size || a->size % 5 != 0)
		return -2;
	n = a->size / 5;
	for (i = 0; i < n * 5; i++)
		if (isnan(a->data[i]) || isnan(b->data[i]))
			return -2;
	for (i = 0; i < n; i++) {
		if (a->data[5 * i + 3] * b->data[5 * i + 3] > 0)
			nh++;
		if (a->data[5 * i + 4] * b->data[5 * i + 4] > 0)
			nv++;
	}
	if (nh == 0 && nv == 0)
		return -1;

	if (opt & LO_EstimateOrigin) {
		p->northOrigin = 0;
		p->eastOrigin = 0;
	}
	on = p->northOrigin;
	oe = p->eastOrigin;
	k = 1 + p->scaleDifference;
	r = p->rotation;
	tn = p->northOffset;
	te = p->eastOffset;

	/* horizontal: similarity by weighted least squares */
	estT = (opt & LO_EstimateHorizontalOffsets) != 0;
	estR = (opt & LO_EstimateRotation) != 0 && nh >= 2;
	estS = (opt & LO_EstimateScale) != 0 && nh >= 2;
	if (nh > 0) {
		double mxn = 0, mxe = 0, myn = 0, mye = 0;
		sw = 0;
		if (estT) {
			for (i = 0; i < n; i++) {
				w = a->data[5 * i + 3] * b->data[5 * i + 3];
				if (w <= 0)
					continue;
				sw += w;
				mxn += w * (a->data[5 * i] - on);
				mxe += w * (a->data[5 * i + 1] - oe);
				myn += w * b->data[5 * i];
				mye += w * b->data[5 * i + 1];
			}
			mxn /= sw; mxe /= sw; myn /= sw; mye /= sw;
		} else {
			myn = tn;
			mye = te;
		}
		sxx = sd = sc = 0;
		sw = 0;
		for (i = 0; i < n; i++) {
			w = a->data[5 * i + 3] * b->data[5 * i + 3];
			if (w <= 0)
				continue;
			sw += w;
			xn = a->data[5 * i] - on - mxn;
			xe = a->data[5 * i + 1] - oe - mxe;
			yn = b->data[5 * i] - myn;
			ye = b->data[5 * i + 1] - mye;
			sxx += w * (xn * xn + xe * xe);
			sd += w * (xn * yn + xe * ye);
			sc += w * (xn * ye - xe * yn);
		}
		if ((estR || estS) && sxx / sw < MIN_SPREAD * MIN_SPREAD)
			return -4;
		if (estR && estS) {
			r = atan2(sc, sd);
			k = hypot(sc, sd) / sxx;
		} else if (estR) {
			r = atan2(sc, sd);
		} else if (estS) {
			k = (cos(r) * sd + sin(r) * sc) / sxx;
		}
		if (!(k > 0) || !isfinite(r))
			return -3;
		if (estT) {
			tn = myn - k * (cos(r) * mxn - sin(r) * mxe);
			te = mye - k * (sin(r) * mxn + cos(r) * mxe);
		}
		p->rotation = r;
		p->scaleDifference = k - 1;
		p->northOffset = tn;
		p->eastOffset = te;
	}

	/* vertical: inclined plane by weighted least squares on the height differences */
	estV = (opt & LO_EstimateVerticalOffset) != 0;
	estI = (opt & LO_EstimateVerticalInclinations) != 0 && nv >= 3;
	if (nv > 0) {
		double gn = tan(p->northInclination), ge = tan(p->eastInclination), v0 = p->verticalOffset;
		double mu = 0, mv = 0, md = 0, suu = 0, svv = 0, suv = 0, sud = 0, svd = 0, det;
		double *u = malloc(3 * n * sizeof(double));
		if (u == NULL)
			return -3;
		sw = 0;
		for (i = 0; i < n; i++) {
			xn = a->data[5 * i] - on;
			xe = a->data[5 * i + 1] - oe;
			u[3 * i] = tn + k * (cos(r) * xn - sin(r) * xe) - on;
			u[3 * i + 1] = te + k * (sin(r) * xn + cos(r) * xe) - oe;
			u[3 * i + 2] = b->data[5 * i + 2] - a->data[5 * i + 2];
			w = a->data[5 * i + 4] * b->data[5 * i + 4];
			if (w <= 0)
				continue;
			sw += w;
			if (estV) {
				mu += w * u[3 * i];
				mv += w * u[3 * i + 1];
				md += w * u[3 * i + 2];
			}
		}
		if (estV) {
			mu /= sw; mv /= sw; md /= sw;
		} else {
			md = v0;
		}
		for (i = 0; i < n; i++) {
			double du = u[3 * i] - mu, dv = u[3 * i + 1] - mv, dd = u[3 * i + 2] - md;
			w = a->data[5 * i + 4] * b->data[5 * i + 4];
			if (w <= 0)
				continue;
			suu += w * du * du;
			svv += w * dv * dv;
			suv += w * du * dv;
			sud += w * du * dd;
			svd += w * dv * dd;
		}
		free(u);
		if (estI) {
			det = suu * svv - suv * suv;
			if ((suu + svv) / sw < MIN_SPREAD * MIN_SPREAD)
				return -4;
			/* three or more pairs on one line leave the slope across it open */
			if (det <= 1e-12 * (suu + svv) * (suu + svv))
				return -3;
			gn = (svv * sud - suv * svd) / det;
			ge = (suu * svd - suv * sud) / det;
		}
		if (estV)
			v0 = md - gn * mu - ge * mv;
		p->verticalOffset = v0;
		p->northInclination = atan(gn);
		p->eastInclination = atan(ge);
	}
	return 0;
}

JNIEXPORT jint JNICALL PKG(PlaneAndVerticalLocalization_1CalcPlaneAndVerticalLocalization)(JNIEnv *env, jclass cls,
		jlong ja, jobject oa, jlong jb, jobject ob, jlong jp, jobject op) {
	DblVec *a = vec(env, ja), *b;
	Params *p;
	if (a == NULL)
		return 0;
	b = vec(env, jb);
	if (b == NULL)
		return 0;
	p = par(env, jp);
	if (p == NULL)
		return 0;
	return fit(a, b, p);
}
