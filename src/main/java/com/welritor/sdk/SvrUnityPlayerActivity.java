/*
 * Serves as the base activity over the Unity player. onCreate records whether the device is an
 * HMD, based on a platform property. It also collects the requested dangerous permissions that are
 * not granted, for subclasses to request. onPause exits the process on HMD devices when
 * exitOnPause is set and no permission request is pending. Unity can change exitOnPause once,
 * through UnityOnPaused.
 */
package com.welritor.sdk;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.welritor.sdk.tools.SystemPropertyUtils;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;

public class SvrUnityPlayerActivity extends UnityPlayerActivity {

    private static final String PLATFORM = "persist.sys.mtp.name";
    private static final String TAG = "SvrUnityPlayerActivity";

    Handler handler;
    HandlerThread thread;

    /**
     * Starts true, so onPause exits the process unless UnityOnPaused(false) arrives first or the
     * package is com.welritor.display.
     */
    private boolean exitOnPause = true;

    /**
     * Set after the first effective UnityOnPaused call, so any later call does nothing.
     */
    private boolean haveSet = false;

    private PowerManager mPowerManager;
    /**
     * True when at least one requested dangerous permission is not granted. The list below holds
     * those permission names.
     */
    protected boolean needRequestPermission;
    protected ArrayList<String> unGrantedRuntimePermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        mPowerManager = (PowerManager)getSystemService(POWER_SERVICE);
        unGrantedRuntimePermissions = new ArrayList<>();
        // Counts the device as an HMD when the persist.sys.mtp.name property is non-empty.
        isHMDDevice = !TextUtils.isEmpty(SystemPropertyUtils.get(PLATFORM,""));
        needRequestPermission = hasUnauthorizedPermissions(unGrantedRuntimePermissions);

        if(getPackageName().equals("com.welritor.display")){
            exitOnPause = false;
        }

    }

    private boolean isHMDDevice = false;

     /**
      * Adds each requested, ungranted permission whose protection level has the dangerous bit, and
      * returns whether it added any. Below API 23 it returns false. It also returns false when the
      * activity or application metadata sets unityplayer.SkipPermissionsDialog. A permission whose
      * info cannot be found is skipped. A failed package lookup returns the result gathered so
      * far.
      */
     public boolean 	hasUnauthorizedPermissions(ArrayList<String> unauthorized_permissions)
        {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false; // API 23 Android 6.0
            boolean	has_unauthorized_permissions = false;
            try {
                PackageManager pm = this.getPackageManager();
                ActivityInfo ai = pm.getActivityInfo(this.getComponentName(), PackageManager.GET_META_DATA);
                ApplicationInfo appi = pm.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);

                if((ai != null && this.isSkipPermissionDialog(ai)) || (appi != null && this.isSkipPermissionDialog(appi))){
                    return has_unauthorized_permissions;
                }

                String requestedPermissions[] = pm.getPackageInfo(this.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;

                if (requestedPermissions != null) {
                    for(String permission : requestedPermissions) {
                        if(PackageManager.PERMISSION_GRANTED != this.checkSelfPermission(permission)) {
                            try {
                                PermissionInfo pi = pm.getPermissionInfo(permission, PackageManager.GET_META_DATA);
                                if((pi.protectionLevel & PermissionInfo.PROTECTION_DANGEROUS) != 0) {
                                    has_unauthorized_permissions = true;
                                    unauthorized_permissions.add(permission);
                                }
                            } catch(PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
            } catch(PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return has_unauthorized_permissions;
        }

        /**
         * Any exception here, including null metaData, gives false.
         */
        private   boolean   isSkipPermissionDialog(PackageItemInfo appInfo){
            boolean result = false;
            try {
                Log.d(TAG,"isSkipPermissionDialog "+appInfo.metaData.getBoolean("unityplayer.SkipPermissionsDialog"));
                result = appInfo.metaData.getBoolean("unityplayer.SkipPermissionsDialog");
            } catch (Exception e) {
            }
            return result;
        }



        @Override
        protected void onPause() {

            Log.d(TAG,"onPause start "+exitOnPause);
            // System.exit(0) runs before super.onPause, so nothing after it runs. While
            // permissions are still pending, the process stays alive on pause.
            if(exitOnPause)
            {
                Log.w(TAG,"finish");
                if(isHMDDevice){
                    if(!needRequestPermission){
                        System.exit(0);
                    }
                }
            }
            super.onPause();
            Log.d(TAG,"onPause end");
        }
    /**
     * Only the first call takes effect. For example, UnityOnPaused(false) followed by
     * UnityOnPaused(true) leaves exitOnPause false.
     */
    public void UnityOnPaused(boolean paused) {
        if(haveSet) return;
        Log.d(TAG,"UnityOnPaused "+paused);
        // For com.welritor.display the call is ignored and haveSet stays false.
        if(getPackageName().equals("com.welritor.display"))
            return;
        this.exitOnPause = paused;
        this.haveSet = true;
    }
}
