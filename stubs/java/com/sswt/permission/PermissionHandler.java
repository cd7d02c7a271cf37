/*
 * Stand-in for the permission helper's PermissionHandler: not the real library, a small working
 * replacement so the SDK's code can run here. Receives the outcome of Permissions.check.
 */
package com.sswt.permission;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public abstract class PermissionHandler {

    private static final String TAG = "Permissions";

    /**
     * Called when every permission asked for is granted.
     */
    public abstract void onGranted();

    /**
     * Called with the permissions that are not granted. By default it only logs them.
     */
    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
        Log.d(TAG, "denied " + deniedPermissions);
    }
}
