/*
 * Serves as the app's launch activity. onCreate detects the device family from ro.build.product,
 * and on VR9-family devices it builds the MSAA mode and starts ATW. It also registers a receiver
 * for the home and recenter broadcasts, reads splash.cfg, asks for any missing dangerous
 * permissions and can start the loading animation. onResume turns the device and VR mode on, and
 * onPause turns them off again. Key events and broadcasts set the JniUtiles flags that other code
 * polls. Some steps run before super.onCreate, and the permission fields are read only after it,
 * because the superclass fills them.
 */
package com.welritor.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.welritor.sdk.tools.SystemPropertyUtils;
import com.welritor.xrapp.XrApp;
import com.sswt.permission.PermissionHandler;
import com.sswt.permission.Permissions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class MainActivity extends SvrUnityPlayerActivity {


    /**
     * True for the "neptune-y2" and "PX_VR9" products. isPONE is true only for "PX_VR9".
     */
    private boolean isVR9 = false;
    private boolean isPONE  = false;
    private PackageManager mPackageManager;
    /**
     * Counts onResume calls, but only on VR9-family devices. With the splash path active, a count
     * of 0 makes the first resume skip enabling the device.
     */
    private int runcount;
    private boolean UseSvrSplash =false;
    /**
     * Holds bit flags: MODE_NORMAL ORed with exactly one MSAA bit. The field is static, so
     * onCreate resets it before adding the MSAA bit.
     */
    public static int VR9_mode=VRAPI.MODE_NORMAL;
    private  static final String SVRSPLASH_PREFIX = "DISABLE_SVR_SPLASH=";
    private static final String SVRCONTROLLERSERVICE_V1 = "com.welritor.vr.controllerservice";

    private static final String SVRCONTROLLERSERVICE_V2 = "com.welritor.vr.server";

    private static final String ACTION_RECENTER = "com.welritor.action.RECENTER";
    private static final String SPLASH_PREFIX = "UNITY_USE_SPLASH=";
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A close-system-dialogs broadcast counts as a home press. It also sets
            // service.bootanim.exit to 1, the property that ShowLoading sets to 0.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                Log.d(TAG, "HOME button click");
                JniUtiles.homeclicked = true;
                SystemPropertyUtils.set("service.bootanim.exit","1");
            } else if (action.equals(ACTION_RECENTER)) {
                Log.d(TAG, "HOME button recenter");
                JniUtiles.recenteed = true;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        XrApp.createInstance(this);
        mPackageManager = getPackageManager();
        // Needs mPackageManager from the line above. The flag becomes true when the v1 controller
        // service package is absent.
        JniUtiles.svrControllerv2 = !checkAppExist(SVRCONTROLLERSERVICE_V1);

        String product = SystemPropertyUtils.get("ro.build.product", "");
        isPONE = product.equals("PX_VR9");
        isVR9  = product.equals("neptune-y2")||isPONE;
        Log.d(TAG,"product:"+product);

        // The superclass onCreate fills needRequestPermission and unGrantedRuntimePermissions, and
        // the code below reads both.
        super.onCreate(savedInstanceState);

        if (isVR9) {
            JniUtiles.volumeUtils=new VolumeUtils(this);
            // Maps 0, 2, 4 and 8 to an MSAA flag, and any other value falls back to 4X. For
            // example, "2" gives 1 | 512 = 513, and "16" gives 1 | 1024 = 1025.
            String antiAliasing = SystemPropertyUtils.get("persist.welritor.antiAliasing", "4");
            VR9_mode=VRAPI.MODE_NORMAL;
            if (antiAliasing.equals("0"))
                VR9_mode |= VRAPI.MSAA_OFF;
            else if (antiAliasing.equals("2"))
                VR9_mode |= VRAPI.MSAA_2X;
            else if (antiAliasing.equals("4"))
                VR9_mode |= VRAPI.MSAA_4X;
            else if (antiAliasing.equals("8"))
                VR9_mode |= VRAPI.MSAA_8X;
            else
                VR9_mode |= VRAPI.MSAA_4X;

            // initAtw also stores this activity and adds the VR listener to the secure settings.
            // The boolean it returns is not checked here.
            VRAPI.initAtw(this,VR9_mode);
            Log.d(TAG,"initAtw:,"+VR9_mode);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction(ACTION_RECENTER);

        // A sender must hold the permission named "system" for its broadcast to reach this
        // receiver. onDestroy unregisters the receiver.
        registerReceiver(mBroadcastReceiver, intentFilter, "system", null);
        UseSvrSplash = ReadConfig();

        Log.d(TAG,"isPONE "+isPONE+",needRequestPermission "+needRequestPermission+", UseSvrSplash "+ UseSvrSplash+",svrControllerv2"+JniUtiles.SvrControllerV2());

        // Asks for the dangerous permissions the superclass found ungranted, with the option to
        // open a new task.
        if(needRequestPermission){
            Permissions.Options options  = new Permissions.Options();
            options.setCreateNewTask(true);
            Permissions.check(this, unGrantedRuntimePermissions.toArray(new String[0]), null, options,
                    new PermissionHandler() {

                        @Override
                        public void onGranted() {
                            Log.d(TAG,"permissions granted");
                        }

                        @Override
                        public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                            super.onDenied(context, deniedPermissions);
                            Log.d(TAG,"permissions denied");
                        }
                    });
        }


        // The loading animation starts only on non-PX_VR9 devices, with no permission request
        // pending and with the splash enabled by splash.cfg.
        if(!isPONE && !needRequestPermission && UseSvrSplash)
        {
            ShowLoading();
        }
     }

    /**
     * Works like JniUtiles.checkAppExist but uses mPackageManager, so it must be called only after
     * onCreate has set that field.
     */
    public boolean checkAppExist(String packageName){

        if(TextUtils.isEmpty(packageName)){
            return false;
        }

        try {

            mPackageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

    }

    /**
     * Reads the first two lines of the splash.cfg asset. It returns true only when neither
     * UNITY_USE_SPLASH nor DISABLE_SVR_SPLASH is "1". For example, "UNITY_USE_SPLASH=0" then
     * "DISABLE_SVR_SPLASH=0" gives true, and "UNITY_USE_SPLASH=1" gives false. A missing file
     * throws IOException and gives false. A missing second line reads as null and counts as not
     * disabled.
     */
    private boolean ReadConfig()
    {
        InputStream is = null;
        BufferedReader reader = null;
        String config = null;
        String svrsplash = null;

        try {
            is = getAssets().open("splash.cfg");
            if (is != null) {
                reader = new BufferedReader(new InputStreamReader(is));
                 config = reader.readLine();
                 svrsplash= reader.readLine();
                Log.d(TAG,"config = "+config+",svrsplash = "+svrsplash);
                boolean unity_use_splash = false;
                boolean disable_svr_splash = false;
                // The length check rejects a line that holds only the prefix. Only a value of
                // exactly "1" counts, so "10" gives false.
                if(!TextUtils.isEmpty(config) && config.startsWith(SPLASH_PREFIX) && config.length() > SPLASH_PREFIX.length()){
                    unity_use_splash = config.substring(SPLASH_PREFIX.length()).equals("1");
                }
                if(!TextUtils.isEmpty(svrsplash) && svrsplash.startsWith(SVRSPLASH_PREFIX) && svrsplash.length() > SVRSPLASH_PREFIX.length()){
                    disable_svr_splash = svrsplash.substring(SVRSPLASH_PREFIX.length()).equals("1");
                }
                return !unity_use_splash && !disable_svr_splash;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            // Closing the reader also closes the asset stream it wraps.
            if (reader != null){
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    private void ShowLoading(){
        // Sets exit to 0 and then asks init, through ctl.start, to start the loadinganim service.
        // The receiver later sets exit back to 1 on a home press.
        SystemPropertyUtils.set("service.bootanim.exit","0");
        SystemPropertyUtils.set("ctl.start","loadinganim");
        SystemPropertyUtils.set("sdk.loading","0");
    }
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG,"onResume");

        if (isVR9)
        {
            // On the splash path, the first resume (runcount 0) leaves the device and VR mode off.
            // Every later resume turns them on.
            if(!isPONE && UseSvrSplash){//set vr mode when resume
                if(runcount>0) {
                    JniUtiles.nativeEnableDevice();
                    VRAPI.setVrMode(this, true);
                }
            }else {
                JniUtiles.nativeEnableDevice();
                VRAPI.setVrMode(this, true);
            }

            runcount++;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG,"onDestroy");
        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * DPAD_CENTER and ENTER both act as a click. The event always goes on to the superclass, so
     * its default handling still runs.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int key = event.getKeyCode();
        switch (key) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                JniUtiles.ClickStatue = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                JniUtiles.VolumeUpKeyDown = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                JniUtiles.VolumeDownKeyDown = true;
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Releasing the click key clears ClickStatue. The volume keys set separate key-up flags, which
     * are consumed apart from the key-down flags.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        int key = event.getKeyCode();
        switch (key) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                JniUtiles.ClickStatue = false;
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                JniUtiles.VolumeUpKeyUp = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                JniUtiles.VolumeDownKeyUp = true;
                break;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

	private static final String TAG = "SSNWTSDK";
	
    @Override
    protected void onPause() {
	    Log.d(TAG,"onPause"+ SystemPropertyUtils.get("service.bootanim.exit","0"));
        // When the superclass onPause ends the process, the lines after this call do not run.
        super.onPause();
        if (isVR9) {
            // Reverses what onResume turns on.
            JniUtiles.nativeDisableDevice();
            VRAPI.setVrMode(this, false);
        }
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.e(TAG, "内存不足");
    }
}
