/*
 * Describes one app as a data object that converts to and from JSON through Utils, with public
 * fields that start at non-null defaults. Equality uses packageName, and also className only when
 * both sides have one, and a JAppInfo can also equal a bare package-name String. DESC and ASC
 * order instances by lastTimeUsed, newest first and oldest first. AppType turns an ordinal int
 * back into its constant.
 */
package com.welritor.vr.androidmanager.app;

import android.text.TextUtils;

import com.welritor.vr.common.Utils;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class JAppInfo {
    /**
     * Sorting with this puts larger lastTimeUsed first, for example 300, 200, 100; equal times
     * compare as 0, so a stable sort keeps their order.
     */
    public static Comparator DESC = new Comparator<JAppInfo>() {
        @Override
        public int compare(JAppInfo lhs, JAppInfo rhs) {
            if (lhs.lastTimeUsed > rhs.lastTimeUsed) {
                return -1;
            } else if (lhs.lastTimeUsed == rhs.lastTimeUsed) {
                return 0;
            } else {
                return 1;
            }
        }
    };
    /**
     * Mirrors DESC, giving 100, 200, 300 for the same times.
     */
    public static Comparator ASC = new Comparator<JAppInfo>() {
        @Override
        public int compare(JAppInfo lhs, JAppInfo rhs) {
            if (lhs.lastTimeUsed > rhs.lastTimeUsed) {
                return 1;
            } else if (lhs.lastTimeUsed == rhs.lastTimeUsed) {
                return 0;
            } else {
                return -1;
            }
        }
    };
    public String packageName = "";
    public long lastTimeUsed = 0L;
    public String appName = "", className = "", version = "";
    /**
     * storageSize starts at -1 rather than 0, and appType starts at Normal's ordinal, which is 1.
     */
    public int versionCode = 0, storageSize = -1, appType = AppType.Normal.ordinal();
    public int launchCount = 0;      // 启动次数
    public long installTime = 0L;

    public JAppInfo(String pkg) {
        packageName = pkg;
    }

    public JAppInfo(String pkg, String cls) {
        this.packageName = pkg;
        this.className = cls;
    }

    public static JAppInfo parseFromJson(String jsonStr) {
        // Delegates to Utils.jsonToObject, while toJsonStr goes the other way through
        // Utils.objectToJson.
        return Utils.jsonToObject(jsonStr, JAppInfo.class);
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getStorageSize() {
        return storageSize;
    }

    public void setStorageSize(int storageSize) {
        this.storageSize = storageSize;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public long getLastTimeUsed() {
        return lastTimeUsed;
    }

    public void setLastTimeUsed(long lastTimeUsed) {
        this.lastTimeUsed = lastTimeUsed;
    }

    public int getLaunchCount() {
        return launchCount;
    }

    public void setLaunchCount(int launchCount) {
        this.launchCount = launchCount;
    }

    public long getInstallTime() {
        return installTime;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    @Override
    public String toString() {
        // Colon-joined fields, for example an app named Demo in package demo.pkg with class Main,
        // type 1, 3 launches and time 500 gives "Demo:demo.pkg:Main:1:3:500".
        return appName + ":" + packageName + ":" + className + ":" + appType + ":" + launchCount + ":" + lastTimeUsed;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof JAppInfo) {
            JAppInfo info = (JAppInfo) o;
            // An instance with an empty or null packageName equals no JAppInfo, not even itself.
            if (TextUtils.isEmpty(packageName)) {
                return false;
            }
            // className counts only when both sides have one, so ("p","A") equals ("p","") but not
            // ("p","B").
            if (TextUtils.isEmpty(className) || TextUtils.isEmpty(info.className)) {
                return packageName.equals(info.packageName);
            } else {
                return packageName.equals(info.packageName) && className.equals(info.className);
            }
        } else if (o instanceof String) {
            // Compares packageName with the string directly, so an info whose packageName is "p"
            // equals "p".
            return packageName.equals(o);
        } else {
            return false;
        }
    }

    /**
     * Rests on packageName alone, as equals does when either side lacks a className.
     */
    @Override
    public int hashCode() {
        return packageName != null ? packageName.hashCode() : 0;
    }

    public enum AppType {
        System,
        Normal,
        Vive,
        Svr,
        Service;

        /**
         * Filled once in the static block, keyed by each constant's ordinal, so fromInt(2) gives
         * Vive and fromInt(9) gives null.
         */
        private static Map<Integer, AppType> map = new HashMap<>();

        static {
            for (AppType appType : AppType.values()) {
                map.put(appType.ordinal(), appType);
            }
        }

        public static AppType fromInt(int i) {
            return map.get(i);
        }
    }

    /**
     * 把自身转成JSON字符串
     */
    public String toJsonStr() {
        return Utils.objectToJson(this);
    }
}
