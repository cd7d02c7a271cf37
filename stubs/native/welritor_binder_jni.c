/*
 * Stand-in for the controller device's native binder client (welritor_binder_jni): not the real
 * one, a plain replacement that keeps state so the SDK's Java side (BinderClient,
 * ControllerManager) can run here. It holds three records of 22 floats (right, left, head):
 * nativeSetData stores a record and nativeGetData copies it out (zeros before any was stored).
 * Selectors 1000 and 1001 open and close the device.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define RECORD_COUNT 3
#define DATA_SIZE 22
#define CMD_OPEN 1000
#define CMD_CLOSE 1001

static float records[RECORD_COUNT][DATA_SIZE];
static int device_open = 0;

JNIEXPORT void JNICALL
Java_com_welritor_vr_controller_BinderClient_nativeGetData(JNIEnv *env, jobject thiz, jint i, jfloatArray buffer) {
    if (i == CMD_OPEN) {
        device_open = 1;
        fprintf(stderr, "welritor_binder_jni: device opened\n");
        return;
    }
    if (i == CMD_CLOSE) {
        device_open = 0;
        fprintf(stderr, "welritor_binder_jni: device closed\n");
        return;
    }
    if (i < 0 || i >= RECORD_COUNT || buffer == NULL) {
        fprintf(stderr, "welritor_binder_jni: nativeGetData(%d) ignored\n", (int) i);
        return;
    }
    jsize n = (*env)->GetArrayLength(env, buffer);
    if (n > DATA_SIZE) {
        n = DATA_SIZE;
    }
    (*env)->SetFloatArrayRegion(env, buffer, 0, n, records[i]);
}

JNIEXPORT void JNICALL
Java_com_welritor_vr_controller_BinderClient_nativeSetData(JNIEnv *env, jobject thiz, jint i, jfloatArray buffer) {
    if (i < 0 || i >= RECORD_COUNT || buffer == NULL) {
        fprintf(stderr, "welritor_binder_jni: nativeSetData(%d) ignored\n", (int) i);
        return;
    }
    jsize n = (*env)->GetArrayLength(env, buffer);
    if (n > DATA_SIZE) {
        n = DATA_SIZE;
    }
    memset(records[i], 0, sizeof(records[i]));
    (*env)->GetFloatArrayRegion(env, buffer, 0, n, records[i]);
    fprintf(stderr, "welritor_binder_jni: record %d stored (%d floats, device %s)\n",
            (int) i, (int) n, device_open ? "open" : "closed");
}
