/*
 * Stand-in for the native game engine (libgame.so) behind
 * com.norvavex.bronline.game.core.JNILib. It renders nothing: every call is
 * logged as one line (to the file named by ENGINE_LOG, else stderr), and the
 * update system is simulated from settings read at call time, each from the file that
 * ENGINE_SCENARIO names (NAME=VALUE lines) or else from the environment variable:
 *   ENGINE_UPDATE_SIZE, ENGINE_UPDATE_SPACE, ENGINE_CURRENT_PATCH,
 *   ENGINE_TARGET_PATCH, ENGINE_COMPATIBLE_VERSION, ENGINE_DIALOG_ANSWER,
 *   ENGINE_DOWNLOAD_FAIL, ENGINE_DOWNLOAD_MS.
 * Build: gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *            -o libgame.so engine.c -lpthread
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdatomic.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define FN(name) Java_com_norvavex_bronline_game_core_JNILib_##name
#define ID_PROGRESS 100
#define ID_START 101
#define ID_ERROR 102
#define ID_DIALOG 84
#define FILE_COUNT 10

static JavaVM *g_vm;
static jclass g_transport;          /* JNIJSONTransport (global ref) */
static jmethodID g_on_json;         /* onJsonDataIncoming(I[B)V */
static jclass g_devhub;             /* JNIDevHubClient (global ref) */
static jmethodID g_device_id, g_server_address;

static atomic_int g_cancel;
static atomic_int g_updated;
static atomic_int g_step_logged;

/* ---------- logging ---------- */

static pthread_mutex_t g_log_lock = PTHREAD_MUTEX_INITIALIZER;
static FILE *g_log_fp;
static char g_log_path[4096];

static void log_line(const char *fmt, ...) __attribute__((format(printf, 1, 2)));
static void log_line(const char *fmt, ...)
{
    va_list ap;
    pthread_mutex_lock(&g_log_lock);
    const char *path = getenv("ENGINE_LOG");
    if (path && *path) {
        if (!g_log_fp || strcmp(path, g_log_path) != 0) {
            if (g_log_fp) fclose(g_log_fp);
            g_log_fp = fopen(path, "a");
            snprintf(g_log_path, sizeof g_log_path, "%s", path);
        }
    } else if (g_log_fp) {
        fclose(g_log_fp);
        g_log_fp = NULL;
    }
    FILE *out = g_log_fp ? g_log_fp : stderr;
    va_start(ap, fmt);
    vfprintf(out, fmt, ap);
    va_end(ap);
    fputc('\n', out);
    fflush(out);
    pthread_mutex_unlock(&g_log_lock);
}

/* ---------- helpers ---------- */

/*
 * A scenario setting into out: the line NAME=VALUE of the file that ENGINE_SCENARIO names, else
 * the environment variable NAME; empty when neither has it. A scenario file whose text changed
 * starts again from content that is not yet updated.
 */
static void setting(const char *name, char *out, size_t len)
{
    static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
    static char last[4096];
    char text[4096] = "";
    const char *path = getenv("ENGINE_SCENARIO");
    FILE *f = path && *path ? fopen(path, "r") : NULL;
    if (f) {
        text[fread(text, 1, sizeof text - 1, f)] = 0;
        fclose(f);
    }
    pthread_mutex_lock(&lock);
    if (strcmp(text, last) != 0) {
        strcpy(last, text);
        atomic_store(&g_updated, 0);
    }
    pthread_mutex_unlock(&lock);
    size_t n = strlen(name);
    for (char *line = text; line && *line; line = strchr(line, '\n') ? strchr(line, '\n') + 1 : NULL) {
        if (strncmp(line, name, n) == 0 && line[n] == '=') {
            snprintf(out, len, "%.*s", (int)strcspn(line + n + 1, "\r\n"), line + n + 1);
            return;
        }
    }
    const char *v = getenv(name);
    snprintf(out, len, "%s", v ? v : "");
}

static long long env_ll(const char *name, long long def)
{
    char v[64];
    setting(name, v, sizeof v);
    return *v ? strtoll(v, NULL, 10) : def;
}

static long long update_size(void) { return env_ll("ENGINE_UPDATE_SIZE", 0); }
static int current_patch(void) { return (int)env_ll("ENGINE_CURRENT_PATCH", 100); }

static int target_patch(void)
{
    return (int)env_ll("ENGINE_TARGET_PATCH", update_size() > 0 ? 101 : current_patch());
}

static void sleep_ms(long ms)
{
    struct timespec ts = { ms / 1000, (ms % 1000) * 1000000L };
    nanosleep(&ts, NULL);
}

/* Malloc'd copy of a Java string ("(null)" for null); free with free(). */
static char *jstr(JNIEnv *env, jstring s)
{
    if (!s) return strdup("(null)");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(c ? c : "");
    if (c) (*env)->ReleaseStringUTFChars(env, s, c);
    return copy;
}

/* Malloc'd NUL-terminated copy of a byte array; free with free(). */
static char *jbytes(JNIEnv *env, jbyteArray a)
{
    jsize n = a ? (*env)->GetArrayLength(env, a) : 0;
    char *buf = malloc((size_t)n + 1);
    if (n > 0) (*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *)buf);
    buf[n] = '\0';
    return buf;
}

static void clear_exception(JNIEnv *env)
{
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
}

/* Delivers one JSON message to JNIJSONTransport.onJsonDataIncoming(id, bytes). */
static void send_json(JNIEnv *env, int id, const char *json)
{
    log_line("callback %d %s", id, json);
    if (!g_transport || !g_on_json) return;
    jsize n = (jsize)strlen(json);
    jbyteArray arr = (*env)->NewByteArray(env, n);
    if (!arr) { clear_exception(env); return; }
    (*env)->SetByteArrayRegion(env, arr, 0, n, (const jbyte *)json);
    (*env)->CallStaticVoidMethod(env, g_transport, g_on_json, (jint)id, arr);
    if ((*env)->ExceptionCheck(env)) {
        log_line("callback %d threw", id);
        (*env)->ExceptionClear(env);
    }
    (*env)->DeleteLocalRef(env, arr);
}

static jclass find_global(JNIEnv *env, const char *name)
{
    jclass local = (*env)->FindClass(env, name);
    if (!local) { clear_exception(env); log_line("class not found: %s", name); return NULL; }
    jclass global = (*env)->NewGlobalRef(env, local);
    (*env)->DeleteLocalRef(env, local);
    return global;
}

static jmethodID static_method(JNIEnv *env, jclass cls, const char *name, const char *sig)
{
    if (!cls) return NULL;
    jmethodID m = (*env)->GetStaticMethodID(env, cls, name, sig);
    if (!m) clear_exception(env);
    return m;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    (void)reserved;
    JNIEnv *env;
    g_vm = vm;
    if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    g_transport = find_global(env, "com/norvavex/bronline/game/core/JNIJSONTransport");
    g_on_json = static_method(env, g_transport, "onJsonDataIncoming", "(I[B)V");
    g_devhub = find_global(env, "com/norvavex/bronline/game/core/JNIDevHubClient");
    g_device_id = static_method(env, g_devhub, "GetDeviceId", "()Ljava/lang/String;");
    g_server_address = static_method(env, g_devhub, "GetServerAddress", "()Ljava/lang/String;");
    log_line("JNI_OnLoad");
    return JNI_VERSION_1_6;
}

/* ---------- rendering, input, lifecycle ---------- */

static char *call_devhub(JNIEnv *env, jmethodID m)
{
    if (!g_devhub || !m) return strdup("(unavailable)");
    jstring s = (*env)->CallStaticObjectMethod(env, g_devhub, m);
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); return strdup("(exception)"); }
    char *r = jstr(env, s);
    if (s) (*env)->DeleteLocalRef(env, s);
    return r;
}

JNIEXPORT jboolean JNICALL FN(initRender)(JNIEnv *env, jclass c, jint w, jint h, jint dpi,
                                           jfloat density, jint version)
{
    (void)c;
    log_line("initRender %d %d %d %f %d", w, h, dpi, density, version);
    char *device = call_devhub(env, g_device_id);
    char *server = call_devhub(env, g_server_address);
    log_line("devhub deviceId=%s server=%s", device, server);
    free(device);
    free(server);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL FN(step)(JNIEnv *env, jclass c)
{
    (void)env; (void)c;
    if (!atomic_exchange(&g_step_logged, 1)) log_line("step");
}

JNIEXPORT void JNICALL FN(resize)(JNIEnv *env, jclass c, jint w, jint h)
{
    (void)env; (void)c; log_line("resize %d %d", w, h);
}

JNIEXPORT void JNICALL FN(multiTouchEvent)(JNIEnv *env, jclass c, jint action, jint pointer,
                                            jint x0, jint y0, jint x1, jint y1, jint x2, jint y2)
{
    (void)env; (void)c;
    log_line("multiTouchEvent %d %d %d %d %d %d %d %d", action, pointer, x0, y0, x1, y1, x2, y2);
}

JNIEXPORT void JNICALL FN(pauseEvent)(JNIEnv *env, jclass c) { (void)env; (void)c; log_line("pauseEvent"); }
JNIEXPORT void JNICALL FN(resumeEvent)(JNIEnv *env, jclass c) { (void)env; (void)c; log_line("resumeEvent"); }
JNIEXPORT void JNICALL FN(quitGame)(JNIEnv *env, jclass c) { (void)env; (void)c; log_line("quitGame"); }

JNIEXPORT void JNICALL FN(removeLastCheckDateMarker)(JNIEnv *env, jclass c)
{
    (void)env; (void)c; log_line("removeLastCheckDateMarker");
}

JNIEXPORT void JNICALL FN(sendUpdateSystemCodedMessage)(JNIEnv *env, jclass c, jint code,
                                                         jint sub, jstring msg)
{
    (void)c;
    char *m = jstr(env, msg);
    log_line("sendUpdateSystemCodedMessage %d %d %s", code, sub, m);
    free(m);
}

JNIEXPORT void JNICALL FN(showGUI)(JNIEnv *env, jclass c, jint id, jstring json)
{
    (void)c;
    char *j = jstr(env, json);
    log_line("showGUI %d %s", id, j);
    free(j);
}

JNIEXPORT void JNICALL FN(onSoftwareKeyboardVisible)(JNIEnv *env, jclass c, jboolean visible)
{
    (void)env; (void)c; log_line("onSoftwareKeyboardVisible %d", visible ? 1 : 0);
}

JNIEXPORT void JNICALL FN(onSoftwareKeyboardText)(JNIEnv *env, jclass c, jstring text,
                                                   jint start, jint end)
{
    (void)c;
    char *t = jstr(env, text);
    log_line("onSoftwareKeyboardText %s %d %d", t, start, end);
    free(t);
}

JNIEXPORT void JNICALL Java_com_norvavex_bronline_launcher_di_HelpshiftManager_nativeInit(JNIEnv *env,
                                                                                       jobject self)
{
    (void)env; (void)self; log_line("HelpshiftManager.nativeInit");
}

/* ---------- JSON messages and dialog answers ---------- */

/* Value of the first "t": key as a number; 0 when absent. */
static long json_type(const char *json)
{
    for (const char *p = strstr(json, "\"t\""); p; p = strstr(p + 1, "\"t\"")) {
        const char *q = p + 3;
        while (*q == ' ' || *q == '\t') q++;
        if (*q != ':') continue;
        return strtol(q + 1, NULL, 10);  /* strtol skips leading blanks */
    }
    return 0;
}

/* Answer for dialog type t from ENGINE_DIALOG_ANSWER ("1", or "7=1,8=0"); -1 = no answer. */
static int dialog_answer(long t)
{
    char v[128];
    setting("ENGINE_DIALOG_ANSWER", v, sizeof v);
    if (!*v) return -1;
    if (!strchr(v, '=')) return atoi(v);
    for (const char *p = v; p && *p; p = strchr(p, ',') ? strchr(p, ',') + 1 : NULL) {
        char *eq;
        long key = strtol(p, &eq, 10);
        if (*eq == '=' && key == t) return atoi(eq + 1);
    }
    return -1;
}

struct dialog_reply { long t; int r; };

static void *dialog_thread(void *arg)
{
    struct dialog_reply *d = arg;
    JNIEnv *env;
    char json[64];
    sleep_ms(200);
    if ((*g_vm)->AttachCurrentThread(g_vm, (void **)&env, NULL) == JNI_OK) {
        snprintf(json, sizeof json, "{\"t\":%ld,\"r\":%d}", d->t, d->r);
        send_json(env, ID_DIALOG, json);
        (*g_vm)->DetachCurrentThread(g_vm);
    }
    free(d);
    return NULL;
}

JNIEXPORT void JNICALL FN(sendJsonData)(JNIEnv *env, jclass c, jint id, jbyteArray data)
{
    (void)c;
    char *json = jbytes(env, data);
    log_line("sendJsonData %d %s", id, json);
    long t = id == ID_DIALOG ? json_type(json) : 0;
    int r = t > 0 ? dialog_answer(t) : -1;
    free(json);
    if (r < 0 || !g_vm) return;
    struct dialog_reply *d = malloc(sizeof *d);
    pthread_t th;
    d->t = t;
    d->r = r;
    if (pthread_create(&th, NULL, dialog_thread, d) == 0) pthread_detach(th);
    else free(d);
}

/* ---------- update system ---------- */

JNIEXPORT jlongArray JNICALL FN(getUpdateInfo)(JNIEnv *env, jclass c, jstring folder)
{
    (void)c;
    char *f = jstr(env, folder);
    log_line("getUpdateInfo %s", f);
    free(f);
    jlong info[2] = { 0, 0 };
    if (!atomic_load(&g_updated)) {
        info[0] = update_size();
        info[1] = env_ll("ENGINE_UPDATE_SPACE", info[0]);
    }
    jlongArray arr = (*env)->NewLongArray(env, 2);
    if (arr) (*env)->SetLongArrayRegion(env, arr, 0, 2, info);
    return arr;
}

JNIEXPORT jint JNICALL FN(getCurrentPatchVersion)(JNIEnv *env, jclass c)
{
    (void)env; (void)c; log_line("getCurrentPatchVersion");
    return atomic_load(&g_updated) ? target_patch() : current_patch();
}

JNIEXPORT jint JNICALL FN(getTargetPatchVersion)(JNIEnv *env, jclass c)
{
    (void)env; (void)c; log_line("getTargetPatchVersion");
    return target_patch();
}

JNIEXPORT jint JNICALL FN(getCompatibleClientVersion)(JNIEnv *env, jclass c)
{
    (void)env; (void)c; log_line("getCompatibleClientVersion");
    return (jint)env_ll("ENGINE_COMPATIBLE_VERSION", 0);
}

JNIEXPORT void JNICALL FN(cancelDownloadResources)(JNIEnv *env, jclass c)
{
    (void)env; (void)c; log_line("cancelDownloadResources");
    atomic_store(&g_cancel, 1);
}

static int cancelled(void)
{
    if (!atomic_load(&g_cancel)) return 0;
    log_line("download cancelled");
    return 1;
}

JNIEXPORT jboolean JNICALL FN(downloadResources)(JNIEnv *env, jclass c, jboolean recovery,
                                                  jint speed_limit, jboolean check,
                                                  jint download_timeout, jint connection_timeout,
                                                  jboolean cdn_metric, jboolean force_check)
{
    (void)c;
    char json[160];
    log_line("downloadResources %d %d %d %d %d %d %d", recovery ? 1 : 0, speed_limit, check ? 1 : 0,
             download_timeout, connection_timeout, cdn_metric ? 1 : 0, force_check ? 1 : 0);
    atomic_store(&g_cancel, 0);
    sleep_ms(100);  /* connecting to the CDN */

    if (check || force_check) {  /* file phase: check FILE_COUNT files */
        if (cancelled()) return JNI_FALSE;
        snprintf(json, sizeof json, "{\"i\":\"f\",\"b\":0,\"f\":%d}", FILE_COUNT);
        send_json(env, ID_START, json);
        for (int k = 1; k <= FILE_COUNT; k++) {
            sleep_ms(20);
            if (cancelled()) return JNI_FALSE;
            snprintf(json, sizeof json, "{\"i\":\"f\",\"b\":0,\"n\":%d,\"f\":%d,\"s\":0}", k, FILE_COUNT);
            send_json(env, ID_PROGRESS, json);
        }
    }

    /* byte phase: progress every 100 ms until all bytes are in */
    long long size = atomic_load(&g_updated) ? 0 : update_size();
    long long chunk;
    if (speed_limit > 0) {
        chunk = speed_limit / 10 > 0 ? speed_limit / 10 : 1;
    } else {
        long long steps = env_ll("ENGINE_DOWNLOAD_MS", 1000) / 100;
        if (steps < 1) steps = 1;
        chunk = (size + steps - 1) / steps;
    }
    char fail[32];
    setting("ENGINE_DOWNLOAD_FAIL", fail, sizeof fail);
    if (cancelled()) return JNI_FALSE;
    snprintf(json, sizeof json, "{\"i\":\"b\",\"b\":%lld,\"f\":0}", size);
    send_json(env, ID_START, json);
    long long bytes = 0;
    do {
        sleep_ms(100);
        if (cancelled()) return JNI_FALSE;
        long long step = size - bytes < chunk ? size - bytes : chunk;
        bytes += step;
        snprintf(json, sizeof json, "{\"i\":\"b\",\"b\":%lld,\"n\":0,\"f\":0,\"s\":%lld}", bytes, step * 10);
        send_json(env, ID_PROGRESS, json);
        if (*fail) {
            int code = atoi(fail);
            snprintf(json, sizeof json, "{\"c\":%d,\"em\":\"download failed with code %d\"}", code, code);
            send_json(env, ID_ERROR, json);
            return JNI_FALSE;
        }
    } while (bytes < size);

    atomic_store(&g_updated, 1);
    log_line("download finished %lld bytes", bytes);
    return JNI_TRUE;
}
