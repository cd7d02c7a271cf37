/*
 * Shuts down or reboots the device by reaching hidden platform classes through reflection.
 * powerOption first asks the activity manager to close the "globalactions" system dialog, then
 * gets the power service binder from ServiceManager, wraps it with IPowerManager.Stub.asInterface
 * and invokes shutdown or reboot. Failures in either step are logged and swallowed, so callers get
 * no sign that the action did not happen.
 */
package com.welritor.vr.common;

import android.content.Context;
import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * {@link PowerManager} provides functions to shutdown and reboot.
 */
public class PowerManager {
    private static final String TAG = PowerManager.class.getSimpleName();

    private static void closeSystemDialog() {
        // close the system dialogs through reflection
        try {
            Class<?> activityManagerNative = Class.forName("android.app.ActivityManagerNative");
            // getDefault is static, so invoke ignores the object passed as receiver.
            Object am = activityManagerNative.getDeclaredMethod("getDefault").invoke(activityManagerNative);
            Class<?> iActMag = Class.forName("android.app.IActivityManager");
            Method closeSystemDialogs = iActMag.getMethod("closeSystemDialogs", String.class);
            closeSystemDialogs.invoke(am, "globalactions");
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Makes the device to shutdown or reboot.
     * @param flag whether the action make the device to powerOff.
     */
    public static void powerOption(boolean flag) {
        // Runs first, and its failure does not stop the power call below.
        closeSystemDialog();
        try {
            //Call Power Manager
            Class<?> serviceManager = Class.forName("android.os.ServiceManager");
            Method getService = serviceManager.getMethod("getService", String.class);
            Object obj = getService.invoke(null, Context.POWER_SERVICE);
            Class<?> iPowerManager = Class.forName("android.os.IPowerManager$Stub");
            Method asInterface = iPowerManager.getMethod("asInterface", IBinder.class);
            Object powerManager = asInterface.invoke(null, obj);

            if (flag) {
                //shutdown
                Method shutdown = powerManager.getClass().getMethod("shutdown", boolean.class, String.class, boolean.class);
                shutdown.invoke(powerManager, false, "", false);
            } else {
                //reboot
                Method reboot = powerManager.getClass().getMethod("reboot", boolean.class, String.class, boolean.class);
                reboot.invoke(powerManager, false, "", false);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
    }
}
