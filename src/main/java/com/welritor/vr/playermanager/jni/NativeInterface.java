/*
 * Bridges the svr_plugin_player native library and the shared PlayerManager. Loading the class
 * loads the library, and the lazily created singleton hands PlayerManager to native code in init;
 * release tears down both sides. The public native methods let Java code push player, exception
 * and volume events into the native side.
 */
package com.welritor.vr.playermanager.jni;

import android.app.Application;

import com.welritor.vr.common.L;
import com.welritor.vr.playermanager.PlayerManager;
import com.unity3d.player.UnityPlayer;

public class NativeInterface {
    private static NativeInterface instance;
    private PlayerManager playerManager;
    private Application application;

    static {
        L.d("NativeInterface", "System.loadLibrary svr_plugin_player");
        System.loadLibrary("svr_plugin_player");
    }

    private NativeInterface() {
        L.d("NativeInterface", "create NativeInterface");
        this.playerManager = PlayerManager.getInstance();
    }

    public static NativeInterface getInstance() {
        if (instance == null) {
            synchronized (NativeInterface.class) {
                if (instance == null) {
                    instance = new NativeInterface();
                }
            }
        }
        return instance;
    }

    public void init(Application application) {
        L.d("NativeInterface", "init NativeInterface");
        // A null argument falls back to the Application of UnityPlayer.currentActivity, so Unity
        // callers can pass null.
        if (application == null) {
            this.application = UnityPlayer.currentActivity.getApplication();
        } else {
            this.application = application;
        }

        if (null != this.application) {
            // Native code receives the PlayerManager reference before PlayerManager.init runs.
            nativeInitEnv(playerManager);
            playerManager.init(this.application);
        } else {
            // The exception is thrown and caught at once only to log a stack trace; init then
            // returns without touching native code or PlayerManager.
            try {
                throw new Exception("Application is null.");
            } catch (Exception e) {
                e.printStackTrace();
                L.e("NativeInterface", "init-Application is null.");
            }
        }
    }

    public void release() {
        // Native teardown runs first, then PlayerManager is released if present.
        nativeReleaseEnv();
        if (playerManager != null) {
            playerManager.release();
        }
    }

    private native void nativeInitEnv(PlayerManager playerManager);

    private native void nativeReleaseEnv();

    public native void nativeOnPlayerEvent(int playerId, int type, int arg, String msg);

    public native void nativeOnExceptionEvent(int playerId, int type, int arg, String msg);

    public native void nativeOnVolumeChanged();
}
