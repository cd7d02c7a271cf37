package com.welritor.vr.androidmanager;

import android.app.Application;
import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

public class WakeLockUtils {
    private static final String TAG = "WakeLockUtils";

    /**
     * <p>A partial wake lock keeps the CPU running, if it is not already running.
     * The wake lock has no effect on other aspects of the system, so the screen
     * is not forced on by this wake lock.</p>
     */
    public final static int PARTIAL_WAKE_LOCK = PowerManager.PARTIAL_WAKE_LOCK;

    /**
     * These values equal PowerManager's own flags, so they can be passed straight to newWakeLock.
     */
    public final static int SCREEN_DIM_WAKE_LOCK = PowerManager.SCREEN_DIM_WAKE_LOCK;

    public final static int SCREEN_BRIGHT_WAKE_LOCK = PowerManager.SCREEN_BRIGHT_WAKE_LOCK;

    public final static int FULL_WAKE_LOCK = PowerManager.FULL_WAKE_LOCK;

    /**
     * Bit flags that are ORed with one lock level, as acquireKeepScreenOnLock does.
     */
    public final static int ACQUIRE_CAUSES_WAKEUP = PowerManager.ACQUIRE_CAUSES_WAKEUP;

    public final static int ON_AFTER_RELEASE = PowerManager.ON_AFTER_RELEASE;

    private Application mApp;
    private PowerManager mPowerManager;


    public WakeLockUtils(Application application) {
        mApp = application;
        mPowerManager = (PowerManager)
        application.getSystemService(Context.POWER_SERVICE);
    }


    /**
     * Builds a new lock on every call, so the caller must keep the returned object and pass that
     * same object to release().
     */
    public PowerManager.WakeLock acquire(int wakeLockType, String tag) {
        Log.d(TAG, "acquire WakeLock");
        PowerManager.WakeLock wakeLock = mPowerManager.newWakeLock(wakeLockType, tag);
        // Not reference counted, so one release() frees the lock however often it was acquired.
        wakeLock.setReferenceCounted(false);
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
            Log.d(TAG, "acquire WakeLock ok");
        }
        return wakeLock;
    }

    public PowerManager.WakeLock acquireKeepScreenOnLock(String tag) {
        // 0x0000000a | 0x10000000 = 0x1000000a: a bright-screen lock that also turns the screen on
        // when acquired.
        return acquire(SCREEN_BRIGHT_WAKE_LOCK | ACQUIRE_CAUSES_WAKEUP, tag);
    }


    /**
     * Null and already-released locks are ignored.
     */
    public void release(PowerManager.WakeLock wakeLock) {
        Log.d(TAG, "release WakeLock");
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            Log.d(TAG, "release WakeLock ok");
        }
    }


}
