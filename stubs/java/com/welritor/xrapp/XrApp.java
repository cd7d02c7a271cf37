/*
 * Stand-in for the XR runtime's XrApp: not the real runtime, a plain replacement so the SDK's
 * code can run here. It keeps one instance, made for the activity last handed in.
 */
package com.welritor.xrapp;

import android.app.Activity;
import android.util.Log;

public class XrApp {

    private static final String TAG = "XrApp";

    private static XrApp sInstance;

    private final Activity mActivity;

    private XrApp(Activity activity) {
        mActivity = activity;
    }

    /**
     * Returns the kept instance when it was made for this activity, else makes and keeps a new one.
     */
    public static synchronized XrApp createInstance(Activity activity) {
        if (sInstance == null || sInstance.mActivity != activity) {
            Log.d(TAG, "createInstance " + activity);
            sInstance = new XrApp(activity);
        }
        return sInstance;
    }
}
