/*
 * Helpers for the Unity side that act through the current Unity activity. They send a disconnect
 * command to a controller service, open the home screen, check whether one package is installed,
 * and read the display refresh rate. mContent is captured when an instance is created, so an
 * instance made while UnityPlayer.currentActivity is null keeps null. Except for ReturenToHome,
 * which reads the current activity afresh, every method uses that captured value.
 */
package com.welritor.sdk.tools;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.util.List;

public class HandleTools {
    public Activity mContent= UnityPlayer.currentActivity;
    private ComponentName mHandleServiceName=new ComponentName("com.welritor.vr.controllerservice","com.welritor.vr.controllerservice.service.ControllerService");
    public void DisConnect(){
        Log.d("SSNWTSDK","sendHandle:1");
        Intent serviceIntent = new Intent();
        // The integer extra "action" with value 1 is the only command sent here, and setComponent
        // makes the intent explicit for the named service.
        serviceIntent.putExtra("action", 1);
        serviceIntent.setComponent(mHandleServiceName);
        mContent.startService(serviceIntent);
    }
    public void ReturenToHome(){
        Log.d("SSNWTSDK","ReturenToHome");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    private static String NOLO_HOME_PACKAGE = "com.nolovr.nolohome.core";
    /**
     * Scans every installed package and compares names case-insensitively, returning true at the
     * first match and false when none matches.
     */
    private boolean isAvilible(Context context, String packageName){
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName.equalsIgnoreCase(packageName))
                return true;
        }
        return false;
    }

    public boolean IsNoloInstalled(){

        return isAvilible(mContent, NOLO_HOME_PACKAGE);
    }

    public int getDisplayRefreshNsec(){
        WindowManager wm = (WindowManager)mContent.getSystemService(Context.WINDOW_SERVICE);
        double fps = wm.getDefaultDisplay().getRefreshRate();
        Log.d("SSNWTSDK", "refresh rate is " + fps);
        // The refresh rate is in frames per second, and the cast truncates it, so a 59.94 Hz
        // display returns 59.
        return (int)fps;
    }
}
