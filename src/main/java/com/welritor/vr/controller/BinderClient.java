/*
 * Wraps a native binder library, loaded once when the class initializes, behind a lazily created
 * singleton. init and release each send one fixed selector with no buffer and flip a flag, so
 * repeated calls do nothing. getData and setData pass the caller's selector and float buffer
 * straight to the native methods.
 */
package com.welritor.vr.controller;

import android.util.Log;

public class BinderClient {
    private static final String TAG = "SCon_BinderClient";

    private static BinderClient sBinderClient = null;
    /**
     * Guards init and release so each fixed selector is sent only on a change of state: a second
     * init without a release in between is skipped.
     */
    private boolean isInit = false;

    private BinderClient() {

    }

    public static BinderClient getInstance() {
        if (sBinderClient == null) {
            synchronized (BinderClient.class) {
                if (sBinderClient == null) {
                    sBinderClient = new BinderClient();
                }
            }
        }
        return sBinderClient;
    }

    static {
        String libName = "welritor_binder_jni";
        Log.d(TAG, "System.loadLibrary " + libName);
        System.loadLibrary(libName);
    }

    public void init() {
        if (!isInit) {
            isInit = true;
            Log.d(TAG, "prepare init");
            nativeGetData(1000, null);
            Log.d(TAG, "prepared init");
        }
    }

    public void release() {
        if (isInit) {
            isInit = false;
            Log.d(TAG, "prepare release");
            nativeGetData(1001, null);
            Log.d(TAG, "prepared release");
        }
    }

    public void getData(int handleness, float[] out) {
        nativeGetData(handleness, out);
    }

    public void setData(int handleness, float[] in) {
        nativeSetData(handleness, in);
    }

    private native void nativeGetData(int selector, float[] buffer);

    private native void nativeSetData(int selector, float[] buffer);
}
