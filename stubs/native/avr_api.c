/*
 * Stand-in for the headset's compositor and display device library (avr_api): not the real one,
 * a plain replacement that keeps state so the SDK's Java side (JniUtiles) can run here.
 * It keeps the ATW mode, an enabled/disabled device flag and global references to the asset
 * manager and hand tips bitmap it is given, and logs to stderr.
 */
#include <jni.h>
#include <stdio.h>
#include <unistd.h>
#include <sys/syscall.h>

static int atw_mode = -1;
static int device_enabled = 0;
static jobject asset_manager = NULL;
static jobject hand_tips_image = NULL;

JNIEXPORT jint JNICALL
Java_com_welritor_sdk_JniUtiles_nativeAtwInit(JNIEnv *env, jclass cls, jint mode) {
    atw_mode = mode;
    fprintf(stderr, "avr_api: nativeAtwInit mode=%d\n", (int) mode);
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_welritor_sdk_JniUtiles_nativeEnableDevice(JNIEnv *env, jclass cls) {
    device_enabled = 1;
    fprintf(stderr, "avr_api: nativeEnableDevice (atw mode %d)\n", atw_mode);
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_welritor_sdk_JniUtiles_nativeDisableDevice(JNIEnv *env, jclass cls) {
    device_enabled = 0;
    fprintf(stderr, "avr_api: nativeDisableDevice\n");
    return 0;
}

/** Returns the calling thread's kernel thread id. */
JNIEXPORT jint JNICALL
Java_com_welritor_sdk_JniUtiles_nativeGetTid(JNIEnv *env, jclass cls) {
    return (jint) syscall(SYS_gettid);
}

JNIEXPORT void JNICALL
Java_com_welritor_sdk_JniUtiles_SetAssetManager(JNIEnv *env, jclass cls, jobject assetManager) {
    if (asset_manager != NULL) {
        (*env)->DeleteGlobalRef(env, asset_manager);
        asset_manager = NULL;
    }
    if (assetManager != NULL) {
        asset_manager = (*env)->NewGlobalRef(env, assetManager);
    }
    fprintf(stderr, "avr_api: SetAssetManager %s\n", asset_manager != NULL ? "kept" : "null");
}

/** Keeps the bitmap and logs its size, read through Bitmap.getWidth() and getHeight(). */
JNIEXPORT void JNICALL
Java_com_welritor_sdk_JniUtiles_SetHandTipsImage(JNIEnv *env, jclass cls, jobject bitmap) {
    if (hand_tips_image != NULL) {
        (*env)->DeleteGlobalRef(env, hand_tips_image);
        hand_tips_image = NULL;
    }
    if (bitmap == NULL) {
        fprintf(stderr, "avr_api: SetHandTipsImage null\n");
        return;
    }
    hand_tips_image = (*env)->NewGlobalRef(env, bitmap);

    jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
    jmethodID getWidth = (*env)->GetMethodID(env, bitmapClass, "getWidth", "()I");
    jmethodID getHeight = (*env)->GetMethodID(env, bitmapClass, "getHeight", "()I");
    (*env)->DeleteLocalRef(env, bitmapClass);
    if (getWidth == NULL || getHeight == NULL) {
        return; /* NoSuchMethodError pending */
    }
    jint width = (*env)->CallIntMethod(env, bitmap, getWidth);
    jint height = (*env)->CallIntMethod(env, bitmap, getHeight);
    fprintf(stderr, "avr_api: SetHandTipsImage %dx%d\n", (int) width, (int) height);
}
