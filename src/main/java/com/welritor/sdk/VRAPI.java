/*
 * Provides static VR helpers. initAtw stores the activity, adds the app's VR listener to the
 * secure settings and runs the native ATW init with the flags it is given. setVrMode turns system
 * VR mode on or off for an activity. setVrThread reads a native thread id and, after a delay on a
 * new thread, asks the system to give that thread VR priority. atwEnabled is a plain flag: initAtw
 * sets it when init succeeds, and setAtwEnable can change it.
 */
package com.welritor.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.service.vr.VrListenerService;
import android.util.Log;

import java.lang.reflect.Method;

public class VRAPI {
    /**
     * Because this constant is true, setVrThread always goes on to the async step.
     */
    static final boolean OPT_ON = true;
    /**
     * Passed as the group argument to setThreadCpusetGroup on the path for releases before N_MR1.
     */
    static final int VR_DEOMON = 6;
    static final String LISTENER_NAME = "com.welritor.sdk.VrListener";
    public static final int MSAA_OFF = 0;
    /**
     * The MSAA flags take bits 9 to 11 and are ORed with MODE_NORMAL in bit 0. MSAA_OFF adds no
     * bit.
     */
    public static final int MSAA_2X = 1 << 9;
    public static final int MSAA_4X = 1 << 10;
    public static final int MSAA_8X = 1 << 11;
    public static final int MODE_NORMAL = 1;
    /**
     * initAtw sets this before it calls enableVrSetting, which reads it.
     */
    private static Activity gActivity;
    /**
     * A value of -1 means no tid has been read yet, and setVrThreadAsync then returns at once.
     */
    private static int threadTid = -1;
    final static String TAG = "VRAPI";

    private static boolean atwEnabled=true;


    public static boolean initAtw(Activity activity, int atwflags) {
        boolean ret;

        gActivity = activity;
        enableVrSetting();
        // A non-zero result returns false and leaves atwEnabled unchanged.
        int r = JniUtiles.nativeAtwInit(atwflags);
        if (r == 0) {
            ret = true;
            atwEnabled = true;
        } else
            ret = false;

        return ret;
    }

    public static void setAtwEnable(boolean b){
        atwEnabled=b;
    }

    public static boolean isAtwEnabled(){
        return atwEnabled;
    }

    /**
     * Does nothing below API 24. The listener is com.welritor.sdk.VrListener in the caller's package.
     * setVrModeEnabled throws NameNotFoundException if that component is not a usable VR listener.
     */
    public static void setVrMode(Activity activity, boolean on) {
        Log.d(TAG, "setVrMode:" + on);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ComponentName componentName = new ComponentName(activity.getPackageName(), LISTENER_NAME);
                // This result is only logged. setVrModeEnabled is called either way.
                boolean packageEnabled = VrListenerService.isVrModePackageEnabled(activity, componentName);
                if (packageEnabled)
                    Log.d(TAG, "isVrModePackageEnabled:" + packageEnabled);
                activity.setVrModeEnabled(on, componentName);
                Log.d(TAG, "setVrMode success:" + on);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "setVrMode fail!");
            e.printStackTrace();
        }
    }

    /**
     * Appends this app's listener to the colon-separated enabled_vr_listeners secure setting
     * unless its short form is already present; an unset setting gets this listener alone. Any
     * exception is logged and ignored.
     */
    private static void enableVrSetting() {
        try {
            ComponentName componentName = new ComponentName(gActivity.getPackageName(), LISTENER_NAME);
            String flattenListener = Settings.Secure.getString(gActivity.getContentResolver(), "enabled_vr_listeners");
            if (flattenListener == null) {
                Settings.Secure.putString(gActivity.getContentResolver(), "enabled_vr_listeners", componentName.flattenToString());
            } else if (!flattenListener.contains(componentName.flattenToShortString())) {
                Settings.Secure.putString(gActivity.getContentResolver(), "enabled_vr_listeners", flattenListener + ":" + componentName.flattenToString());
            }
        } catch (Exception ignore) {
            Log.d(TAG, "enableVrSetting fail!" );
            ignore.printStackTrace();
        }
    }

    private static void setVrThreadAsync() {
        if(threadTid == -1) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits one second on a new thread so the caller is not blocked. An
                    // interrupted sleep moves straight on.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // From API 25 the public ActivityManager.setVrThread is used. Older releases call
                // Process.setThreadCpusetGroup by reflection, and any failure is logged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    ActivityManager.setVrThread(threadTid);
                    Log.d(TAG, "setVrThread " + threadTid);
                } else {
                    try {
                        Method meth = android.os.Process.class.getMethod("setThreadCpusetGroup", int.class, int.class);
                        if (meth != null) {
                            meth.invoke(null, threadTid, VR_DEOMON);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "setVrThread error");
                    }
                }
            }
        }).start();
    }

    public static void setVrThread() {
        // The tid is stored in the static field, which the async thread reads only after its
        // sleep. A second call inside that second changes which tid is applied.
        int tid = JniUtiles.nativeGetTid();
        threadTid = tid;
        Log.d(TAG, "setVrThread:" + tid);
        if (!OPT_ON)
            return;
        setVrThreadAsync();
    }

    /**
     * Only writes a log line.
     */
    public static void Test() {
        Log.d(TAG, "Test");
    }
}
