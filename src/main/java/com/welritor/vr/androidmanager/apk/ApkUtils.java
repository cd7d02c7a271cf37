/*
 * Wraps APK and XAPK package operations as commands sent through the SvrManager singleton. Each
 * method passes its path, URL or package name as the only string parameter under its own C code.
 * Name queries return the string reply, while install and uninstall return nothing. The two
 * setters register callbacks under separate C codes, one decoded for a Java ApkListener and one
 * forwarded to a Unity target and method.
 */
package com.welritor.vr.androidmanager.apk;

import com.welritor.vr.androidmanager.UnityListener;
import com.welritor.vr.androidmanager.UnityListenerDelegate;
import com.welritor.vr.androidmanager.app.JAppInfo;
import com.welritor.vr.svrapi.C;
import com.welritor.vr.svrapi.SvrManager;

public class ApkUtils {
    public interface ApkListener {

        /**
         * 软件安装卸载回调接口
         */
        void onPackageEvent(int state, String msg, JAppInfo appInfo);
    }

    public ApkUtils() {
    }

    public void setListener(ApkListener listener) {
        // A new ApkListenerDelegate is built on each call; it parses state, message and JAppInfo
        // out of every callback's arguments.
        SvrManager.getInstance().setCallback(C.SET_APK_LISTENER, new ApkListenerDelegate(listener));
    }

    public String getPackageName(String apkPath) {
        return SvrManager.getInstance().doStringCommandWithParams(C.GET_PACKAGE_NAME, apkPath);
    }

    public String getPackageNameFromXAPK(String apkPath) {
        return SvrManager.getInstance().doStringCommandWithParams(C.GET_PACKAGE_NAME_FROM_XAPK, apkPath);
    }

    public String getAppName(String apkPath) {
        return SvrManager.getInstance().doStringCommandWithParams(C.GET_APP_NAME, apkPath);
    }

    public String getAppNameFromXAPK(String apkPath) {
        return SvrManager.getInstance().doStringCommandWithParams(C.GET_APP_NAME_FROM_XAPK, apkPath);
    }

    public void installApk(String apkPath) {
        SvrManager.getInstance().doCommandWithParams(C.INSTALL_APK, apkPath);
    }

    public void installXApk(String apkPath) {
        SvrManager.getInstance().doCommandWithParams(C.INSTALL_XAPK, apkPath);
    }

    public void installApkByRemote(String apkUrl) {
        // Sends a URL rather than a local file path, under C.INSTALL_APK2 instead of
        // C.INSTALL_APK.
        SvrManager.getInstance().doCommandWithParams(C.INSTALL_APK2, apkUrl);
    }

    public void uninstallApk(String pkg) {
        SvrManager.getInstance().doCommandWithParams(C.UNINSTALL_APK, pkg);
    }

    public void setPackageListener(String target, String method) {
        // Target and method are held in a UnityListener, so this path bypasses ApkListenerDelegate
        // and its parsing.
        SvrManager.getInstance().setCallback(C.SET_PACKAGE_LISTENER, new UnityListenerDelegate(new UnityListener(target, method)));
    }
}
