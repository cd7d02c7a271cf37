/*
 * Exposes app launching, recent-app lists, app queries, and memory and process control as commands
 * sent through the SvrManager singleton. Each command is keyed by a C code, with numbers and flags
 * passed as strings. Methods that return lists unwrap a SvrParcel: JSON strings from an
 * SvrStringArray are parsed one by one into JAppInfo, while SvrParcelArray contents are returned
 * as they are. Only _getIcon uses the local PackageManager taken from the constructor's Context,
 * applying it to the ResolveInfo list that getResolveInfo fetches.
 */
package com.welritor.vr.androidmanager.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.welritor.vr.androidmanager.UnityListener;
import com.welritor.vr.androidmanager.UnityListenerDelegate;
import com.welritor.vr.svrapi.C;
import com.welritor.vr.svrapi.SvrByteArray;
import com.welritor.vr.svrapi.SvrManager;
import com.welritor.vr.svrapi.SvrParcel;
import com.welritor.vr.svrapi.SvrParcelArray;
import com.welritor.vr.svrapi.SvrStringArray;

import java.util.ArrayList;
import java.util.List;

public class AppUtils {
    private Context context;
    /**
     * Taken once from the context in the constructor and read only by _getIcon.
     */
    private PackageManager packageManager;

    public AppUtils(Context context) {
        this.context = context;
        this.packageManager = context.getPackageManager();
    }

    public interface AppListener {
        void onAppCountChanged(int count);
    }


    /**
     * Each app-count callback reaches listener.onAppCountChanged through AppListenerDelegate,
     * which parses the count from the first argument.
     */
    public void setListener(AppListener listener) {
        SvrManager.getInstance().setCallback(C.SET_APP_LISTENER, new AppListenerDelegate(listener));
    }


    /**
     * 启动应用程序
     *
     * @param pkg - 包名
     */
    public void startApp(String pkg) {
        SvrManager.getInstance().doCommandWithParams(C.START_APP, pkg);
    }

    /**
     * 启动应用程序
     *
     * @param pkg - 包名
     * @param cls - 应用程序类
     */
    public void startApp(String pkg, String cls) {
        SvrManager.getInstance().doCommandWithParams(C.START_APP_2, pkg, cls);
    }

    /**
     * 启动应用程序，并带上启动参数
     */
    public void startApp(String pkg, String cls, String extra, boolean isUnity) {
        // isUnity is sent as the string "true" or "false", after pkg, cls and extra, under
        // C.START_APP_4.
        SvrManager.getInstance().doCommandWithParams(C.START_APP_4, pkg, cls, extra, String.valueOf(isUnity));
    }

    /**
     * 启动空间
     *
     * @param pkg        - 包名
     * @param cls        - 应用程序类
     * @param param      - 参数
     * @param userId     - 用户Id
     * @param vectorId   - 互动组Id
     * @param mapAreaIds - 地图ID
     */
    public void startApp(String pkg, String cls, String param, String userId, String vectorId, String mapAreaIds) {
        // The six strings are passed in exactly this order under C.START_APP_3, so callers must
        // keep the order of the arguments.
        SvrManager.getInstance().doCommandWithParams(C.START_APP_3, pkg, cls, param, userId, vectorId, mapAreaIds);
    }

    public String getFirstLauncherActivity(String pkg) {
        return SvrManager.getInstance().doStringCommandWithParams(C.GET_FIRST_LAUNCHER_ACTIVITY, pkg);
    }

    /**
     * 获取应用程序版本代码
     */
    public int getVersionCode(String pkg) {
        return SvrManager.getInstance().doIntCommandWithParams(C.GET_VERSION_CODE, pkg);
    }

    /**
     * 打开游览器
     *
     * @param url
     */
    public void openBrowser(String url) {
        SvrManager.getInstance().doCommandWithParams(C.OPEN_BROWSER, url);
    }

    /**
     * 打开游览器
     *
     * @param url
     * @param pkg - 包名
     */
    public void openBrowser(String url, String pkg) {
        SvrManager.getInstance().doCommandWithParams(C.OPEN_BROWSER_2, url, pkg);
    }

    /**
     * 获取最近使用的程序
     */
    public String getRecentApp(int count) {
        // Returns the reply unparsed; getRecentApp2 and getRecentApp3 return parsed JAppInfo lists
        // instead.
        return SvrManager.getInstance().doStringCommandWithParams(C.GET_RECENT_APP, String.valueOf(count));
    }

    public List<JAppInfo> getRecentApp2(int count) {
        // The count is sent as its decimal string, so 5 becomes "5". The parcel value is cast to
        // SvrStringArray, and each element is parsed as JSON into a JAppInfo, keeping the order.
        SvrParcel cmdObj = SvrManager.getInstance().doParcelCommandWithParams(C.GET_RECENT_APP_2, String.valueOf(count));
        SvrStringArray array = (SvrStringArray) cmdObj.getValue();
        ArrayList<JAppInfo> appInfos = new ArrayList<>();
        for (String value : array.getValue()) {
            appInfos.add(JAppInfo.parseFromJson(value));
        }
        return appInfos;
    }

    public List<JAppInfo> getRecentApp3(int count) {
        // Parses exactly as getRecentApp2 does and differs only in the C.GET_RECENT_APP_3 command
        // code.
        SvrParcel cmdObj = SvrManager.getInstance().doParcelCommandWithParams(C.GET_RECENT_APP_3, String.valueOf(count));
        SvrStringArray array = (SvrStringArray) cmdObj.getValue();
        ArrayList<JAppInfo> appInfos = new ArrayList<>();
        for (String value : array.getValue()) {
            appInfos.add(JAppInfo.parseFromJson(value));
        }
        return appInfos;
    }

    /**
     * 添加一个最近使用的APP
     *
     * @param pkg - 包名
     */
    public void addRecentApp(String pkg) {
        // Uses the string-returning call but discards its reply; removeRecentApp does the same.
        SvrManager.getInstance().doStringCommandWithParams(C.ADD_RECENT_APP, pkg);
    }

    /**
     * 删除一个最近使用的APP
     *
     * @param pkg - 包名
     */
    public void removeRecentApp(String pkg) {
        SvrManager.getInstance().doStringCommandWithParams(C.REMOVE_RECENT_APP, pkg);
    }

    /**
     * 重置最近使用应用列表.
     */
    public void initRecentApp() {
        SvrManager.getInstance().doCommand(C.INIT_RECENT_APP);
    }

    public void updateUsageApp() {
        SvrManager.getInstance().doCommand(C.UPDATE_USAGE_APP);
    }

    /**
     * 获取启动了Home命令的应用程序名.
     */
    public String getLauncherPackageName() {
        return SvrManager.getInstance().doStringCommand(C.GET_LAUNCHER_PACKAGE_NAME);
    }

    /**
     * 获取图标
     */
    public byte[] getIcon(String pkg, String activity) {
        SvrParcel parcel = SvrManager.getInstance().doParcelCommandWithParams(C.GET_ICON, pkg, activity);
        // A null parcel gives a null result; otherwise the bytes are unwrapped from the
        // SvrByteArray inside the parcel.
        if (null != parcel) {
            SvrByteArray byteArray = (SvrByteArray) parcel.getValue();
            return byteArray.getValue();
        }
        return null;
    }

    /**
     * 获取应用名称
     */
    public String getAppName(String pkg, String activity) {
        return SvrManager.getInstance().doStringCommandWithParams(C.APP_GET_APP_NAME, pkg, activity);
    }

    /**
     * 获取应用程序列表
     *
     * @param offset
     * @param count
     */
    public String getAppInfos(int offset, int count) {
        // offset and count are sent as decimal strings, so (20, 10) becomes "20" and "10", and the
        // reply string is returned unparsed.
        return SvrManager.getInstance().doStringCommandWithParams(C.GET_APP_INFO, String.valueOf(offset), String.valueOf(count));
    }

    public ArrayList<JAppInfo> getAppInfos2(int offset, int count) {
        // Pages like getAppInfos, but the reply is parsed element by element into JAppInfo
        // objects.
        SvrParcel cmdObj = SvrManager.getInstance().doParcelCommandWithParams(C.GET_APP_INFO_2, String.valueOf(offset), String.valueOf(count));
        SvrStringArray array = (SvrStringArray) cmdObj.getValue();
        ArrayList<JAppInfo> appInfos = new ArrayList<>();
        for (String value : array.getValue()) {
            appInfos.add(JAppInfo.parseFromJson(value));
        }
        return appInfos;
    }

    public void scanApps() {
        SvrManager.getInstance().doCommand(C.SCAN_APP);
    }

    public void cleanMemory() {
        SvrManager.getInstance().doCommand(C.CLEAR_MEMORY);
    }

    public List<ResolveInfo> getResolveInfo(String pkg) {
        // The list inside the parcel's SvrParcelArray is returned as is; _getIcon searches it by
        // activity name.
        return ((SvrParcelArray) SvrManager.getInstance().doParcelCommandWithParams(C.GET_RESOLVE_INFO, pkg).getValue()).getValue();
    }

    public boolean checkAppExist(String pkg) {
        return SvrManager.getInstance().doBooleanCommandWithParams(C.CHECK_APP_EXIST, pkg);
    }

    public boolean isSystemApp(String pkg) {
        return SvrManager.getInstance().doBooleanCommandWithParams(C.IS_SYSTEM_APP, pkg);
    }

    public JAppInfo.AppType getAppType(PackageInfo pkg) {
        // The PackageInfo is wrapped with SvrParcel.wrap, and the int reply goes through
        // AppType.fromInt, which returns null for any int that is not an ordinal.
        return JAppInfo.AppType.fromInt(SvrManager.getInstance().doIntCommandWithParcelParams(C.GET_APP_TYPE, SvrParcel.wrap(pkg)));
    }

    public void setAppCountListener(String target, String method) {
        SvrManager.getInstance().setCallback(C.SET_APP_COUNT_LISTENER, new UnityListenerDelegate(new UnityListener(target, method)));
    }

    public int getAppCount() {
        return SvrManager.getInstance().doIntCommand(C.GET_APP_COUNT);
    }

    public Drawable _getIcon(String pkg, String activity) {
        // Activities come from the service, but icons are loaded locally. The method returns null
        // when no entry's activityInfo.name equals activity, and activity must be non-null because
        // equals is called on it.
        List<ResolveInfo> infos = this.getResolveInfo(pkg);
        // 遍历所有Activity，查找指定的Activity
        for (ResolveInfo resolveInfo : infos) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            if (activity.equals(activityInfo.name)) {
                return resolveInfo.loadIcon(this.packageManager);
            }
        }
        return null;
    }

    public void cleanMemory(int size) {
        // Sends the same C.CLEAR_MEMORY code as cleanMemory(), this time with size as a decimal
        // string.
        SvrManager.getInstance().doCommandWithParams(C.CLEAR_MEMORY, String.valueOf(size));
    }

    public int getTaskSize() {
        return SvrManager.getInstance().doIntCommand(C.MEMORY_GET_TASK_SIZE);
    }

    public void killProcess(String pkg) {
        SvrManager.getInstance().doCommandWithParams(C.MEMORY_KILL_PROCESS, pkg);
    }

    @SuppressWarnings("unchecked")
    public ArrayList<ComponentName> getRunningPackages() {
        // The suppression covers returning the array's value as ArrayList<ComponentName> without
        // checking its elements.
        return ((SvrParcelArray) SvrManager.getInstance().doParcelCommandWithParams(C.MEMORY_GET_RUNNING_PACKAGES).getValue()).getValue();
    }
}
