/*
 * Stand-in for the native library cstranslib (System.loadLibrary("cstranslib"), bound by
 * com.eldenia.cstranslib.CSTransLibNETJNI), which the tree lacks. It holds only the entry points
 * the Java side calls (cws.CSTransLib, cws.CSFavorites, cws.ConvertAndFormat,
 * csrepository.CSRepository, cws.localization.CSTransformTemplate) and runs the transformation
 * chains the app's own CS XML describes: the selected TRANSFORM of a TRANSFORM_LIST, whose model
 * elements run in order (forward="false" runs one element backwards):
 *   MDL_IDENTICAL                               no change
 *   MDL_GEODETIC                                ECEF -> geodetic (backwards: geodetic -> ECEF)
 *   MDL_POSITION_VECTOR_7_PARAM_TRANSFORMATION  geodetic on the source ellipsoid -> geodetic on
 *                                               the target one through ECEF (position vector)
 *   MPR_TRANSVERSE_MERCATOR[_SOUTH_ORIENTATED]  geodetic -> grid (Krueger series)
 *   MPR_MERCATOR_1SP                            geodetic -> grid
 *   MPR_OBLIQUE_STEREOGRAPHIC                   geodetic -> grid, the formulas of cs.Stereographic
 *   MDL_GRID_PLANE_AND_VERTICAL_LOCALIZATION    grid -> grid: shift, rotation, scale about the
 *                                               evaluation point, vertical offset and inclinations
 *   GEOID_ADAPTER                               geoid heights come from a downloaded grid file that
 *                                               this stand-in does not read: heights pass unchanged
 * Angles are radians, geodetic triples (lat, lon, h), grid triples (north, east, height).
 * A chain with any other element is refused (createUtf8 gives 0). Time-dependent calls do the
 * same as the plain ones (no velocity model), and the factory reads no geodata database, so
 * fetchTransListUtf8 answers null.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <locale.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define JNIF(name) JNICALL Java_com_eldenia_cstranslib_CSTransLibNETJNI_##name
#define MAXSTEPS 32

enum { ST_IDENT, ST_GEODETIC, ST_HELMERT, ST_TM, ST_TMSO, ST_MERC1, ST_STEREO, ST_PLANELOC };

typedef struct { int kind, fwd; double p[20]; } Step;
typedef struct { int n; Step s[MAXSTEPS]; } Trans;
typedef struct { int SystemType; double a, f, pm; } Datum;
typedef struct { char *path; } Factory;

static char *g_datapath;
static double g_epoch;

/* ---- a small attribute reader for the XML the app writes ---- */

static double num(const char *s, const char *e, double dflt)
{
	static locale_t c;
	char buf[64];
	size_t n = (size_t)(e - s);
	char *end;
	double v;
	while (n > 0 && (*s == ' ' || *s == '\t')) { s++; n--; }
	if (n == 0 || n >= sizeof buf)
		return dflt;
	memcpy(buf, s, n);
	buf[n] = 0;
	if (!c)
		c = newlocale(LC_NUMERIC_MASK, "C", (locale_t)0);
	v = strtod_l(buf, &end, c);
	return end == buf ? dflt : v;
}

/* Value of attribute name within the tag text [t, te), or dflt. */
static double attr(const char *t, const char *te, const char *name, double dflt)
{
	size_t ln = strlen(name);
	const char *p = t;
	while ((p = memmem(p, (size_t)(te - p), name, ln)) != NULL) {
		const char *q = p + ln;
		int boundary = (p == t) || p[-1] == ' ' || p[-1] == '\t' || p[-1] == '\n' || p[-1] == '\r';
		while (q < te && (*q == ' ' || *q == '\t')) q++;
		if (boundary && q < te && *q == '=') {
			const char *v, *ve;
			q++;
			while (q < te && *q != '"' && *q != '\'') q++;
			if (q >= te) return dflt;
			v = q + 1;
			ve = memchr(v, *q, (size_t)(te - v));
			return ve ? num(v, ve, dflt) : dflt;
		}
		p += ln;
	}
	return dflt;
}

static int flag(const char *t, const char *te, const char *name, int dflt)
{
	size_t ln = strlen(name);
	const char *p = memmem(t, (size_t)(te - t), name, ln);
	if (!p) return dflt;
	p = memchr(p, '"', (size_t)(te - p));
	if (!p) return dflt;
	return strncmp(p + 1, "false", 5) != 0;
}

static int is_name(const char *p, const char *name)
{
	size_t n = strlen(name);
	char c = p[n];
	return strncmp(p, name, n) == 0 && (c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == '/' || c == '>');
}

/* The '>' that closes the tag at p (quoted values may hold '>'), or NULL. */
static const char *tag_end(const char *p)
{
	char q = 0;
	for (; *p; p++) {
		if (q) {
			if (*p == q) q = 0;
		} else if (*p == '"' || *p == '\'') {
			q = *p;
		} else if (*p == '>') {
			return p;
		}
	}
	return NULL;
}

/* Ellipsoid of an element: a and f into p[ia], p[iff]. */
static void ellipsoid(Step *st, const char *t, const char *te, const char *a, const char *f, int ia, int iff)
{
	st->p[ia] = attr(t, te, a, 6378137.0);
	st->p[iff] = attr(t, te, f, 0.0033528106647474805);
}

static int parse_step(Step *st, const char *name, const char *t, const char *te)
{
	memset(st, 0, sizeof *st);
	st->fwd = flag(t, te, "forward", 1);
	if (is_name(name, "MDL_IDENTICAL")) {
		st->kind = ST_IDENT;
	} else if (is_name(name, "MDL_GEODETIC")) {
		st->kind = ST_GEODETIC;
		ellipsoid(st, t, te, "PAR_SEMI_MAJOR_AXIS", "PAR_FLATTENING", 0, 1);
		st->p[2] = attr(t, te, "PAR_PRIME_MERIDIAN_GREENWICH_LONGITUDE", 0);
	} else if (is_name(name, "MDL_POSITION_VECTOR_7_PARAM_TRANSFORMATION")) {
		st->kind = ST_HELMERT;
		ellipsoid(st, t, te, "PAR_SEMI_MAJOR_AXIS_SOURCE", "PAR_FLATTENING_SOURCE", 0, 1);
		st->p[2] = attr(t, te, "PAR_PRIME_MERIDIAN_GREENWICH_LONGITUDE_SOURCE", 0);
		ellipsoid(st, t, te, "PAR_SEMI_MAJOR_AXIS_TARGET", "PAR_FLATTENING_TARGET", 3, 4);
		st->p[5] = attr(t, te, "PAR_PRIME_MERIDIAN_GREENWICH_LONGITUDE_TARGET", 0);
		st->p[6] = attr(t, te, "PAR_X_AXIS_TRANSLATION", 0);
		st->p[7] = attr(t, te, "PAR_Y_AXIS_TRANSLATION", 0);
		st->p[8] = attr(t, te, "PAR_Z_AXIS_TRANSLATION", 0);
		st->p[9] = attr(t, te, "PAR_X_AXIS_ROTATION", 0);
		st->p[10] = attr(t, te, "PAR_Y_AXIS_ROTATION", 0);
		st->p[11] = attr(t, te, "PAR_Z_AXIS_ROTATION", 0);
		st->p[12] = attr(t, te, "PAR_SCALE_DIFFERENCE", 0);
	} else if (is_name(name, "MPR_TRANSVERSE_MERCATOR") || is_name(name, "MPR_TRANSVERSE_MERCATOR_SOUTH_ORIENTATED")
			|| is_name(name, "MPR_MERCATOR_1SP") || is_name(name, "MPR_OBLIQUE_STEREOGRAPHIC")) {
		st->kind = is_name(name, "MPR_TRANSVERSE_MERCATOR") ? ST_TM
			: is_name(name, "MPR_MERCATOR_1SP") ? ST_MERC1
			: is_name(name, "MPR_OBLIQUE_STEREOGRAPHIC") ? ST_STEREO : ST_TMSO;
		ellipsoid(st, t, te, "PAR_SEMI_MAJOR_AXIS", "PAR_FLATTENING", 0, 1);
		st->p[2] = attr(t, te, "PAR_LATITUDE_OF_NATURAL_ORIGIN", 0);
		st->p[3] = attr(t, te, "PAR_LONGITUDE_OF_NATURAL_ORIGIN", 0);
		st->p[4] = attr(t, te, "PAR_SCALE_FACTOR_AT_NATURAL_ORIGIN", 1);
		st->p[5] = attr(t, te, "PAR_FALSE_EASTING", 0);
		st->p[6] = attr(t, te, "PAR_FALSE_NORTHING", 0);
	} else if (is_name(name, "MDL_GRID_PLANE_AND_VERTICAL_LOCALIZATION")) {
		st->kind = ST_PLANELOC;
		st->p[0] = attr(t, te, "PAR_NORTHING_OFFSET", 0);
		st->p[1] = attr(t, te, "PAR_EASTING_OFFSET", 0);
		st->p[2] = attr(t, te, "PAR_ROTATION_ANGLE_OF_SOURCE_COORDINATE_REFERENCE_SYSTEM_AXES", 0);
		st->p[3] = attr(t, te, "PAR_SCALE_DIFFERENCE", 0);
		st->p[4] = attr(t, te, "PAR_VERTICAL_OFFSET", 0);
		st->p[5] = attr(t, te, "PAR_INCLINATION_IN_NORTHING", 0);
		st->p[6] = attr(t, te, "PAR_INCLINATION_IN_EASTING", 0);
		st->p[7] = attr(t, te, "PAR_ORDINATE_1_OF_EVALUATION_POINT", 0);
		st->p[8] = attr(t, te, "PAR_ORDINATE_2_OF_EVALUATION_POINT", 0);
	} else {
		return 0;
	}
	return 1;
}

/* The selected TRANSFORM (else the first) of the first TRANSFORM_LIST, as a chain; NULL when none. */
static Trans *parse(const char *xml)
{
	const char *list = strstr(xml, "<TRANSFORM_LIST"), *p, *body = NULL, *end;
	Trans *tr;
	if (!list)
		return NULL;
	for (p = list + 1; (p = strstr(p, "<TRANSFORM")) != NULL; p++) {
		const char *gt;
		if (!is_name(p + 1, "TRANSFORM"))
			continue;
		gt = tag_end(p);
		if (!gt)
			return NULL;
		if (!body)
			body = gt + 1;
		if (flag(p, gt, "selected", 0)) {
			body = gt + 1;
			break;
		}
	}
	if (!body || !(end = strstr(body, "</TRANSFORM>")))
		return NULL;
	tr = calloc(1, sizeof *tr);
	for (p = body; p < end && (p = memchr(p, '<', (size_t)(end - p))) != NULL; ) {
		const char *gt;
		if (strncmp(p, "<!--", 4) == 0) {
			const char *c = strstr(p, "-->");
			p = c ? c + 3 : end;
			continue;
		}
		gt = tag_end(p);
		if (!gt || gt > end)
			break;
		if (is_name(p + 1, "GEOID_ADAPTER")) {
			/* The geoid grid is not read here: the adapter leaves heights unchanged. */
			const char *c = strstr(p, "</GEOID_ADAPTER>");
			p = c ? c + 16 : end;
			continue;
		}
		if (p[1] == '/' || p[1] == '?') {
			p = gt + 1;
			continue;
		}
		if (tr->n >= MAXSTEPS || !parse_step(&tr->s[tr->n], p + 1, p, gt)) {
			free(tr);
			return NULL;
		}
		tr->n++;
		p = gt + 1;
	}
	return tr;
}

/* ---- geodesy ---- */

static void geo2ecef(double a, double f, double pm, const double in[3], double out[3])
{
	double e2 = f * (2 - f), sb = sin(in[0]), cb = cos(in[0]), l = in[1] + pm;
	double N = a / sqrt(1 - e2 * sb * sb);
	out[0] = (N + in[2]) * cb * cos(l);
	out[1] = (N + in[2]) * cb * sin(l);
	out[2] = (N * (1 - e2) + in[2]) * sb;
}

static void ecef2geo(double a, double f, double pm, const double in[3], double out[3])
{
	double e2 = f * (2 - f), p = hypot(in[0], in[1]), b, N = a, sb;
	int i;
	b = atan2(in[2], p * (1 - e2));
	for (i = 0; i < 10; i++) {
		sb = sin(b);
		N = a / sqrt(1 - e2 * sb * sb);
		b = atan2(in[2] + e2 * N * sb, p);
	}
	sb = sin(b);
	N = a / sqrt(1 - e2 * sb * sb);
	out[0] = b;
	out[1] = atan2(in[1], in[0]) - pm;
	out[2] = p * cos(b) + in[2] * sb - a * a / N;
}

/* Position vector rotation: X' = T + (1 + s) R X. */
static void helmert(const double *q, int fwd, const double in[3], double out[3])
{
	double R[3][3] = { { 1, -q[5], q[4] }, { q[5], 1, -q[3] }, { -q[4], q[3], 1 } };
	double m = 1 + q[6];
	int i;
	if (fwd) {
		for (i = 0; i < 3; i++)
			out[i] = q[i] + m * (R[i][0] * in[0] + R[i][1] * in[1] + R[i][2] * in[2]);
	} else {
		double v[3], d, I[3][3];
		for (i = 0; i < 3; i++)
			v[i] = (in[i] - q[i]) / m;
		I[0][0] = R[1][1] * R[2][2] - R[1][2] * R[2][1];
		I[0][1] = R[0][2] * R[2][1] - R[0][1] * R[2][2];
		I[0][2] = R[0][1] * R[1][2] - R[0][2] * R[1][1];
		I[1][0] = R[1][2] * R[2][0] - R[1][0] * R[2][2];
		I[1][1] = R[0][0] * R[2][2] - R[0][2] * R[2][0];
		I[1][2] = R[0][2] * R[1][0] - R[0][0] * R[1][2];
		I[2][0] = R[1][0] * R[2][1] - R[1][1] * R[2][0];
		I[2][1] = R[0][1] * R[2][0] - R[0][0] * R[2][1];
		I[2][2] = R[0][0] * R[1][1] - R[0][1] * R[1][0];
		d = R[0][0] * I[0][0] + R[0][1] * I[1][0] + R[0][2] * I[2][0];
		for (i = 0; i < 3; i++)
			out[i] = (I[i][0] * v[0] + I[i][1] * v[1] + I[i][2] * v[2]) / d;
	}
}

/* Latitude from tan of the conformal latitude (Newton, as in Karney 2011). */
static double conformal_inverse(double taup, double e2)
{
	double e = sqrt(e2), tau = taup / (1 - e2);
	int i;
	for (i = 0; i < 20; i++) {
		double s1 = sqrt(1 + tau * tau), sig = sinh(e * atanh(e * tau / s1));
		double tp = tau * sqrt(1 + sig * sig) - sig * s1;
		double d = (taup - tp) / sqrt(1 + tp * tp) * (1 + (1 - e2) * tau * tau) / ((1 - e2) * s1);
		tau += d;
		if (fabs(d) < 1e-15 * (1 + fabs(tau)))
			break;
	}
	return atan(tau);
}

static double conformal_tan(double phi, double e2)
{
	double e = sqrt(e2), t = tan(phi), s1 = sqrt(1 + t * t), sig = sinh(e * atanh(e * t / s1));
	return t * sqrt(1 + sig * sig) - sig * s1;
}

/* Transverse Mercator, Krueger series to n^4; p: a f lat0 lon0 k0 FE FN. */
static void tm(const double *p, int fwd, int south, const double in[3], double out[3])
{
	double a = p[0], f = p[1], k0 = p[4], e2 = f * (2 - f);
	double n = f / (2 - f), n2 = n * n, n3 = n2 * n, n4 = n3 * n;
	double A = a / (1 + n) * (1 + n2 / 4 + n4 / 64);
	double al[4] = { n / 2 - 2 * n2 / 3 + 5 * n3 / 16 + 41 * n4 / 180, 13 * n2 / 48 - 3 * n3 / 5 + 557 * n4 / 1440,
			61 * n3 / 240 - 103 * n4 / 140, 49561 * n4 / 161280 };
	double be[4] = { n / 2 - 2 * n2 / 3 + 37 * n3 / 96 - n4 / 360, n2 / 48 + n3 / 15 - 437 * n4 / 1440,
			17 * n3 / 480 - 37 * n4 / 840, 4397 * n4 / 161280 };
	double x0 = atan(conformal_tan(p[2], e2)), xi0 = x0, xi, eta;
	double sg = south ? -1 : 1;
	int j;
	for (j = 0; j < 4; j++)
		xi0 += al[j] * sin(2 * (j + 1) * x0);
	if (fwd) {
		double t = conformal_tan(in[0], e2), l = in[1] - p[3];
		double xp = atan2(t, cos(l)), ep = asinh(sin(l) / hypot(t, cos(l)));
		xi = xp;
		eta = ep;
		for (j = 0; j < 4; j++) {
			xi += al[j] * sin(2 * (j + 1) * xp) * cosh(2 * (j + 1) * ep);
			eta += al[j] * cos(2 * (j + 1) * xp) * sinh(2 * (j + 1) * ep);
		}
		out[0] = p[6] + sg * k0 * A * (xi - xi0);
		out[1] = p[5] + sg * k0 * A * eta;
	} else {
		double xp, ep;
		xi = sg * (in[0] - p[6]) / (k0 * A) + xi0;
		eta = sg * (in[1] - p[5]) / (k0 * A);
		xp = xi;
		ep = eta;
		for (j = 0; j < 4; j++) {
			xp -= be[j] * sin(2 * (j + 1) * xi) * cosh(2 * (j + 1) * eta);
			ep -= be[j] * cos(2 * (j + 1) * xi) * sinh(2 * (j + 1) * eta);
		}
		out[0] = conformal_inverse(sin(xp) / hypot(sinh(ep), cos(xp)), e2);
		out[1] = p[3] + atan2(sinh(ep), cos(xp));
	}
	out[2] = in[2];
}

/* Mercator (one standard parallel); p: a f lat0 lon0 k0 FE FN. */
static void merc1(const double *p, int fwd, const double in[3], double out[3])
{
	double a = p[0], f = p[1], k0 = p[4], e2 = f * (2 - f);
	if (fwd) {
		out[0] = p[6] + a * k0 * asinh(conformal_tan(in[0], e2));
		out[1] = p[5] + a * k0 * (in[1] - p[3]);
	} else {
		out[0] = conformal_inverse(sinh((in[0] - p[6]) / (a * k0)), e2);
		out[1] = p[3] + (in[1] - p[5]) / (a * k0);
	}
	out[2] = in[2];
}

/* Oblique stereographic with the formulas of cs.Stereographic; p: a f lat0 lon0 k0 FE FN. */
static void stereo(const double *p, int fwd, const double in[3], double out[3])
{
	double a = p[0], f = p[1], b0 = p[2], l0 = p[3], k = p[4], e2 = f * (2 - f), e = sqrt(e2);
	double x0 = atan(conformal_tan(b0, e2));
	double nb0 = cos(b0) / sqrt(1 - e2 * sin(b0) * sin(b0));
	int pole = fabs(fabs(b0) - M_PI / 2) < 1e-12, sg = b0 < 0 ? -1 : 1;
	double C = sqrt(pow(1 + e, 1 + e) * pow(1 - e, 1 - e));
	if (fwd) {
		double x = atan(conformal_tan(in[0], e2)), dl = in[1] - l0;
		if (pole) {
			double fi = sg * in[0], sf = sin(fi);
			double D = 2 * a * k * tan(M_PI / 4 - fi / 2) / pow((1 - sf * e) / (1 + sf * e), e / 2) / C;
			out[1] = sg * D * sin(sg * dl);
			out[0] = -sg * D * cos(sg * dl);
		} else {
			double R = 2 * a * k * nb0 / ((1 + sin(x0) * sin(x) + cos(x0) * cos(x) * cos(dl)) * cos(x0));
			out[0] = R * (cos(x0) * sin(x) - sin(x0) * cos(x) * cos(dl));
			out[1] = R * cos(x) * sin(dl);
		}
		out[0] += p[6];
		out[1] += p[5];
	} else {
		double N = in[0] - p[6], E = in[1] - p[5], r = hypot(N, E);
		if (pole) {
			double D = C * r / (2 * a * k), fi = M_PI / 2 - 2 * atan(D);
			int i;
			for (i = 0; i < 30; i++) {
				double sf = sin(fi), nf = M_PI / 2 - 2 * atan(pow((1 - sf * e) / (1 + sf * e), e / 2) * D);
				if (fabs(nf - fi) < 1e-15) { fi = nf; break; }
				fi = nf;
			}
			out[0] = sg * fi;
			out[1] = l0 + sg * atan2(sg * E, -sg * N);
		} else if (r < 1e-9) {
			out[0] = b0;
			out[1] = l0;
		} else {
			double c = 2 * atan(r * cos(x0) / (2 * a * k * nb0));
			double x = asin(cos(c) * sin(x0) + N * sin(c) * cos(x0) / r);
			out[0] = conformal_inverse(tan(x), e2);
			out[1] = l0 + atan2(E * sin(c), r * cos(x0) * cos(c) - N * sin(x0) * sin(c));
		}
		if (out[1] > M_PI) out[1] -= 2 * M_PI;
		if (out[1] < -M_PI) out[1] += 2 * M_PI;
	}
	out[2] = in[2];
}

/* Plane similarity about the evaluation point plus vertical offset and inclinations.
 * p: TN TE rot dS vOff iN iE N0 E0; N' = TN + s(cos r N - sin r E), E' = TE + s(sin r N + cos r E),
 * H' = H + vOff + iN (N - N0) + iE (E - E0). */
static void planeloc(const double *p, int fwd, const double in[3], double out[3])
{
	double s = 1 + p[3], c = cos(p[2]), sn = sin(p[2]), N, E;
	if (fwd) {
		N = in[0];
		E = in[1];
		out[0] = p[0] + s * (c * N - sn * E);
		out[1] = p[1] + s * (sn * N + c * E);
		out[2] = in[2] + p[4] + p[5] * (N - p[7]) + p[6] * (E - p[8]);
	} else {
		double dn = (in[0] - p[0]) / s, de = (in[1] - p[1]) / s;
		N = c * dn + sn * de;
		E = -sn * dn + c * de;
		out[0] = N;
		out[1] = E;
		out[2] = in[2] - p[4] - p[5] * (N - p[7]) - p[6] * (E - p[8]);
	}
}

static void step(const Step *st, int fwd, const double in[3], double out[3])
{
	const double *p = st->p;
	double x[3], y[3];
	switch (st->kind) {
	case ST_GEODETIC:
		if (fwd) ecef2geo(p[0], p[1], p[2], in, out);
		else geo2ecef(p[0], p[1], p[2], in, out);
		break;
	case ST_HELMERT:
		if (fwd) {
			geo2ecef(p[0], p[1], p[2], in, x);
			helmert(p + 6, 1, x, y);
			ecef2geo(p[3], p[4], p[5], y, out);
		} else {
			geo2ecef(p[3], p[4], p[5], in, x);
			helmert(p + 6, 0, x, y);
			ecef2geo(p[0], p[1], p[2], y, out);
		}
		break;
	case ST_TM: tm(p, fwd, 0, in, out); break;
	case ST_TMSO: tm(p, fwd, 1, in, out); break;
	case ST_MERC1: merc1(p, fwd, in, out); break;
	case ST_STEREO: stereo(p, fwd, in, out); break;
	case ST_PLANELOC: planeloc(p, fwd, in, out); break;
	default: memcpy(out, in, 3 * sizeof(double)); break;
	}
}

static int run(const Trans *tr, int forward, double a, double b, double c, double out[3])
{
	double v[3] = { a, b, c }, w[3];
	int i;
	if (!tr || isnan(a) || isnan(b) || isnan(c))
		return 0;
	for (i = 0; i < tr->n; i++) {
		const Step *st = &tr->s[forward ? i : tr->n - 1 - i];
		step(st, forward ? st->fwd : !st->fwd, v, w);
		memcpy(v, w, sizeof v);
	}
	if (!isfinite(v[0]) || !isfinite(v[1]) || !isfinite(v[2]))
		return 0;
	memcpy(out, v, sizeof v);
	return 1;
}

static jboolean put(JNIEnv *env, int ok, const double v[3], jdoubleArray o0, jdoubleArray o1, jdoubleArray o2)
{
	if (!ok || !o0 || !o1 || !o2)
		return JNI_FALSE;
	(*env)->SetDoubleArrayRegion(env, o0, 0, 1, &v[0]);
	(*env)->SetDoubleArrayRegion(env, o1, 0, 1, &v[1]);
	(*env)->SetDoubleArrayRegion(env, o2, 0, 1, &v[2]);
	return (*env)->ExceptionCheck(env) ? JNI_FALSE : JNI_TRUE;
}

static char *dupstr(JNIEnv *env, jstring s)
{
	const char *c;
	char *r;
	if (!s) return NULL;
	c = (*env)->GetStringUTFChars(env, s, NULL);
	if (!c) return NULL;
	r = strdup(c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return r;
}

/* ---- CSTransBase ---- */

JNIEXPORT void JNIF(CSTransBase_1SetDataPathUtf8)(JNIEnv *env, jclass cls, jstring path)
{
	free(g_datapath);
	g_datapath = dupstr(env, path);
}

JNIEXPORT jlong JNIF(CSTransBase_1clone)(JNIEnv *env, jclass cls, jlong ptr, jobject self)
{
	Trans *t;
	if (!ptr) return 0;
	t = malloc(sizeof *t);
	memcpy(t, (Trans *)(intptr_t)ptr, sizeof *t);
	return (jlong)(intptr_t)t;
}

JNIEXPORT jboolean JNIF(CSTransBase_1forward)(JNIEnv *env, jclass cls, jlong ptr, jobject self, jdouble a, jdouble b,
		jdouble c, jdoubleArray o0, jdoubleArray o1, jdoubleArray o2)
{
	double v[3];
	int ok = run((Trans *)(intptr_t)ptr, 1, a, b, c, v);
	return put(env, ok, v, o0, o1, o2);
}

JNIEXPORT jboolean JNIF(CSTransBase_1inverse)(JNIEnv *env, jclass cls, jlong ptr, jobject self, jdouble a, jdouble b,
		jdouble c, jdoubleArray o0, jdoubleArray o1, jdoubleArray o2)
{
	double v[3];
	int ok = run((Trans *)(intptr_t)ptr, 0, a, b, c, v);
	return put(env, ok, v, o0, o1, o2);
}

/* No velocity model: the epochs (t0 in, t1 the target epoch) are left as given. */
JNIEXPORT jboolean JNIF(CSTransBase_1forward_1t)(JNIEnv *env, jclass cls, jlong ptr, jobject self, jdouble a, jdouble b,
		jdouble c, jdoubleArray t0, jdoubleArray o0, jdoubleArray o1, jdoubleArray o2, jdoubleArray t1)
{
	double v[3];
	int ok = run((Trans *)(intptr_t)ptr, 1, a, b, c, v);
	return put(env, ok, v, o0, o1, o2);
}

JNIEXPORT jboolean JNIF(CSTransBase_1inverse_1t)(JNIEnv *env, jclass cls, jlong ptr, jobject self, jdouble a, jdouble b,
		jdouble c, jdoubleArray t0, jdoubleArray o0, jdoubleArray o1, jdoubleArray o2, jdoubleArray t1)
{
	double v[3];
	int ok = run((Trans *)(intptr_t)ptr, 0, a, b, c, v);
	return put(env, ok, v, o0, o1, o2);
}

/* ---- DatumInfo ---- */

JNIEXPORT jlong JNIF(new_1DatumInfo)(JNIEnv *env, jclass cls)
{
	Datum *d = calloc(1, sizeof *d);
	d->a = 6378137.0;
	d->f = 0.0033528106647474805;
	return (jlong)(intptr_t)d;
}

JNIEXPORT void JNIF(delete_1DatumInfo)(JNIEnv *env, jclass cls, jlong ptr)
{
	free((Datum *)(intptr_t)ptr);
}

#define DATUM_FIELD(F, field) \
	JNIEXPORT void JNIF(DatumInfo_1##F##_1set)(JNIEnv *env, jclass cls, jlong ptr, jobject self, jdouble v) \
	{ if (ptr) ((Datum *)(intptr_t)ptr)->field = v; } \
	JNIEXPORT jdouble JNIF(DatumInfo_1##F##_1get)(JNIEnv *env, jclass cls, jlong ptr, jobject self) \
	{ return ptr ? ((Datum *)(intptr_t)ptr)->field : NAN; }
DATUM_FIELD(SemiMajorAxis, a)
DATUM_FIELD(Flattening, f)
DATUM_FIELD(GreenwichLongitude, pm)

/* ---- CSTransFactory ---- */

JNIEXPORT jlong JNIF(new_1CSTransFactory)(JNIEnv *env, jclass cls, jstring dbPath)
{
	Factory *f = calloc(1, sizeof *f);
	f->path = dupstr(env, dbPath);
	return (jlong)(intptr_t)f;
}

JNIEXPORT void JNIF(delete_1CSTransFactory)(JNIEnv *env, jclass cls, jlong ptr)
{
	Factory *f = (Factory *)(intptr_t)ptr;
	if (!f) return;
	free(f->path);
	free(f);
}

JNIEXPORT void JNIF(CSTransFactory_1ClearMapFileList)(JNIEnv *env, jclass cls)
{
	/* No grid files are ever mapped here. */
}

JNIEXPORT void JNIF(CSTransFactory_1SetTransformationEpoch)(JNIEnv *env, jclass cls, jdouble epoch)
{
	g_epoch = epoch;
}

JNIEXPORT jlong JNIF(CSTransFactory_1createUtf8)(JNIEnv *env, jclass cls, jstring xml)
{
	char *s = dupstr(env, xml);
	Trans *t;
	if (!s) return 0;
	t = parse(s);
	free(s);
	return (jlong)(intptr_t)t;
}

JNIEXPORT void JNIF(CSTransFactory_1destroy)(JNIEnv *env, jclass cls, jlong ptr, jobject obj)
{
	free((Trans *)(intptr_t)ptr);
}

/* The transformation lists live in the downloaded geodata database, which is not read here. */
JNIEXPORT jstring JNIF(CSTransFactory_1fetchTransListUtf8)(JNIEnv *env, jclass cls, jlong ptr, jobject self,
		jstring sid, jstring stt, jstring sgt, jstring svsid, jstring svszn, jstring tid, jstring ttt, jstring tgt,
		jstring tvsid, jstring tvszn, jstring zone)
{
	return NULL;
}

/* ---- CSTransHTDP ---- */

JNIEXPORT void JNIF(CSTransHTDP_1Init)(JNIEnv *env, jclass cls)
{
	/* The velocity model is a download these machines lack: nothing to set up. */
}
