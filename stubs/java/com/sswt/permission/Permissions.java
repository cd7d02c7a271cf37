/*
 * Stand-in for the permission helper's Permissions: not the real library, a small working
 * replacement so the SDK's code can run here. It asks the platform about each permission and
 * tells the handler; it shows no dialog and starts no activity.
 */
package com.sswt.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

public class Permissions {

    private static final String TAG = "Permissions";

    /**
     * Calls handler.onGranted() when the context holds every permission, else handler.onDenied
     * with those it does not hold. The rationale and options are kept by the real helper for its
     * dialog and are not used here.
     */
    public static void check(Context context, String[] permissions, String rationale, Options options,
                             PermissionHandler handler) {
        Log.d(TAG, "check " + Arrays.toString(permissions));
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            handler.onGranted();
        } else {
            handler.onDenied(context, denied);
        }
    }

    /**
     * Options of a request.
     */
    public static class Options {

        private boolean createNewTask;

        /**
         * Whether the request should start in a new task (for a context that is not an activity).
         */
        public Options setCreateNewTask(boolean createNewTask) {
            this.createNewTask = createNewTask;
            return this;
        }
    }
}
