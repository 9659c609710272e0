/*
 * Stand-in for the game engine, the native library rugbynations10, which is not here.
 * It implements every native method that the Java layer declares and prints each call it
 * receives as one line, its name and arguments, to stdout; it also appends that line to the
 * file named by the environment variable ENGINE_LOG when it is set. It keeps the properties
 * set by nativeProjectSetProperty, and nativeSetFileSystem answers whether the file at the path
 * holds that many bytes from that offset. Nothing else: no game.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

#define NUM_PROPERTIES 64

static int properties[NUM_PROPERTIES];
static int propertySet[NUM_PROPERTIES];

static void engineLog(const char *fmt, ...)
{
    char line[1024];
    va_list args;
    va_start(args, fmt);
    vsnprintf(line, sizeof(line), fmt, args);
    va_end(args);
    printf("%s\n", line);
    fflush(stdout);
    const char *path = getenv("ENGINE_LOG");
    if (path != NULL) {
        FILE *f = fopen(path, "a");
        if (f != NULL) {
            fprintf(f, "%s\n", line);
            fclose(f);
        }
    }
}

/* Logs a call with one string argument, or two when b is not NULL */
static void logStrings(JNIEnv *env, const char *name, jstring a, jstring b)
{
    const char *sa = a ? (*env)->GetStringUTFChars(env, a, NULL) : NULL;
    const char *sb = b ? (*env)->GetStringUTFChars(env, b, NULL) : NULL;
    engineLog(b ? "%s %s %s" : "%s %s", name, sa ? sa : "null", sb ? sb : "null");
    if (sa) (*env)->ReleaseStringUTFChars(env, a, sa);
    if (sb) (*env)->ReleaseStringUTFChars(env, b, sb);
}

#define ACTIVITY(name) Java_com_elritia_rugbynations11_DemoActivity_##name
#define VIEW(name) Java_com_elritia_rugbynations11_DemoGLSurfaceView_##name
#define RENDERER(name) Java_com_elritia_rugbynations11_DemoRenderer_##name

JNIEXPORT void JNICALL ACTIVITY(nativePlip)(JNIEnv *env, jobject obj, jint a, jint b)
{
    engineLog("nativePlip %d %d", a, b);
}

JNIEXPORT void JNICALL ACTIVITY(nativePause)(JNIEnv *env, jobject obj)
{
    engineLog("nativePause");
}

JNIEXPORT jint JNICALL ACTIVITY(nativeProjectGetProperty)(JNIEnv *env, jclass cls, jint propid, jint val2)
{
    jint value = (propid >= 0 && propid < NUM_PROPERTIES && propertySet[propid]) ? properties[propid] : val2;
    engineLog("nativeProjectGetProperty %d %d -> %d", propid, val2, value);
    return value;
}

JNIEXPORT void JNICALL ACTIVITY(nativeProjectSetProperty)(JNIEnv *env, jclass cls, jint propid, jint value)
{
    engineLog("nativeProjectSetProperty %d %d", propid, value);
    if (propid >= 0 && propid < NUM_PROPERTIES) {
        properties[propid] = value;
        propertySet[propid] = 1;
    }
}

JNIEXPORT void JNICALL ACTIVITY(nativeProjectSetDeviceMakeAndModel)(JNIEnv *env, jclass cls, jstring make, jstring model)
{
    logStrings(env, "nativeProjectSetDeviceMakeAndModel", make, model);
}

JNIEXPORT jboolean JNICALL ACTIVITY(nativeSetFileSystem)(JNIEnv *env, jclass cls, jstring path, jint start, jint length)
{
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    jboolean ok = JNI_FALSE;
    FILE *f = fopen(p, "rb");
    if (f != NULL) {
        ok = start >= 0 && length >= 0 && fseek(f, 0, SEEK_END) == 0 && ftell(f) >= (long) start + length;
        fclose(f);
    }
    engineLog("nativeSetFileSystem %s %d %d -> %s", p, start, length, ok ? "true" : "false");
    (*env)->ReleaseStringUTFChars(env, path, p);
    return ok;
}

JNIEXPORT void JNICALL ACTIVITY(nativeSetDeviceID)(JNIEnv *env, jclass cls, jstring id)
{
    logStrings(env, "nativeSetDeviceID", id, NULL);
}

JNIEXPORT void JNICALL VIEW(nativeProjectOneTimeInit)(JNIEnv *env, jclass cls)
{
    engineLog("nativeProjectOneTimeInit");
}

JNIEXPORT void JNICALL VIEW(nativeProjectKey)(JNIEnv *env, jclass cls, jint keyId, jint pressed)
{
    engineLog("nativeProjectKey %d %d", keyId, pressed);
}

JNIEXPORT void JNICALL VIEW(nativeProjectClearKeys)(JNIEnv *env, jclass cls)
{
    engineLog("nativeProjectClearKeys");
}

JNIEXPORT void JNICALL VIEW(nativeProjectHandleInput)(JNIEnv *env, jclass cls, jint type, jint count, jintArray points)
{
    char text[512];
    int used = 0;
    jsize size = points ? (*env)->GetArrayLength(env, points) : 0;
    jint *p = points ? (*env)->GetIntArrayElements(env, points, NULL) : NULL;
    text[0] = '\0';
    for (int i = 0; i < count * 2 && i < size && used < (int) sizeof(text) - 16; i++) {
        used += snprintf(text + used, sizeof(text) - used, " %d", p[i]);
    }
    if (p) (*env)->ReleaseIntArrayElements(env, points, p, JNI_ABORT);
    engineLog("nativeProjectHandleInput %d %d%s", type, count, text);
}

JNIEXPORT void JNICALL VIEW(nativeProjectSetAcceleration)(JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z)
{
    engineLog("nativeProjectSetAcceleration %g %g %g", x, y, z);
}

JNIEXPORT void JNICALL VIEW(nativeProjectSetPress)(JNIEnv *env, jclass cls, jint index, jint x, jint y,
                                                   jint dx, jint dy, jint fsx, jint fsy)
{
    engineLog("nativeProjectSetPress %d %d %d %d %d %d %d", index, x, y, dx, dy, fsx, fsy);
}

JNIEXPORT void JNICALL VIEW(nativeProjectReleasePress)(JNIEnv *env, jclass cls, jint index, jint x, jint y)
{
    engineLog("nativeProjectReleasePress %d %d %d", index, x, y);
}

JNIEXPORT void JNICALL RENDERER(nativeRender)(JNIEnv *env, jclass cls)
{
    engineLog("nativeRender");
}

JNIEXPORT void JNICALL RENDERER(nativeSaveState)(JNIEnv *env, jclass cls)
{
    engineLog("nativeSaveState");
}

JNIEXPORT void JNICALL RENDERER(nativeDone)(JNIEnv *env, jclass cls)
{
    engineLog("nativeDone");
}
