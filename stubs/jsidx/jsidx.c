/*
 * Stand-in for JSIDX, the camera maker's native driver library, which needs camera hardware that
 * no machine here has. It implements the natives of com.valtenia.sidx.Native that the package's
 * classes call, for two simulated demonstration cameras, so that the library and the plug-in run
 * end to end. It talks to no device and opens no window.
 *
 * Each open camera keeps all of its settings in one tag=value table (tags[] below); the typed
 * calls, setSetting/getSetting and the settings text all read and write it. Frame k after start
 * is ready k+1 exposure times after start (a script's exposures add up), and its pixel (x, y) is
 * x + y + 100 k + 1000 * exposure * (gain index + 1), mirrored as set and capped at the pixel
 * type's top. Errors throw com.valtenia.sidx.Exception with the status text that getStatusText
 * gives for their code (status[] below).
 *
 * System properties read: sidx.home (the folder of the default settings, else user.home),
 * sidx.dialog.camera (the camera dialog's answer: an id; unset, the first camera; any other
 * text, a cancel) and sidx.dialog.settings (tag=value lines that the settings dialogs apply).
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>

#define J(type, name) JNIEXPORT type JNICALL Java_com_valtenia_sidx_Native_##name
#define ARGS JNIEnv *env, jclass cls, jlong h
#define CAM(failed) Cam *c = cam(env, h, 1); if (!c) return failed
#define GET(type, name, tag) J(type, name)(ARGS) { CAM(0); return (type)c->v[tag]; }
#define SET(type, name, tag) J(void, name)(ARGS, type x) { CAM(); set(env, c, tag, x); }
#define QUERY(type, name, value) J(type, name)(ARGS) { CAM(0); return value; }
#define INDEXED(type, name, value) J(type, name)(ARGS, jint x) { CAM(0); return value; }
#define COUNT(tag) ((int)tags[tag].max + 1)
#define SLOTS 256
#define MODELS 2

static const char *ids[MODELS] = {"ValteniaCorporationDemonstration,0", "ValteniaCorporationDemonstration,1"};
static const int sensor[MODELS][2] = {{640, 480}, {320, 240}};

enum { E_TAG = 1, E_RANGE, E_CAMERA, E_HANDLE, E_ACQUISITION, E_FILE, STATUSES };
static const char *status[STATUSES] = {"No error", "Unknown setting", "Value out of range",
	"No known camera", "Invalid camera handle", "No acquisition begun", "Settings file not written"};

enum { CAMERA, EXPOSURE, GAIN, GAIN_GROUP, GAIN_RANGE, GAIN_REAL, EM_GROUP, EM_RANGE, MODE, SHUTTER,
	TRIGGER, BIN_X, BIN_Y, ROI_X1, ROI_Y1, ROI_X2, ROI_Y2, ROTATION, MIRROR_X, MIRROR_Y, SETPOINT,
	COOLING, SERVICE, TAGS };
/* Name, lowest and highest value, value at open; -1 and -2 stand for the sensor's last column and row. */
static const struct { const char *name; double min, max, start; } tags[TAGS] = {
	{"camera", 0, MODELS - 1, 0}, {"exposure", 0.001, 10, 0.01}, {"gain", 0, 2, 0},
	{"gain_group", 0, 2, 0}, {"gain_range", 0, 10, 0}, {"gain_real", 1, 8, 1},
	{"em_gain_group", 0, 2, 0}, {"em_gain_range", 0, 255, 0}, {"mode", 0, 1, 0},
	{"shutter", 0, 2, 0}, {"trigger", 0, 1, 0}, {"binning_x", 1, 4, 1}, {"binning_y", 1, 4, 1},
	{"roi_x1", 0, -1, 0}, {"roi_y1", 0, -2, 0}, {"roi_x2", 0, -1, -1}, {"roi_y2", 0, -2, -2},
	{"rotation", 0, 3, 0}, {"mirror_x", 0, 1, 0}, {"mirror_y", 0, 1, 0},
	{"temperature_setpoint", -40, 20, 20}, {"cooling", 0, 1, 0}, {"service_interval", 0, 3600, 0}};
static const char *gains[] = {"Low", "Medium", "High"}, *modes[] = {"Normal", "Fast"};
static const char *groups[] = {"x1", "x2", "x4"}, *em_groups[] = {"Off", "Low", "High"};
static const double group_values[] = {1, 2, 4}, em_values[] = {1, 10, 100};

typedef struct {
	int open, model;
	double v[TAGS];
	int armed, started, count, stop, read;	/* count 0: no last frame; stop -1: not aborted */
	double begin, period, *ends;		/* ends: a script's frame end times */
} Cam;
static Cam cams[SLOTS];
static jlong sessions;

static int fail(JNIEnv *env, int code) {
	jclass k = (*env)->FindClass(env, "com/valtenia/sidx/Exception");
	if (k) (*env)->ThrowNew(env, k, status[code]);
	return code;
}

static Cam *cam(JNIEnv *env, jlong h, int throws) {
	if (h >= 1 && h <= SLOTS && cams[h - 1].open) return &cams[h - 1];
	if (throws) fail(env, E_HANDLE);
	return NULL;
}

static double sized(Cam *c, double v) {
	return v < 0 ? sensor[c->model][(int)-v - 1] - 1 : v;
}

static int allowed(Cam *c, int t, double x) {
	if (!(x >= tags[t].min && x <= sized(c, tags[t].max))) return 0;
	return (t != BIN_X && t != BIN_Y) || sensor[c->model][t - BIN_X] % (int)x == 0;
}

static int set(JNIEnv *env, Cam *c, int t, double x) {
	if (!allowed(c, t, x)) return fail(env, E_RANGE);
	c->v[t] = x;
	return 0;
}

static int find(const char *name) {
	for (int t = 0; t < TAGS; t++) if (!strcmp(name, tags[t].name)) return t;
	return -1;
}

static int model(const char *id) {
	for (int m = 0; m < MODELS; m++) if (!strcmp(id, ids[m])) return m;
	return -1;
}

static int set_text(JNIEnv *env, Cam *c, const char *tag, const char *value) {
	int t = find(tag);
	char *end;
	if (t < 0) return fail(env, E_TAG);
	if (t == CAMERA) return model(value) == c->model ? 0 : fail(env, E_RANGE);
	double x = strtod(value, &end);
	return end == value || *end ? fail(env, E_RANGE) : set(env, c, t, x);
}

/* Applies tag=value lines as setSetting would, up to the first error. */
static int apply(JNIEnv *env, Cam *c, const char *text) {
	char *copy = strdup(text), *rest, *line, *eq;
	int error = 0;
	for (line = strtok_r(copy, "\r\n", &rest); line && !error; line = strtok_r(NULL, "\r\n", &rest)) {
		if (!(eq = strchr(line, '='))) error = fail(env, E_TAG);
		else *eq = 0, error = set_text(env, c, line, eq + 1);
	}
	free(copy);
	return error;
}

static void settings(Cam *c, char *out, int n) {
	int length = snprintf(out, n, "camera=%s\n", ids[c->model]);
	for (int t = 1; t < TAGS; t++) length += snprintf(out + length, n - length, "%s=%.10g\n", tags[t].name, c->v[t]);
}

static jlong open_model(int m) {
	for (int i = 0; m >= 0 && i < SLOTS; i++) if (!cams[i].open) {
		Cam *c = &cams[i];
		memset(c, 0, sizeof *c);
		c->open = 1;
		c->model = m;
		for (int t = 0; t < TAGS; t++) c->v[t] = sized(c, tags[t].start);
		c->v[CAMERA] = m;
		return i + 1;
	}
	return 0;
}

/* Opens the camera that the line camera=ID names and applies every line. */
static jlong configure(JNIEnv *env, const char *text) {
	char id[256] = "";
	const char *p = text;
	while (p && strncmp(p, "camera=", 7)) if ((p = strchr(p, '\n'))) p++;
	if (p) sscanf(p + 7, "%255[^\r\n]", id);
	jlong h = open_model(model(id));
	if (!h) fail(env, E_CAMERA);
	else if (apply(env, &cams[h - 1], text)) cams[h - 1].open = 0, h = 0;
	return h;
}

/* Copies a Java string into out; 0 for null. */
static int utf(JNIEnv *env, jstring s, char *out, int n) {
	if (!s) return 0;
	const char *u = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(out, n, "%s", u);
	(*env)->ReleaseStringUTFChars(env, s, u);
	return 1;
}

static int property(JNIEnv *env, const char *key, char *out, int n) {
	jclass k = (*env)->FindClass(env, "java/lang/System");
	jmethodID m = (*env)->GetStaticMethodID(env, k, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	return utf(env, (*env)->CallStaticObjectMethod(env, k, m, (*env)->NewStringUTF(env, key)), out, n);
}

static void defaults(JNIEnv *env, char *path, int n) {
	char home[2048];
	if (!property(env, "sidx.home", home, sizeof home)) property(env, "user.home", home, sizeof home);
	mkdir(home, 0777);
	snprintf(path, n, "%s/sidx-defaults.sidx", home);
}

/* The camera dialog's answer: a model, or -1 for a cancel. */
static int chosen(JNIEnv *env) {
	char id[256];
	return property(env, "sidx.dialog.camera", id, sizeof id) ? model(id) : 0;
}

static jboolean dialog(JNIEnv *env, Cam *c) {
	char text[8192];
	return !property(env, "sidx.dialog.settings", text, sizeof text) || !apply(env, c, text);
}

static jstring label(JNIEnv *env, const char **list, int n, int i) {
	if (i >= 0 && i < n) return (*env)->NewStringUTF(env, list[i]);
	fail(env, E_RANGE);
	return NULL;
}

static double value(JNIEnv *env, const double *list, int n, int i) {
	return i >= 0 && i < n ? list[i] : fail(env, E_RANGE);
}

static jstring range_label(JNIEnv *env, Cam *c, int t, int x) {
	char text[32];
	if (!allowed(c, t, x)) return fail(env, E_RANGE), NULL;
	snprintf(text, sizeof text, "%d", x);
	return (*env)->NewStringUTF(env, text);
}

/* The frame size from region, binning and rotation. */
static void frame_size(Cam *c, int *w, int *h) {
	int x = (int)((c->v[ROI_X2] - c->v[ROI_X1] + 1) / c->v[BIN_X]);
	int y = (int)((c->v[ROI_Y2] - c->v[ROI_Y1] + 1) / c->v[BIN_Y]);
	int odd = (int)c->v[ROTATION] % 2;
	*w = odd ? y : x;
	*h = odd ? x : y;
}

static double now(void) {
	struct timespec t;
	clock_gettime(CLOCK_MONOTONIC, &t);
	return t.tv_sec + t.tv_nsec * 1e-9;
}

static double end_time(Cam *c, int k) {
	return c->ends ? c->ends[k] : (k + 1) * c->period;
}

static int ready(Cam *c) {
	int n = 0;
	if (!c->started) return 0;
	double t = now() - c->begin;
	if (c->ends) while (n < c->count && c->ends[n] <= t) n++;
	else n = (int)(t / c->period);
	if (c->count && n > c->count) n = c->count;
	return c->stop >= 0 && n > c->stop ? c->stop : n;
}

static void arm(JNIEnv *env, Cam *c, int count, double *ends) {
	int w, h;
	frame_size(c, &w, &h);
	free(c->ends);
	c->ends = ends;
	c->count = count;
	c->armed = w >= 1 && h >= 1 && count >= 0;
	c->started = c->read = 0;
	c->stop = -1;
	if (!c->armed) fail(env, E_RANGE);
}

static void fill(JNIEnv *env, Cam *c, jarray a, int depth, int k) {
	int w, h, n = (*env)->GetArrayLength(env, a);
	frame_size(c, &w, &h);
	double exposure = end_time(c, k) - (k ? end_time(c, k - 1) : 0);
	double base = 100.0 * k + 1000 * exposure * (c->v[GAIN] + 1);
	double top = depth == 0 ? 255 : depth == 1 ? 65535 : 2147483647.0;
	void *p = (*env)->GetPrimitiveArrayCritical(env, a, NULL);
	for (int i = 0; i < n && i < w * h; i++) {
		int x = c->v[MIRROR_X] ? w - 1 - i % w : i % w, y = c->v[MIRROR_Y] ? h - 1 - i / w : i / w;
		double v = fmin(base + x + y, top);
		if (depth == 0) ((jbyte *)p)[i] = (jbyte)(int)v;
		else if (depth == 1) ((jshort *)p)[i] = (jshort)(int)v;
		else ((jint *)p)[i] = (jint)v;
	}
	(*env)->ReleasePrimitiveArrayCritical(env, a, p, 0);
}

/* The session */

J(jlong, openSession)(JNIEnv *env, jclass cls) {
	return ++sessions;
}

J(void, closeSession)(ARGS) {
}

J(jint, getCameras)(ARGS) {
	return MODELS;
}

J(jstring, getCameraID)(ARGS, jint i) {
	return label(env, ids, MODELS, i);
}

J(jstring, getStatusText)(ARGS, jint code) {
	return label(env, status, STATUSES, code);
}

J(jlong, openCamera)(ARGS, jstring id) {
	char text[256];
	return open_model(utf(env, id, text, sizeof text) ? model(text) : chosen(env));
}

J(jlong, dialogCameras)(ARGS, jobject canceled) {
	int m = chosen(env);
	jfieldID i = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, canceled), "i", "I");
	(*env)->SetIntField(env, canceled, i, m < 0);
	return open_model(m);
}

J(jlong, configureCamera)(ARGS, jstring text) {
	char buffer[8192] = "";
	utf(env, text, buffer, sizeof buffer);
	return configure(env, buffer);
}

J(jlong, restoreDefaultSettings)(ARGS) {
	char path[4096], text[8192];
	defaults(env, path, sizeof path);
	FILE *f = fopen(path, "r");
	if (!f) return 0;
	text[fread(text, 1, sizeof text - 1, f)] = 0;
	fclose(f);
	return configure(env, text);
}

/* The camera */

J(void, cameraClose)(ARGS) {
	Cam *c = cam(env, h, 0);
	if (c) free(c->ends), c->ends = NULL, c->open = 0;
}

J(jstring, cameraGetSettings)(ARGS) {
	char text[8192];
	CAM(NULL);
	settings(c, text, sizeof text);
	return (*env)->NewStringUTF(env, text);
}

J(void, cameraSetSetting)(ARGS, jstring tag, jstring setting) {
	char t[256] = "", s[256] = "";
	CAM();
	utf(env, tag, t, sizeof t);
	utf(env, setting, s, sizeof s);
	set_text(env, c, t, s);
}

J(jstring, cameraGetSetting)(ARGS, jstring tag) {
	char text[256] = "";
	CAM(NULL);
	utf(env, tag, text, sizeof text);
	int t = find(text);
	if (t < 0) return fail(env, E_TAG), NULL;
	if (t == CAMERA) return (*env)->NewStringUTF(env, ids[c->model]);
	snprintf(text, sizeof text, "%.10g", c->v[t]);
	return (*env)->NewStringUTF(env, text);
}

J(void, saveDefaultSettings)(ARGS) {
	char path[4096], text[8192];
	CAM();
	defaults(env, path, sizeof path);
	settings(c, text, sizeof text);
	FILE *f = fopen(path, "w");
	if (!f) fail(env, E_FILE);
	else fputs(text, f), fclose(f);
}

J(jboolean, cameraIsVendor)(JNIEnv *env, jclass cls, jint vendor, jlong h) {
	CAM(0);
	return vendor == 0;
}

J(jstring, cameraGetName)(ARGS) {
	char text[256];
	CAM(NULL);
	snprintf(text, sizeof text, "%.*s", (int)strcspn(ids[c->model], ","), ids[c->model]);
	return (*env)->NewStringUTF(env, text);
}

J(jstring, cameraGetService)(ARGS) {
	CAM(NULL);
	return (*env)->NewStringUTF(env, strchr(ids[c->model], ',') + 1);
}

SET(jdouble, cameraServiceIntervalSet, SERVICE)
GET(jdouble, cameraServiceIntervalGet, SERVICE)
QUERY(jint, getTimeToGetReady, (jint)lround(1000 * c->v[EXPOSURE]))
QUERY(jint, getTimeToGetFirstImage, (jint)lround(2000 * c->v[EXPOSURE]))
QUERY(jdouble, getFrameRate, 1 / c->v[EXPOSURE])

QUERY(jboolean, cameraDialog, dialog(env, c))
QUERY(jboolean, imageDialog, dialog(env, c))

/* Geometry, exposure and rotation */

QUERY(jint, cameraGetCCDWidth, sensor[c->model][0])
QUERY(jint, cameraGetCCDLength, sensor[c->model][1])
QUERY(jint, cameraGetPixelSize, 16)

J(void, imageROIFullFrame)(ARGS) {
	CAM();
	c->v[ROI_X1] = c->v[ROI_Y1] = 0;
	c->v[ROI_X2] = sensor[c->model][0] - 1;
	c->v[ROI_Y2] = sensor[c->model][1] - 1;
}

J(void, imageAddROI)(ARGS, jint x1, jint y1, jint x2, jint y2) {
	CAM();
	if (x1 > x2 || y1 > y2 || !allowed(c, ROI_X1, x1) || !allowed(c, ROI_Y1, y1)
			|| !allowed(c, ROI_X2, x2) || !allowed(c, ROI_Y2, y2)) {
		fail(env, E_RANGE);
		return;
	}
	c->v[ROI_X1] = x1;
	c->v[ROI_Y1] = y1;
	c->v[ROI_X2] = x2;
	c->v[ROI_Y2] = y2;
}

INDEXED(jboolean, imageIsBinningXAvailable, allowed(c, BIN_X, x))
INDEXED(jboolean, imageIsBinningYAvailable, allowed(c, BIN_Y, x))

J(void, imageSetBinning)(ARGS, jint x, jint y) {
	CAM();
	if (!allowed(c, BIN_X, x) || !allowed(c, BIN_Y, y)) fail(env, E_RANGE);
	else c->v[BIN_X] = x, c->v[BIN_Y] = y;
}

SET(jdouble, imageSetExposure, EXPOSURE)
QUERY(jdouble, imageGetExposureMinimum, tags[EXPOSURE].min)
QUERY(jdouble, imageGetExposureMaximum, tags[EXPOSURE].max)
QUERY(jdouble, imageGetExposureResolution, 0.001)

J(void, imageRotateReset)(ARGS) {
	CAM();
	c->v[ROTATION] = c->v[MIRROR_X] = c->v[MIRROR_Y] = 0;
}

SET(jint, imageRotateSet, ROTATION)

J(void, imageRotateMirrorX)(ARGS) {
	CAM();
	c->v[MIRROR_X] = !c->v[MIRROR_X];
}

J(void, imageRotateMirrorY)(ARGS) {
	CAM();
	c->v[MIRROR_Y] = !c->v[MIRROR_Y];
}

/* Gains and modes */

QUERY(jint, imageGetGainCount, COUNT(GAIN))
INDEXED(jstring, imageGetGain, label(env, gains, COUNT(GAIN), x))
SET(jint, imageSetGain, GAIN)
GET(jint, imageGetCurrentGain, GAIN)

QUERY(jint, imageGainGetType, 7)	/* group, range and real: 1 + 2 + 4 */
SET(jint, imageGainGroupSet, GAIN_GROUP)
GET(jint, imageGainGroupGet, GAIN_GROUP)
QUERY(jint, imageGainGroupGetCount, COUNT(GAIN_GROUP))
INDEXED(jstring, imageGainGroupGetLabel, label(env, groups, COUNT(GAIN_GROUP), x))
INDEXED(jdouble, imageGainGroupGetValue, value(env, group_values, COUNT(GAIN_GROUP), x))
SET(jint, imageGainRangeSet, GAIN_RANGE)
GET(jint, imageGainRangeGet, GAIN_RANGE)
QUERY(jint, imageGainRangeGetLimit, tags[GAIN_RANGE].max)
INDEXED(jstring, imageGainRangeGetLabel, range_label(env, c, GAIN_RANGE, x))
SET(jdouble, imageGainRealSet, GAIN_REAL)
GET(jdouble, imageGainRealGet, GAIN_REAL)
QUERY(jdouble, imageGainRealGetMinimum, tags[GAIN_REAL].min)
QUERY(jdouble, imageGainRealGetMaximum, tags[GAIN_REAL].max)
QUERY(jdouble, imageGainRealGetResolution, 0.1)

QUERY(jint, imageGainEMGetType, 3)	/* group and range */
SET(jint, imageGainEMGroupSet, EM_GROUP)
GET(jint, imageGainEMGroupGet, EM_GROUP)
QUERY(jint, imageGainEMGroupGetCount, COUNT(EM_GROUP))
INDEXED(jstring, imageGainEMGroupGetLabel, label(env, em_groups, COUNT(EM_GROUP), x))
INDEXED(jdouble, imageGainEMGroupGetValue, value(env, em_values, COUNT(EM_GROUP), x))
SET(jint, imageGainEMRangeSet, EM_RANGE)
GET(jint, imageGainEMRangeGet, EM_RANGE)
QUERY(jint, imageGainEMRangeGetLimit, tags[EM_RANGE].max)
INDEXED(jstring, imageGainEMRangeGetLabel, range_label(env, c, EM_RANGE, x))

QUERY(jint, imageGetModeCount, COUNT(MODE))
INDEXED(jstring, imageGetMode, label(env, modes, COUNT(MODE), x))
GET(jint, imageGetCurrentMode, MODE)
SET(jint, imageSetMode, MODE)

/* Shutter, trigger and temperature */

SET(jint, imageShutterSet, SHUTTER)
GET(jint, imageShutterGet, SHUTTER)
INDEXED(jboolean, imageShutterIsModeAvailable, allowed(c, SHUTTER, x))

SET(jint, imageSetTrigger, TRIGGER)

J(jint, imageGetTrigger)(ARGS) {
	Cam *c = cam(env, h, 0);
	return c ? (jint)c->v[TRIGGER] : -1;
}

J(jboolean, imageIsTriggerAvailable)(ARGS, jint x) {
	Cam *c = cam(env, h, 0);
	return c && allowed(c, TRIGGER, x);
}

/* Cooling reaches the setpoint at once; without it the sensor stays at the highest setpoint. */
QUERY(jdouble, cameraGetTemperature, c->v[COOLING] ? c->v[SETPOINT] : tags[SETPOINT].max)
SET(jdouble, cameraSetTemperature, SETPOINT)
GET(jdouble, cameraGetTemperatureSetpoint, SETPOINT)
QUERY(jdouble, cameraGetTemperatureMinimum, tags[SETPOINT].min)
QUERY(jdouble, cameraGetTemperatureMaximum, tags[SETPOINT].max)
QUERY(jboolean, cameraGetTemperatureRangeValid, allowed(c, SETPOINT, c->v[SETPOINT]))
GET(jboolean, cameraIsTemperatureLocked, COOLING)
QUERY(jboolean, cameraIsTemperatureLockedByHardware, JNI_FALSE)

J(void, cameraPowerOnCooling)(ARGS) {
	CAM();
	c->v[COOLING] = 1;
}

J(void, cameraPowerOffCooling)(ARGS) {
	CAM();
	c->v[COOLING] = 0;
}

/* Acquisition */

J(void, acquisitionBeginSequence)(ARGS, jint frames) {
	CAM();
	arm(env, c, frames > 0 ? frames : -1, NULL);
}

J(void, acquisitionBeginContinuous)(ARGS) {
	CAM();
	arm(env, c, 0, NULL);
}

J(void, acquisitionBeginFocus)(ARGS) {
	CAM();
	arm(env, c, 0, NULL);
}

/* A script holds one exposure time a line, and gives a frame for each. */
J(void, acquisitionBeginScript)(ARGS, jstring script) {
	char text[8192] = "", *rest, *line, *end;
	int n = 0, bad = 0;
	CAM();
	double *ends = malloc(sizeof text / 2 * sizeof *ends), sum = 0;
	utf(env, script, text, sizeof text);
	for (line = strtok_r(text, "\r\n", &rest); line; line = strtok_r(NULL, "\r\n", &rest)) {
		double x = strtod(line, &end);
		if (end == line || *end || !allowed(c, EXPOSURE, x)) bad = 1;
		else ends[n++] = sum += x;
	}
	arm(env, c, bad || !n ? -1 : n, ends);
}

J(void, acquisitionStart)(ARGS) {
	CAM();
	if (!c->armed) fail(env, E_ACQUISITION);
	else c->started = 1, c->begin = now(), c->period = c->v[EXPOSURE];
}

J(jint, acquisitionFramesAvailable)(ARGS) {
	CAM(0);
	return c->armed ? ready(c) - c->read : fail(env, E_ACQUISITION);
}

J(jint, acquisitionGetSize)(ARGS, jint index) {
	int w, hh;
	CAM(0);
	frame_size(c, &w, &hh);
	return index == 0 ? w * hh * 2 : fail(env, E_RANGE);
}

J(jint, acquisitionGetDimensionX)(ARGS, jint index) {
	int w, hh;
	CAM(0);
	frame_size(c, &w, &hh);
	return index == 0 ? w : fail(env, E_RANGE);
}

J(jint, acquisitionGetDimensionY)(ARGS, jint index) {
	int w, hh;
	CAM(0);
	frame_size(c, &w, &hh);
	return index == 0 ? hh : fail(env, E_RANGE);
}

/* Fills up to count ready frames into whichever array each Frame holds, with its time. */
J(jint, acquisitionGetNextImages)(ARGS, jint count, jint roi, jobjectArray frames) {
	static const char *arrays[] = {"data_byte", "data_short", "data_int"}, *types[] = {"[B", "[S", "[I"};
	CAM(0);
	if (!c->armed || !c->started) return fail(env, E_ACQUISITION);
	int n = ready(c) - c->read, length = (*env)->GetArrayLength(env, frames);
	if (n > count) n = count;
	if (n > length) n = length;
	for (int i = 0; i < n; i++, c->read++) {
		jobject f = (*env)->GetObjectArrayElement(env, frames, i);
		jclass k = (*env)->GetObjectClass(env, f);
		(*env)->SetDoubleField(env, f, (*env)->GetFieldID(env, k, "time", "D"), end_time(c, c->read));
		for (int d = 0; d < 3; d++) {
			jarray a = (*env)->GetObjectField(env, f, (*env)->GetFieldID(env, k, arrays[d], types[d]));
			if (a) fill(env, c, a, d, c->read);
		}
	}
	return n;
}

J(void, acquisitionFinish)(ARGS) {
	Cam *c = cam(env, h, 0);
	if (!c || !c->armed || !c->started || !c->count || c->stop >= 0) return;
	double wait = end_time(c, c->count - 1) - (now() - c->begin) + 0.001;
	struct timespec t = {(time_t)wait, (long)((wait - (time_t)wait) * 1e9)};
	if (wait > 0) nanosleep(&t, NULL);
}

J(void, acquisitionAbort)(ARGS) {
	Cam *c = cam(env, h, 0);
	if (c) c->stop = ready(c);
}

J(void, acquisitionEnd)(ARGS) {
	Cam *c = cam(env, h, 0);
	if (c) free(c->ends), c->ends = NULL, c->armed = c->started = 0;
}
