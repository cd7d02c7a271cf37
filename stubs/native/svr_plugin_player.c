/*
 * Stand-in for the Unity native plugin's bridge to the video player (svr_plugin_player): not the
 * real plugin, a plain replacement that keeps state so the SDK's Java side (NativeInterface,
 * NativeTestForPlayerManager, PlayerManager, Player) can run here.
 * It keeps the PlayerManager given to nativeInitEnv, keeps each created Player under its id,
 * forwards the by-id calls to that Player, and hands player events to
 * NativeTestForPlayerManager's listeners as the engine's side would receive them.
 * An unknown id does nothing and returns -1, 0 or null.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define NATIVE_TEST_CLASS "com/welritor/vr/playermanager/jni/NativeTestForPlayerManager"
#define NATIVE_INTERFACE_CLASS "com/welritor/vr/playermanager/jni/NativeInterface"

/** One created player: its id and a global reference to it. */
struct player_entry {
    jlong id;
    jobject player;
    struct player_entry *next;
};

static jobject player_manager = NULL;
static struct player_entry *players = NULL;
static pthread_mutex_t players_lock = PTHREAD_MUTEX_INITIALIZER;

/** Returns a new local reference to the player kept under id, or NULL for an unknown id. */
static jobject find_player(JNIEnv *env, jlong id) {
    jobject player = NULL;
    pthread_mutex_lock(&players_lock);
    for (struct player_entry *e = players; e != NULL; e = e->next) {
        if (e->id == id) {
            player = (*env)->NewLocalRef(env, e->player);
            break;
        }
    }
    pthread_mutex_unlock(&players_lock);
    if (player == NULL) {
        fprintf(stderr, "svr_plugin_player: unknown player id %lld\n", (long long) id);
    }
    return player;
}

static jmethodID method_of(JNIEnv *env, jobject obj, const char *name, const char *sig) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jmethodID m = (*env)->GetMethodID(env, cls, name, sig);
    (*env)->DeleteLocalRef(env, cls);
    return m; /* NULL leaves NoSuchMethodError pending */
}

/** Calls a void method with signature sig, and the arguments that follow, on the player kept under id. */
static void call_void(JNIEnv *env, jlong id, const char *name, const char *sig, ...) {
    jobject player = find_player(env, id);
    if (player == NULL) {
        return;
    }
    jmethodID m = method_of(env, player, name, sig);
    if (m != NULL) {
        va_list args;
        va_start(args, sig);
        (*env)->CallVoidMethodV(env, player, m, args);
        va_end(args);
    }
    (*env)->DeleteLocalRef(env, player);
}

/** Calls a no-argument int method on the player kept under id; -1 for an unknown id. */
static jint call_int(JNIEnv *env, jlong id, const char *name) {
    jint r = -1;
    jobject player = find_player(env, id);
    if (player == NULL) {
        return r;
    }
    jmethodID m = method_of(env, player, name, "()I");
    if (m != NULL) {
        r = (*env)->CallIntMethod(env, player, m);
    }
    (*env)->DeleteLocalRef(env, player);
    return r;
}

/** Calls a no-argument long method on the player kept under id; -1 for an unknown id. */
static jlong call_long(JNIEnv *env, jlong id, const char *name) {
    jlong r = -1;
    jobject player = find_player(env, id);
    if (player == NULL) {
        return r;
    }
    jmethodID m = method_of(env, player, name, "()J");
    if (m != NULL) {
        r = (*env)->CallLongMethod(env, player, m);
    }
    (*env)->DeleteLocalRef(env, player);
    return r;
}

/** Returns a new local reference to getInstance() of the named singleton class, or NULL. */
static jobject instance_of(JNIEnv *env, const char *className, const char *getInstanceSig) {
    jclass cls = (*env)->FindClass(env, className);
    if (cls == NULL) {
        return NULL; /* NoClassDefFoundError pending */
    }
    jobject instance = NULL;
    jmethodID getInstance = (*env)->GetStaticMethodID(env, cls, "getInstance", getInstanceSig);
    if (getInstance != NULL) {
        instance = (*env)->CallStaticObjectMethod(env, cls, getInstance);
    }
    (*env)->DeleteLocalRef(env, cls);
    return instance;
}

/** Hands an event to NativeTestForPlayerManager's private onVideoEvent or onExceptionEvent. */
static void dispatch_event(JNIEnv *env, const char *name, jint type, jint what, jint arg, jstring msg) {
    jobject instance = instance_of(env, NATIVE_TEST_CLASS, "()L" NATIVE_TEST_CLASS ";");
    if (instance == NULL) {
        return;
    }
    jmethodID m = method_of(env, instance, name, "(IIILjava/lang/String;)V");
    if (m != NULL) {
        (*env)->CallVoidMethod(env, instance, m, type, what, arg, msg);
    }
    (*env)->DeleteLocalRef(env, instance);
}

/* ---- NativeInterface ---- */

JNIEXPORT void JNICALL
Java_com_welritor_vr_playermanager_jni_NativeInterface_nativeInitEnv(JNIEnv *env, jobject thiz, jobject playerManager) {
    if (player_manager != NULL) {
        (*env)->DeleteGlobalRef(env, player_manager);
        player_manager = NULL;
    }
    if (playerManager != NULL) {
        player_manager = (*env)->NewGlobalRef(env, playerManager);
    }
    fprintf(stderr, "svr_plugin_player: nativeInitEnv\n");
}

JNIEXPORT void JNICALL
Java_com_welritor_vr_playermanager_jni_NativeInterface_nativeReleaseEnv(JNIEnv *env, jobject thiz) {
    if (player_manager != NULL) {
        (*env)->DeleteGlobalRef(env, player_manager);
        player_manager = NULL;
    }
    fprintf(stderr, "svr_plugin_player: nativeReleaseEnv\n");
}

JNIEXPORT void JNICALL
Java_com_welritor_vr_playermanager_jni_NativeInterface_nativeOnPlayerEvent(JNIEnv *env, jobject thiz,
        jint type, jint what, jint arg, jstring msg) {
    dispatch_event(env, "onVideoEvent", type, what, arg, msg);
}

JNIEXPORT void JNICALL
Java_com_welritor_vr_playermanager_jni_NativeInterface_nativeOnExceptionEvent(JNIEnv *env, jobject thiz,
        jint type, jint what, jint arg, jstring msg) {
    dispatch_event(env, "onExceptionEvent", type, what, arg, msg);
}

/** Reads the music stream's current volume through a live player (-1 with none) and hands it on. */
JNIEXPORT void JNICALL
Java_com_welritor_vr_playermanager_jni_NativeInterface_nativeOnVolumeChanged(JNIEnv *env, jobject thiz) {
    jint volume = -1;
    jobject player = NULL;
    pthread_mutex_lock(&players_lock);
    if (players != NULL) {
        player = (*env)->NewLocalRef(env, players->player);
    }
    pthread_mutex_unlock(&players_lock);
    if (player != NULL) {
        jmethodID m = method_of(env, player, "getCurrentVolume", "()I");
        if (m == NULL) {
            (*env)->DeleteLocalRef(env, player);
            return;
        }
        volume = (*env)->CallIntMethod(env, player, m);
        (*env)->DeleteLocalRef(env, player);
        if ((*env)->ExceptionCheck(env)) {
            return;
        }
    }

    jobject instance = instance_of(env, NATIVE_TEST_CLASS, "()L" NATIVE_TEST_CLASS ";");
    if (instance == NULL) {
        return;
    }
    jmethodID m = method_of(env, instance, "onVolumeChangedEvent", "(I)V");
    if (m != NULL) {
        (*env)->CallVoidMethod(env, instance, m, volume);
    }
    (*env)->DeleteLocalRef(env, instance);
}

/* ---- NativeTestForPlayerManager ---- */

JNIEXPORT void JNICALL
Java_com_welritor_vr_playermanager_jni_NativeTestForPlayerManager_initEnvironment(JNIEnv *env, jobject thiz,
        jobject application) {
    jobject instance = instance_of(env, NATIVE_INTERFACE_CLASS, "()L" NATIVE_INTERFACE_CLASS ";");
    if (instance == NULL) {
        return;
    }
    jmethodID m = method_of(env, instance, "init", "(Landroid/app/Application;)V");
    if (m != NULL) {
        (*env)->CallVoidMethod(env, instance, m, application);
    }
    (*env)->DeleteLocalRef(env, instance);
}

JNIEXPORT void JNICALL
Java_com_welritor_vr_playermanager_jni_NativeTestForPlayerManager_releaseEnvironment(JNIEnv *env, jobject thiz) {
    jobject instance = instance_of(env, NATIVE_INTERFACE_CLASS, "()L" NATIVE_INTERFACE_CLASS ";");
    if (instance == NULL) {
        return;
    }
    jmethodID m = method_of(env, instance, "release", "()V");
    if (m != NULL) {
        (*env)->CallVoidMethod(env, instance, m);
    }
    (*env)->DeleteLocalRef(env, instance);
}

JNIEXPORT jlong JNICALL
Java_com_welritor_vr_playermanager_jni_NativeTestForPlayerManager_createVideoPlayer(JNIEnv *env, jobject thiz) {
    if (player_manager == NULL) {
        fprintf(stderr, "svr_plugin_player: createVideoPlayer before initEnvironment\n");
        return -1;
    }
    jmethodID create = method_of(env, player_manager, "createVideoPlayer",
            "()Lcom/welritor/vr/playermanager/Player;");
    if (create == NULL) {
        return -1;
    }
    jobject player = (*env)->CallObjectMethod(env, player_manager, create);
    if (player == NULL) {
        return -1; /* an exception may be pending */
    }
    jmethodID getId = method_of(env, player, "getId", "()I");
    if (getId == NULL) {
        (*env)->DeleteLocalRef(env, player);
        return -1;
    }
    jlong id = (*env)->CallIntMethod(env, player, getId);

    struct player_entry *e = malloc(sizeof(*e));
    if (e == NULL) {
        (*env)->DeleteLocalRef(env, player);
        return -1;
    }
    e->id = id;
    e->player = (*env)->NewGlobalRef(env, player);
    pthread_mutex_lock(&players_lock);
    e->next = players;
    players = e;
    pthread_mutex_unlock(&players_lock);
    (*env)->DeleteLocalRef(env, player);
    fprintf(stderr, "svr_plugin_player: createVideoPlayer id=%lld\n", (long long) id);
    return id;
}

/** Returns path as a malloc'd JSON string value, with '"', '\\' and control characters escaped. */
static char *json_quote(const char *path) {
    char *quoted = malloc(strlen(path) * 6 + 3);
    if (quoted == NULL) {
        return NULL;
    }
    char *q = quoted;
    *q++ = '"';
    for (const unsigned char *p = (const unsigned char *) path; *p != '\0'; p++) {
        if (*p == '"' || *p == '\\') {
            *q++ = '\\';
            *q++ = (char) *p;
        } else if (*p < 0x20) {
            q += sprintf(q, "\\u%04x", *p);
        } else {
            *q++ = (char) *p;
        }
    }
    *q++ = '"';
    *q = '\0';
    return quoted;
}

/** Sets the player's source to the JSON {"uri": path, "path": path}; returns the id, or -1 when refused. */
JNIEXPORT jlong JNICALL
Java_com_welritor_vr_playermanager_jni_NativeTestForPlayerManager_initVideoPlayer(JNIEnv *env, jobject thiz,
        jlong playerId, jstring videoPath) {
    jobject player = find_player(env, playerId);
    if (player == NULL) {
        return -1;
    }
    char *quoted = NULL;
    if (videoPath != NULL) {
        const char *path = (*env)->GetStringUTFChars(env, videoPath, NULL);
        if (path == NULL) {
            (*env)->DeleteLocalRef(env, player);
            return -1; /* OutOfMemoryError pending */
        }
        quoted = json_quote(path);
        (*env)->ReleaseStringUTFChars(env, videoPath, path);
    }
    const char *value = quoted != NULL ? quoted : "null";
    char *json = malloc(2 * strlen(value) + 32);
    jstring info = NULL;
    if (json != NULL) {
        sprintf(json, "{\"uri\": %s, \"path\": %s}", value, value);
        info = (*env)->NewStringUTF(env, json);
        free(json);
    }
    free(quoted);

    jlong r = -1;
    jmethodID m = method_of(env, player, "setDataSource", "(Ljava/lang/String;)Z");
    if (info != NULL && m != NULL && (*env)->CallBooleanMethod(env, player, m, info)) {
        r = playerId;
    }
    if (info != NULL) {
        (*env)->DeleteLocalRef(env, info);
    }
    (*env)->DeleteLocalRef(env, player);
    return r;
}

JNIEXPORT void JNICALL
Java_com_welritor_vr_playermanager_jni_NativeTestForPlayerManager_playVideo(JNIEnv *env, jobject thiz, jlong playerId) {
    call_void(env, playerId, "play", "()V");
}

JNIEXPORT void JNICALL
Java_com_welritor_vr_playermanager_jni_NativeTestForPlayerManager_pauseVideo(JNIEnv *env, jobject thiz, jlong playerId) {
    call_void(env, playerId, "pause", "()V");
}

JNIEXPORT void JNICALL
Java_com_welritor_vr_playermanager_jni_NativeTestForPlayerManager_stopVideo(JNIEnv *env, jobject thiz, jlong playerId) {
    call_void(env, playerId, "stop", "()V");
}

JNIEXPORT void JNICALL
Java_com_welritor_vr_playermanager_jni_NativeTestForPlayerManager_resetPlayer(JNIEnv *env, jobject thiz, jlong playerId) {
    call_void(env, playerId, "reset", "()V");
}

/** Forgets the id and hands the player to PlayerManager.destroyVideoPlayer. */
JNIEXPORT void JNICALL
Java_com_welritor_vr_playermanager_jni_NativeTestForPlayerManager_destroyVideoPlayer(JNIEnv *env, jobject thiz,
        jlong playerId) {
    struct player_entry *found = NULL;
    pthread_mutex_lock(&players_lock);
    for (struct player_entry **pe = &players; *pe != NULL; pe = &(*pe)->next) {
        if ((*pe)->id == playerId) {
            found = *pe;
            *pe = found->next;
            break;
        }
    }
    pthread_mutex_unlock(&players_lock);
    if (found == NULL) {
        fprintf(stderr, "svr_plugin_player: unknown player id %lld\n", (long long) playerId);
        return;
    }
    if (player_manager != NULL) {
        jmethodID destroy = method_of(env, player_manager, "destroyVideoPlayer",
                "(Lcom/welritor/vr/playermanager/Player;)V");
        if (destroy != NULL) {
            (*env)->CallVoidMethod(env, player_manager, destroy, found->player);
        }
    }
    (*env)->DeleteGlobalRef(env, found->player);
    free(found);
}

JNIEXPORT jlong JNICALL
Java_com_welritor_vr_playermanager_jni_NativeTestForPlayerManager_getDuration(JNIEnv *env, jobject thiz, jlong playerId) {
    return call_long(env, playerId, "getTotalTime");
}

JNIEXPORT jlong JNICALL
Java_com_welritor_vr_playermanager_jni_NativeTestForPlayerManager_getCurrentPosition(JNIEnv *env, jobject thiz,
        jlong playerId) {
    return call_long(env, playerId, "getCurrentTime");
}

JNIEXPORT void JNICALL
Java_com_welritor_vr_playermanager_jni_NativeTestForPlayerManager_setCurrentPosition(JNIEnv *env, jobject thiz,
        jlong playerId, jlong msec) {
    call_void(env, playerId, "seekTo", "(J)V", msec);
}

JNIEXPORT void JNICALL
Java_com_welritor_vr_playermanager_jni_NativeTestForPlayerManager_setLoop(JNIEnv *env, jobject thiz,
        jlong playerId, jboolean isLoop) {
    call_void(env, playerId, "setLoop", "(Z)V", isLoop);
}

JNIEXPORT jint JNICALL
Java_com_welritor_vr_playermanager_jni_NativeTestForPlayerManager_getWidth(JNIEnv *env, jobject thiz, jlong playerId) {
    return call_int(env, playerId, "getVideoWidth");
}

JNIEXPORT jint JNICALL
Java_com_welritor_vr_playermanager_jni_NativeTestForPlayerManager_getHeight(JNIEnv *env, jobject thiz, jlong playerId) {
    return call_int(env, playerId, "getVideoHeight");
}

JNIEXPORT jint JNICALL
Java_com_welritor_vr_playermanager_jni_NativeTestForPlayerManager_getPlayerState(JNIEnv *env, jobject thiz,
        jlong playerId) {
    return call_int(env, playerId, "getPlayStateToInt");
}

JNIEXPORT jint JNICALL
Java_com_welritor_vr_playermanager_jni_NativeTestForPlayerManager_getVideoPlayerEventBase(JNIEnv *env, jobject thiz,
        jlong playerId) {
    return call_int(env, playerId, "getEventBase");
}

JNIEXPORT jstring JNICALL
Java_com_welritor_vr_playermanager_jni_NativeTestForPlayerManager_transfer(JNIEnv *env, jobject thiz,
        jlong playerId, jint what, jint arg1, jstring json) {
    jobject player = find_player(env, playerId);
    if (player == NULL) {
        return NULL;
    }
    jstring r = NULL;
    jmethodID m = method_of(env, player, "transfer", "(IILjava/lang/String;)Ljava/lang/String;");
    if (m != NULL) {
        r = (jstring) (*env)->CallObjectMethod(env, player, m, what, arg1, json);
    }
    (*env)->DeleteLocalRef(env, player);
    return r;
}

JNIEXPORT void JNICALL
Java_com_welritor_vr_playermanager_jni_NativeTestForPlayerManager_setSubtitleSource(JNIEnv *env, jobject thiz,
        jlong playerId, jstring path) {
    call_void(env, playerId, "setSubtitleSource", "(Ljava/lang/String;)V", path);
}

JNIEXPORT jint JNICALL
Java_com_welritor_vr_playermanager_jni_NativeTestForPlayerManager_getCurrentVolume(JNIEnv *env, jobject thiz,
        jlong playerId) {
    return call_int(env, playerId, "getCurrentVolume");
}

JNIEXPORT jint JNICALL
Java_com_welritor_vr_playermanager_jni_NativeTestForPlayerManager_getMaxVolume(JNIEnv *env, jobject thiz,
        jlong playerId) {
    return call_int(env, playerId, "getMaxVolume");
}

JNIEXPORT void JNICALL
Java_com_welritor_vr_playermanager_jni_NativeTestForPlayerManager_setCurrentVolume(JNIEnv *env, jobject thiz,
        jlong playerId, jint volume) {
    call_void(env, playerId, "setCurrentVolume", "(I)V", volume);
}

/** The player has one matrix, so index is not used. */
JNIEXPORT jfloatArray JNICALL
Java_com_welritor_vr_playermanager_jni_NativeTestForPlayerManager_getVideoMatrix(JNIEnv *env, jobject thiz,
        jlong playerId, jint index) {
    jobject player = find_player(env, playerId);
    if (player == NULL) {
        return NULL;
    }
    jfloatArray r = NULL;
    jmethodID m = method_of(env, player, "getVideoMatrix", "()[F");
    if (m != NULL) {
        r = (jfloatArray) (*env)->CallObjectMethod(env, player, m);
    }
    (*env)->DeleteLocalRef(env, player);
    return r;
}

JNIEXPORT jint JNICALL
Java_com_welritor_vr_playermanager_jni_NativeTestForPlayerManager_getStereoMode(JNIEnv *env, jobject thiz,
        jlong playerId) {
    return call_int(env, playerId, "getStereoMode");
}

JNIEXPORT jint JNICALL
Java_com_welritor_vr_playermanager_jni_NativeTestForPlayerManager_getExternalSurfaceTextureId(JNIEnv *env,
        jobject thiz, jlong playerId) {
    return call_int(env, playerId, "getExternalSurfaceTextureId");
}

/**
 * The render thread's frame for player key: initTexture() while the player has no texture (the
 * first time, and again after a reset), updateTexImage() after.
 */
JNIEXPORT void JNICALL
Java_com_welritor_vr_playermanager_jni_NativeTestForPlayerManager_onRenderEvent(JNIEnv *env, jobject thiz, jint key) {
    jobject player = find_player(env, key);
    if (player == NULL) {
        return;
    }
    jmethodID getTextureId = method_of(env, player, "getExternalSurfaceTextureId", "()I");
    if (getTextureId == NULL) {
        (*env)->DeleteLocalRef(env, player);
        return;
    }
    if ((*env)->CallIntMethod(env, player, getTextureId) == -1) {
        jmethodID m = method_of(env, player, "initTexture", "()I");
        if (m != NULL) {
            jint texture = (*env)->CallIntMethod(env, player, m);
            fprintf(stderr, "svr_plugin_player: player %d texture %d\n", (int) key, (int) texture);
        }
    } else {
        jmethodID m = method_of(env, player, "updateTexImage", "()V");
        if (m != NULL) {
            (*env)->CallVoidMethod(env, player, m);
        }
    }
    (*env)->DeleteLocalRef(env, player);
}

JNIEXPORT void JNICALL
Java_com_welritor_vr_playermanager_jni_NativeTestForPlayerManager_clearCache(JNIEnv *env, jobject thiz) {
    if (player_manager == NULL) {
        fprintf(stderr, "svr_plugin_player: clearCache before initEnvironment\n");
        return;
    }
    jmethodID m = method_of(env, player_manager, "clearCache", "()V");
    if (m != NULL) {
        (*env)->CallVoidMethod(env, player_manager, m);
    }
}
