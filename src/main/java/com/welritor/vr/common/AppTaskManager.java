package com.welritor.vr.common;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;

import com.welritor.vr.androidmanager.AndroidInterface;

import java.util.ArrayList;

/**
 * {@link AppTaskManager} is used to manage and control applications.
 */
public class AppTaskManager {

    private static final String TAG = "VR_" + AppTaskManager.class.getSimpleName();

    private static AppTaskManager mInstance = null;

    private AndroidInterface mAndroidInterface;

    public static AppTaskManager getInstance() {
        if (mInstance == null) {
            synchronized (AppTaskManager.class) {
                if (mInstance == null) {
                    mInstance = new AppTaskManager();
                }
            }
        }
        return mInstance;
    }

    private AppTaskManager() {
        mAndroidInterface = AndroidInterface.getInstance();
    }

    /**
     * Initialize the app utils if they are not initialized yet.
     * @param application The application used to init the app utils.
     */
    private void init(Application application) {
        if (mAndroidInterface.getAppUtils() == null) {
            mAndroidInterface.init(application);
        }
    }

    /**
     * Obtain the size of the task list.
     * @param ac The activity context.
     * @return The size of the task list.
     */
    public int getTaskSize(Activity ac) {
        init(ac.getApplication());
        return mAndroidInterface.getAppUtils().getTaskSize();
    }

    /**
     * Removed; only logs a message.
     * @param oper The activity context.
     * @return Always false.
     */
    public boolean startLastApp(Activity oper) {
        L.d(TAG, "startLastApp is removed.");
        return false;
    }

    /**
     * Removed; only logs a message.
     * @param oper The activity context.
     */
    public void restartApp(Activity oper) {
        L.d(TAG, "restartApp is removed.");
    }

    /**
     * Removed; only logs a message.
     * @param oper The activity context.
     */
    public void stopApp(Activity oper) {
        L.d(TAG, "stopApp is removed.");
    }

    /**
     * Removed; only logs a message.
     * @param ac The application context.
     * @return 0
     */
    public long getUnusedMemory(Application ac) {
        L.d(TAG, "getUnusedMemory is removed.");
        return 0;
    }

    /**
     * Removed; only logs a message.
     * @param ac The application context.
     * @return 0
     */
    public long getTotalMemory(Application ac) {
        L.d(TAG, "getTotalMemory is removed.");
        return 0;
    }

    /**
     * Obtain the running process.
     * @param application The application context.
     * @return The running process.
     */
    public ArrayList<ComponentName> getRunningProcess(Application application) {
        init(application);
        return mAndroidInterface.getAppUtils().getRunningPackages();
    }

    /**
     * Kills the given process.
     * @param application The application context.
     * @param packageName the name of process need to be killed.
     */
    public void killProcess(Application application, String packageName) {
        init(application);
        mAndroidInterface.getAppUtils().killProcess(packageName);
    }

    /**
     * Clear the applications in background.
     * @param application The application context.
     */
    public void clearMemory(Application application) {
        init(application);
        mAndroidInterface.getAppUtils().cleanMemory();
    }

    /**
     * Clear the applications in background.
     * @param application The application context.
     * @param what The value passed to the app utils' cleanMemory.
     */
    public void clearMemory(Application application, int what) {
        init(application);
        mAndroidInterface.getAppUtils().cleanMemory(what);
    }

}
