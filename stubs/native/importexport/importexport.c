/*
 * Stand-in for the native library "importexport" (Java side: com.eldenia.importexport.
 * NativeDXFExport, called by storage.exportreport.ExportAndReport.exportNative and
 * catalog.ExportCatalogPoints; and NativeImport, called by storage.exportreport.JavadImport).
 *
 * Export: the callers hand over data sets of points, polylines, polygons, circles, arcs and texts,
 * then ask for a format code, step through the items and finish. Argument meanings follow the
 * callers (not the Java parameter names): a point is (name, description, code, time, north, east,
 * height, flag); a polyline/polygon/circle/arc is (name, comment, code, color, vertex triples);
 * a text is (text, color, height, north, east, height of the point). Formats written:
 *   1, and 0 after exportInitDXF: ASCII DXF (R12: HEADER, TABLES with one LAYER a data set,
 *      ENTITIES with POINT and TEXT labels, POLYLINE with VERTEX, closed flag for polygons
 *      and circles; an ARGB colour takes the nearest basic ACI colour)
 *   0 after exportInit: ASCII text, a line a point: name,north,east,height,code,description
 *   8, 9: PNEZ comma text: name,north,east,height,code
 *   4: Google KML (Placemark Point / LineString / Polygon, coordinates east,north,height)
 *   10: Digitals text: name north east height code antenna-height distance (tab separated)
 * Any other code (MapInfo, NetCAD, total-station, Panorama, shape files) answers -1 steps and
 * writes no file.
 *
 * Import: makeImport reads a file and writes <file>.pnts in the line format JavadImport parses
 * (points "name,n,e,h,code,date,description"; "*polyline"/"*polygon,name,,code,,comment" ...
 * "*polylineend"/"*polygonend"; "*text,text,n,e,h"). It reads comma text (a line a point:
 * name,n,e,h[,code...]), KML (by extension .kml) and ASCII DXF (by extension .dxf: POINT, TEXT,
 * LWPOLYLINE, POLYLINE/VERTEX). Other files answer 2 (not available in this build).
 */
#include <jni.h>
#include <ctype.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define PKG_EXPORT(name) Java_com_eldenia_importexport_NativeDXFExport_##name
#define PKG_IMPORT(name) Java_com_eldenia_importexport_NativeImport_##name

enum { IT_POINT, IT_POLYLINE, IT_POLYGON, IT_CIRCLE, IT_ARC, IT_TEXT };

typedef struct {
	int type, dataset, color, nvert;
	char *name, *comment, *code, *time;
	double n, e, h, height, antenna, distance;
	double *v;
} Item;

static struct {
	int dxfInit, inverseXY, textField1, textField2, format;
	char *jobName;
	char **datasets;
	int ndatasets;
	Item *items;
	int nitems, capitems, step;
	FILE *f;
} S;

static char *jstr(JNIEnv *env, jstring s) {
	const char *c;
	char *r;
	if (s == NULL)
		return strdup("");
	c = (*env)->GetStringUTFChars(env, s, NULL);
	r = strdup(c ? c : "");
	if (c)
		(*env)->ReleaseStringUTFChars(env, s, c);
	return r;
}

static void clearState(void) {
	int i;
	if (S.f)
		fclose(S.f);
	for (i = 0; i < S.nitems; i++) {
		free(S.items[i].name);
		free(S.items[i].comment);
		free(S.items[i].code);
		free(S.items[i].time);
		free(S.items[i].v);
	}
	for (i = 0; i < S.ndatasets; i++)
		free(S.datasets[i]);
	free(S.datasets);
	free(S.items);
	free(S.jobName);
	memset(&S, 0, sizeof(S));
}

static Item *newItem(int type) {
	Item *it;
	if (S.nitems == S.capitems) {
		int cap = S.capitems ? 2 * S.capitems : 64;
		Item *n = realloc(S.items, cap * sizeof(Item));
		if (n == NULL)
			return NULL;
		S.items = n;
		S.capitems = cap;
	}
	if (S.ndatasets == 0) {
		S.datasets = malloc(sizeof(char *));
		S.datasets[0] = strdup("0");
		S.ndatasets = 1;
	}
	it = &S.items[S.nitems++];
	memset(it, 0, sizeof(Item));
	it->type = type;
	it->dataset = S.ndatasets - 1;
	return it;
}

JNIEXPORT jint JNICALL PKG_EXPORT(exportInitDXF)(JNIEnv *env, jobject o, jstring job, jint inverseXY, jint tf1, jint tf2) {
	clearState();
	S.dxfInit = 1;
	S.jobName = jstr(env, job);
	S.inverseXY = inverseXY;
	S.textField1 = tf1;
	S.textField2 = tf2;
	return 0;
}

JNIEXPORT jint JNICALL PKG_EXPORT(exportInit)(JNIEnv *env, jobject o, jstring job, jstring a1, jstring a2, jstring a3,
		jstring a4, jstring a5, jstring a6, jstring a7, jstring cs, jboolean geodetic) {
	clearState();
	S.jobName = jstr(env, job);
	return 0;
}

JNIEXPORT jint JNICALL PKG_EXPORT(exportAddDataSet)(JNIEnv *env, jobject o, jstring name) {
	char **n = realloc(S.datasets, (S.ndatasets + 1) * sizeof(char *));
	if (n == NULL)
		return -1;
	S.datasets = n;
	S.datasets[S.ndatasets++] = jstr(env, name);
	return 0;
}

JNIEXPORT jint JNICALL PKG_EXPORT(exportAddPointToDataset)(JNIEnv *env, jobject o, jstring name, jstring description,
		jstring code, jstring time, jdouble n, jdouble e, jdouble h, jint flag) {
	Item *it = newItem(IT_POINT);
	if (it == NULL)
		return -1;
	it->name = jstr(env, name);
	it->comment = jstr(env, description);
	it->code = jstr(env, code);
	it->time = jstr(env, time);
	it->n = n;
	it->e = e;
	it->h = h;
	return 0;
}

static jint addShape(JNIEnv *env, int type, jstring name, jstring comment, jstring code, jint color, jdoubleArray pts) {
	Item *it = newItem(type);
	jsize len;
	if (it == NULL)
		return -1;
	it->name = jstr(env, name);
	it->comment = jstr(env, comment);
	it->code = jstr(env, code);
	it->time = strdup("");
	it->color = color;
	len = pts ? (*env)->GetArrayLength(env, pts) : 0;
	it->nvert = len / 3;
	it->v = malloc((len > 0 ? len : 1) * sizeof(double));
	if (len > 0)
		(*env)->GetDoubleArrayRegion(env, pts, 0, len, it->v);
	return 0;
}

JNIEXPORT jint JNICALL PKG_EXPORT(exportAddPolylineToDataset)(JNIEnv *env, jobject o, jstring name, jstring comment,
		jstring code, jint color, jdoubleArray pts) {
	return addShape(env, IT_POLYLINE, name, comment, code, color, pts);
}

JNIEXPORT jint JNICALL PKG_EXPORT(exportAddPolygonToDataset)(JNIEnv *env, jobject o, jstring name, jstring comment,
		jstring code, jint color, jdoubleArray pts) {
	return addShape(env, IT_POLYGON, name, comment, code, color, pts);
}

JNIEXPORT jint JNICALL PKG_EXPORT(exportAddCircleToDataset)(JNIEnv *env, jobject o, jstring name, jstring comment,
		jstring code, jint color, jdoubleArray pts) {
	return addShape(env, IT_CIRCLE, name, comment, code, color, pts);
}

JNIEXPORT jint JNICALL PKG_EXPORT(exportAddArcToDataset)(JNIEnv *env, jobject o, jstring name, jstring comment,
		jstring code, jint color, jdoubleArray pts) {
	return addShape(env, IT_ARC, name, comment, code, color, pts);
}

JNIEXPORT jint JNICALL PKG_EXPORT(exportAddTextToDataset)(JNIEnv *env, jobject o, jstring text, jint color,
		jdouble height, jdouble n, jdouble e, jdouble h) {
	Item *it = newItem(IT_TEXT);
	if (it == NULL)
		return -1;
	it->name = jstr(env, text);
	it->comment = strdup("");
	it->code = strdup("");
	it->time = strdup("");
	it->color = color;
	it->height = height;
	it->n = n;
	it->e = e;
	it->h = h;
	return 0;
}

JNIEXPORT jint JNICALL PKG_EXPORT(exportAddAntennaAndDistanceForLastPoint)(JNIEnv *env, jobject o, jdouble antenna, jdouble distance) {
	if (S.nitems == 0)
		return -1;
	S.items[S.nitems - 1].antenna = antenna;
	S.items[S.nitems - 1].distance = distance;
	return 0;
}

/* ---- writers ---- */

/* DXF names may not hold these characters; they become '_' */
static void dxfName(char *out, size_t size, const char *in) {
	size_t i;
	snprintf(out, size, "%s", in && *in ? in : "0");
	for (i = 0; out[i]; i++)
		if (strchr("<>/\\\":;?*|=,'", out[i]) || (unsigned char)out[i] < 32)
			out[i] = '_';
}

/*
 * ACI colour: a value with alpha bits is an Android ARGB colour and takes the nearest of the seven
 * basic colours (1 red .. 7 white/black); 1..255 are ACI numbers already; 0 and the rest: by layer
 */
static int aci(int color) {
	static const int rgb[7][3] = { { 255, 0, 0 }, { 255, 255, 0 }, { 0, 255, 0 }, { 0, 255, 255 },
			{ 0, 0, 255 }, { 255, 0, 255 }, { 255, 255, 255 } };
	int i, best = 7, r, g, b, lum;
	long d, bestD = -1;
	if ((color & 0xFF000000u) == 0)
		return color >= 1 && color <= 255 ? color : 256;
	r = (color >> 16) & 255;
	g = (color >> 8) & 255;
	b = color & 255;
	lum = (r + g + b) / 3;
	for (i = 0; i < 7; i++) {
		/* greys, black included, are drawn in 7 */
		long dr = r - (i == 6 ? lum : rgb[i][0]), dg = g - (i == 6 ? lum : rgb[i][1]), db = b - (i == 6 ? lum : rgb[i][2]);
		d = dr * dr + dg * dg + db * db;
		if (bestD < 0 || d < bestD) {
			bestD = d;
			best = i + 1;
		}
	}
	return best;
}

static void xy(double n, double e, double *x, double *y) {
	*x = S.inverseXY ? n : e;
	*y = S.inverseXY ? e : n;
}

static const char *field(const Item *it, int f, char *buf, size_t size) {
	switch (f) {
	case 1: return it->name;
	case 2: return it->code;
	case 3: return it->comment;
	case 4: snprintf(buf, size, "%.3f", it->h); return buf;
	default: return "";
	}
}

static void dxfText(const char *layer, const char *text, double x, double y, double z, double height, int color) {
	fprintf(S.f, "0\nTEXT\n8\n%s\n", layer);
	if (color != 256)
		fprintf(S.f, "62\n%d\n", color);
	fprintf(S.f, "10\n%.6f\n20\n%.6f\n30\n%.6f\n40\n%.6f\n1\n%s\n", x, y, z, height, text);
}

static void dxfItem(const Item *it) {
	char layer[256], buf[64];
	const char *t;
	double x, y;
	int i;
	dxfName(layer, sizeof layer, S.datasets[it->dataset]);
	if (it->type == IT_POINT) {
		xy(it->n, it->e, &x, &y);
		fprintf(S.f, "0\nPOINT\n8\n%s\n10\n%.6f\n20\n%.6f\n30\n%.6f\n", layer, x, y, it->h);
		t = field(it, S.dxfInit ? S.textField1 : 1, buf, sizeof buf);
		if (*t)
			dxfText(layer, t, x + 0.2, y + 0.2, it->h, 1.0, 256);
		t = field(it, S.textField2, buf, sizeof buf);
		if (*t)
			dxfText(layer, t, x + 0.2, y - 1.2, it->h, 1.0, 256);
	} else if (it->type == IT_TEXT) {
		/* the text position comes like the vertex triples: already in the caller's order */
		dxfText(layer, it->name, it->e, it->n, it->h, it->height > 0 ? it->height : 1.0, aci(it->color));
	} else {
		int closed = it->type == IT_POLYGON || it->type == IT_CIRCLE;
		int color = aci(it->color);
		fprintf(S.f, "0\nPOLYLINE\n8\n%s\n", layer);
		if (color != 256)
			fprintf(S.f, "62\n%d\n", color);
		fprintf(S.f, "66\n1\n10\n0.0\n20\n0.0\n30\n0.0\n70\n%d\n", 8 | (closed ? 1 : 0));
		/* vertex triples arrive as (north, east, height), swapped by the caller when inverted */
		for (i = 0; i < it->nvert; i++)
			fprintf(S.f, "0\nVERTEX\n8\n%s\n10\n%.6f\n20\n%.6f\n30\n%.6f\n70\n32\n", layer,
					it->v[3 * i + 1], it->v[3 * i], it->v[3 * i + 2]);
		fprintf(S.f, "0\nSEQEND\n8\n%s\n", layer);
	}
}

static void dxfHeader(void) {
	double minx = HUGE_VAL, miny = HUGE_VAL, minz = HUGE_VAL, maxx = -HUGE_VAL, maxy = -HUGE_VAL, maxz = -HUGE_VAL;
	char layer[256];
	int i, j;
	for (i = 0; i < S.nitems; i++) {
		const Item *it = &S.items[i];
		int nv = it->type == IT_POINT || it->type == IT_TEXT ? 1 : it->nvert;
		for (j = 0; j < nv; j++) {
			double x, y, z;
			if (it->type == IT_POINT)
				xy(it->n, it->e, &x, &y), z = it->h;
			else if (it->type == IT_TEXT)
				x = it->e, y = it->n, z = it->h;
			else
				x = it->v[3 * j + 1], y = it->v[3 * j], z = it->v[3 * j + 2];
			minx = fmin(minx, x); miny = fmin(miny, y); minz = fmin(minz, z);
			maxx = fmax(maxx, x); maxy = fmax(maxy, y); maxz = fmax(maxz, z);
		}
	}
	if (minx > maxx)
		minx = miny = minz = maxx = maxy = maxz = 0;
	fputs("0\nSECTION\n2\nHEADER\n9\n$ACADVER\n1\nAC1009\n", S.f);
	fprintf(S.f, "9\n$EXTMIN\n10\n%.6f\n20\n%.6f\n30\n%.6f\n9\n$EXTMAX\n10\n%.6f\n20\n%.6f\n30\n%.6f\n0\nENDSEC\n",
			minx, miny, minz, maxx, maxy, maxz);
	fprintf(S.f, "0\nSECTION\n2\nTABLES\n0\nTABLE\n2\nLAYER\n70\n%d\n", S.ndatasets);
	for (i = 0; i < S.ndatasets; i++) {
		dxfName(layer, sizeof layer, S.datasets[i]);
		fprintf(S.f, "0\nLAYER\n2\n%s\n70\n0\n62\n7\n6\nCONTINUOUS\n", layer);
	}
	fprintf(S.f, "0\nENDTAB\n0\nENDSEC\n0\nSECTION\n2\nENTITIES\n");
}

static void xmlText(const char *s) {
	for (; *s; s++) {
		if (*s == '<') fputs("&lt;", S.f);
		else if (*s == '>') fputs("&gt;", S.f);
		else if (*s == '&') fputs("&amp;", S.f);
		else fputc(*s, S.f);
	}
}

static void kmlItem(const Item *it) {
	int i;
	fputs("<Placemark><name>", S.f);
	xmlText(it->name);
	fputs("</name><description>", S.f);
	xmlText(it->comment);
	fputs("</description>", S.f);
	if (it->type == IT_POINT || it->type == IT_TEXT) {
		fprintf(S.f, "<Point><coordinates>%.9f,%.9f,%.4f</coordinates></Point>", it->e, it->n, it->h);
	} else {
		int closed = it->type == IT_POLYGON || it->type == IT_CIRCLE;
		fputs(closed ? "<Polygon><outerBoundaryIs><LinearRing><coordinates>" : "<LineString><coordinates>", S.f);
		for (i = 0; i < it->nvert; i++)
			fprintf(S.f, "%.9f,%.9f,%.4f ", it->v[3 * i + 1], it->v[3 * i], it->v[3 * i + 2]);
		if (closed && it->nvert > 0)
			fprintf(S.f, "%.9f,%.9f,%.4f", it->v[1], it->v[0], it->v[2]);
		fputs(closed ? "</coordinates></LinearRing></outerBoundaryIs></Polygon>" : "</coordinates></LineString>", S.f);
	}
	fputs("</Placemark>\n", S.f);
}

static void textItem(const Item *it) {
	int i;
	if (it->type == IT_POINT || it->type == IT_TEXT) {
		if (S.format == 8 || S.format == 9)
			fprintf(S.f, "%s,%.4f,%.4f,%.4f,%s\n", it->name, it->n, it->e, it->h, it->code);
		else if (S.format == 10)
			fprintf(S.f, "%s\t%.4f\t%.4f\t%.4f\t%s\t%.4f\t%.4f\n", it->name, it->n, it->e, it->h, it->code,
					it->antenna, it->distance);
		else
			fprintf(S.f, "%s,%.4f,%.4f,%.4f,%s,%s\n", it->name, it->n, it->e, it->h, it->code, it->comment);
		return;
	}
	/* shapes: their vertices, named <name>.<index> */
	for (i = 0; i < it->nvert; i++) {
		if (S.format == 10)
			fprintf(S.f, "%s.%d\t%.4f\t%.4f\t%.4f\t%s\t%.4f\t%.4f\n", it->name, i + 1, it->v[3 * i], it->v[3 * i + 1],
					it->v[3 * i + 2], it->code, it->antenna, it->distance);
		else
			fprintf(S.f, "%s.%d,%.4f,%.4f,%.4f,%s\n", it->name, i + 1, it->v[3 * i], it->v[3 * i + 1],
					it->v[3 * i + 2], it->code);
	}
}

JNIEXPORT jint JNICALL PKG_EXPORT(exportStartAndNumberOfSteps)(JNIEnv *env, jobject o, jint format, jstring path) {
	char *p;
	if (format == 0 && S.dxfInit)
		format = 1;
	if (format != 0 && format != 1 && format != 4 && format != 8 && format != 9 && format != 10)
		return -1;
	p = jstr(env, path);
	if (S.f)
		fclose(S.f);
	S.f = fopen(p, "w");
	free(p);
	if (S.f == NULL)
		return -1;
	S.format = format;
	S.step = 0;
	if (format == 1)
		dxfHeader();
	else if (format == 4) {
		fputs("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n<Document><name>", S.f);
		xmlText(S.jobName ? S.jobName : "");
		fputs("</name>\n", S.f);
	}
	return S.nitems;
}

JNIEXPORT jint JNICALL PKG_EXPORT(exportStep)(JNIEnv *env, jobject o) {
	const Item *it;
	if (S.f == NULL || S.step >= S.nitems)
		return 0;
	it = &S.items[S.step++];
	if (S.format == 1)
		dxfItem(it);
	else if (S.format == 4)
		kmlItem(it);
	else
		textItem(it);
	return ferror(S.f) ? -1 : 1;
}

JNIEXPORT jint JNICALL PKG_EXPORT(exportFinish)(JNIEnv *env, jobject o) {
	int rc = 0;
	if (S.f) {
		if (S.format == 1)
			fputs("0\nENDSEC\n0\nEOF\n", S.f);
		else if (S.format == 4)
			fputs("</Document>\n</kml>\n", S.f);
		rc = ferror(S.f) ? -1 : 0;
		if (fclose(S.f) != 0)
			rc = -1;
		S.f = NULL;
	}
	clearState();
	return rc;
}

/* ---- import ---- */

static int endsWith(const char *s, const char *suffix) {
	size_t a = strlen(s), b = strlen(suffix);
	size_t i;
	if (a < b)
		return 0;
	for (i = 0; i < b; i++)
		if (tolower((unsigned char)s[a - b + i]) != suffix[i])
			return 0;
	return 1;
}

static char *trim(char *s) {
	char *e;
	while (isspace((unsigned char)*s))
		s++;
	e = s + strlen(s);
	while (e > s && isspace((unsigned char)e[-1]))
		*--e = 0;
	return s;
}

/* commas would split a field of the .pnts line */
static void clean(char *s) {
	for (; *s; s++)
		if (*s == ',' || *s == '\n' || *s == '\r')
			*s = ' ';
}

static int importText(FILE *in, FILE *out) {
	char line[4096];
	int count = 0;
	while (fgets(line, sizeof line, in)) {
		char *f[8], *s = trim(line), *tok;
		int n = 0;
		double a, b, c;
		char *end;
		if (*s == 0 || *s == '#' || *s == '*')
			continue;
		for (tok = s; n < 8; ) {
			f[n++] = tok;
			tok = strpbrk(tok, ",;\t");
			if (tok == NULL)
				break;
			*tok++ = 0;
		}
		if (n < 4)
			continue;
		a = strtod(trim(f[1]), &end);
		if (*end) continue;
		b = strtod(trim(f[2]), &end);
		if (*end) continue;
		c = strtod(trim(f[3]), &end);
		if (*end) continue;
		fprintf(out, "%s,%.6f,%.6f,%.6f,%s,,%s\n", trim(f[0]), a, b, c, n > 4 ? trim(f[4]) : "", n > 5 ? trim(f[5]) : "");
		count++;
	}
	return count;
}

static char *readAll(FILE *in) {
	size_t cap = 1 << 16, len = 0, r;
	char *buf = malloc(cap + 1), *nb;
	while (buf && (r = fread(buf + len, 1, cap - len, in)) > 0) {
		len += r;
		if (len == cap) {
			nb = realloc(buf, 2 * cap + 1);
			if (nb == NULL) {
				free(buf);
				return NULL;
			}
			buf = nb;
			cap *= 2;
		}
	}
	if (buf)
		buf[len] = 0;
	return buf;
}

/* the text between <tag> and </tag> within [from, limit), or NULL */
static char *between(const char *from, const char *limit, const char *tag, char *out, size_t size) {
	char open[64], close[64];
	const char *a, *b;
	snprintf(open, sizeof open, "<%s>", tag);
	snprintf(close, sizeof close, "</%s>", tag);
	a = strstr(from, open);
	if (a == NULL || a >= limit)
		return NULL;
	a += strlen(open);
	b = strstr(a, close);
	if (b == NULL || b > limit)
		return NULL;
	snprintf(out, size, "%.*s", (int)(b - a), a);
	return out;
}

static int importKML(FILE *in, FILE *out) {
	char *doc = readAll(in), *p, *end;
	char name[256], coords[1 << 16];
	int count = 0, idx;
	if (doc == NULL)
		return -1;
	for (p = doc; (p = strstr(p, "<Placemark")) != NULL; p = end) {
		const char *kind;
		char *c, *tok;
		end = strstr(p, "</Placemark>");
		if (end == NULL)
			break;
		if (between(p, end, "name", name, sizeof name) == NULL)
			snprintf(name, sizeof name, "P%d", count + 1);
		clean(name);
		if (between(p, end, "coordinates", coords, sizeof coords) == NULL)
			continue;
		kind = strstr(p, "<Polygon") && strstr(p, "<Polygon") < end ? "polygon"
			: strstr(p, "<LineString") && strstr(p, "<LineString") < end ? "polyline" : NULL;
		if (kind)
			fprintf(out, "*%s,%s,,,,\n", kind, name);
		idx = 0;
		for (c = strtok_r(coords, " \t\r\n", &tok); c; c = strtok_r(NULL, " \t\r\n", &tok)) {
			double lon = 0, lat = 0, h = 0;
			if (sscanf(c, "%lf,%lf,%lf", &lon, &lat, &h) < 2)
				continue;
			if (kind)
				fprintf(out, "%s.%d,%.9f,%.9f,%.4f\n", name, ++idx, lat, lon, h);
			else
				fprintf(out, "%s,%.9f,%.9f,%.4f\n", name, lat, lon, h);
		}
		if (kind)
			fprintf(out, "*%send\n", kind);
		count++;
	}
	free(doc);
	return count;
}

/* ASCII DXF: pairs of group code and value lines */
static int dxfPair(FILE *in, int *code, char *value, size_t size) {
	char line[1024];
	char *t;
	if (!fgets(line, sizeof line, in))
		return 0;
	*code = atoi(trim(line));
	if (!fgets(value, (int)size, in))
		return 0;
	t = trim(value);
	memmove(value, t, strlen(t) + 1);
	return 1;
}

static int importDXF(FILE *in, FILE *out) {
	char value[1024], entity[64] = "", layer[256] = "", text[256] = "";
	double x = 0, y = 0, z = 0;
	int code, count = 0, inEntities = 0, flags = 0, inPoly = 0, vidx = 0, closed = 0, pending = 0;
	char polyName[256] = "";
	/* writes the entity collected so far */
#define FLUSH() do { \
		if (!strcmp(entity, "POINT")) { \
			fprintf(out, "%s%d,%.6f,%.6f,%.6f,%s\n", "P", ++count, y, x, z, layer); \
		} else if (!strcmp(entity, "TEXT") && *text) { \
			clean(text); \
			fprintf(out, "*text,%s,%.6f,%.6f,%.6f,%s\n", text, y, x, z, layer); \
			count++; \
		} else if ((!strcmp(entity, "VERTEX") || (!strcmp(entity, "LWPOLYLINE") && pending)) && inPoly) { \
			fprintf(out, "%s.%d,%.6f,%.6f,%.6f,%s\n", polyName, ++vidx, y, x, z, layer); \
		} \
	} while (0)
	while (dxfPair(in, &code, value, sizeof value)) {
		if (code == 0) {
			FLUSH();
			if (!strcmp(entity, "LWPOLYLINE") && inPoly) {
				fprintf(out, "*%send\n", closed ? "polygon" : "polyline");
				inPoly = 0;
			}
			if (!strcmp(value, "SEQEND") && inPoly) {
				fprintf(out, "*%send\n", closed ? "polygon" : "polyline");
				inPoly = 0;
			}
			if (!strcmp(value, "ENDSEC"))
				inEntities = 0;
			snprintf(entity, sizeof entity, "%s", inEntities ? value : "");
			x = y = z = 0;
			flags = 0;
			pending = 0;
			*text = 0;
			if (!strcmp(entity, "POLYLINE") || !strcmp(entity, "LWPOLYLINE")) {
				inPoly = 1;
				vidx = 0;
				closed = -1;	/* known at the flags group */
				snprintf(polyName, sizeof polyName, "L%d", ++count);
			}
			continue;
		}
		if (code == 2 && !strcmp(value, "ENTITIES"))
			inEntities = 1;
		if (!*entity)
			continue;
		if (code == 8) {
			snprintf(layer, sizeof layer, "%s", value);
			clean(layer);
		} else if (code == 1) {
			snprintf(text, sizeof text, "%s", value);
		} else if (code == 70) {
			flags = atoi(value);
			if ((!strcmp(entity, "POLYLINE") || !strcmp(entity, "LWPOLYLINE")) && closed < 0) {
				closed = flags & 1;
				fprintf(out, "*%s,%s,,%s,,\n", closed ? "polygon" : "polyline", polyName, layer);
			}
		} else if (code == 10) {
			if (!strcmp(entity, "LWPOLYLINE") && inPoly) {
				if (closed < 0) {
					closed = 0;
					fprintf(out, "*polyline,%s,,%s,,\n", polyName, layer);
				}
				if (pending)
					fprintf(out, "%s.%d,%.6f,%.6f,%.6f,%s\n", polyName, ++vidx, y, x, z, layer);
				pending = 1;
			}
			x = atof(value);
		} else if (code == 20) {
			y = atof(value);
		} else if (code == 30 || code == 38) {
			z = atof(value);
		}
	}
	(void)flags;
	return count;
#undef FLUSH
}

JNIEXPORT jint JNICALL PKG_IMPORT(makeImport)(JNIEnv *env, jobject o, jstring file, jint format) {
	char *path = jstr(env, file), *outPath;
	FILE *in, *out;
	int count;
	outPath = malloc(strlen(path) + 6);
	sprintf(outPath, "%s.pnts", path);
	if (endsWith(path, ".shp") || endsWith(path, ".tab") || endsWith(path, ".mif") || endsWith(path, ".ncn")
			|| endsWith(path, ".txf") || endsWith(path, ".zip") || endsWith(path, ".dwg")) {
		free(path);
		free(outPath);
		return 2;
	}
	in = fopen(path, "r");
	if (in == NULL) {
		free(path);
		free(outPath);
		return 1;
	}
	out = fopen(outPath, "w");
	if (out == NULL) {
		fclose(in);
		free(path);
		free(outPath);
		return 1;
	}
	if (endsWith(path, ".kml"))
		count = importKML(in, out);
	else if (endsWith(path, ".dxf"))
		count = importDXF(in, out);
	else
		count = importText(in, out);
	fclose(in);
	if (fclose(out) != 0)
		count = -1;
	free(path);
	free(outPath);
	return count < 0 ? 1 : 0;
}
