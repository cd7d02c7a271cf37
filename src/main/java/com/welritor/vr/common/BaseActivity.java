package com.welritor.vr.common;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.welritor.sdk.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * {@link BaseActivity} is a base activity which provides some common interfaces
 * such as passing key events, shutdown, reboot and cleaning cache.
 */
public class BaseActivity extends MainActivity {

    protected final String TAG = "launcherActivity";

    protected ComponentName mLastName;

    private ComponentName mHandleServiceName;

    private static final String ACTION_REQUEST_SHUTDOWN = "android.intent.action.ACTION_REQUEST_SHUTDOWN";
    private static final String EXTRA_KEY_CONFIRM = "android.intent.extra.KEY_CONFIRM";
    private static final String DIR_PATH = Environment.getExternalStorageDirectory().getPath()
            + "/Controller/Runtime/";
    private static final String CFG_PATH = Environment.getExternalStorageDirectory().getPath()
            + "/Controller/Runtime/CtrlMacAddr.txt";

    private LinkedBlockingQueue<Integer> mKeyCode = new LinkedBlockingQueue<>();

    /**
     * {@link SvrActionType} is the action type which used as return value in GetAction().
     */
    public static enum SvrActionType {
        None,
        OpenWiFi,
        Home,
        ShutDown
    }
    protected int WelComeAction;
    private boolean mGetKeyFlage = false;

    /**
     * Set the value of flag for key events passing.
     * @param is Whether need set the flag of passing key events.
     */
    public void setmGetKeyFlage(boolean is) {
        if (!is) mKeyCode.clear();
        mGetKeyFlage = is;
    }

    /**
     * {@link NewIntentInferface} is the interface for new intent callbacks.
     */
    public static interface NewIntentInferface  {
        void OnNewIntent(int newValue);
    }

    protected NewIntentInferface mNewIntentInferface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WelComeAction = getIntent().getIntExtra("action", SvrActionType.Home.ordinal());
        Log.d(TAG, "onCreate action:" + WelComeAction);
        super.onCreate(savedInstanceState);

        try {
            getPackageManager().getApplicationInfo("com.welritor.vr.controllerservice",
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            mHandleServiceName = new ComponentName("com.welritor.vr.controllerservice",
                    "com.welritor.vr.controllerservice.service.ControllerService");
        } catch (PackageManager.NameNotFoundException e) {
            mHandleServiceName = new ComponentName("com.welritor.vr.server",
                    "com.welritor.vr.controllerservice.service.ControllerService");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WelComeAction = intent.getIntExtra("action", SvrActionType.Home.ordinal());
        Log.d(TAG, "onNewIntent action:" + WelComeAction);
        if (mNewIntentInferface != null) {
            mNewIntentInferface.OnNewIntent(WelComeAction);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mGetKeyFlage && keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            mKeyCode.add(keyCode);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void SetNewIntentInferface(NewIntentInferface inf) {
        mNewIntentInferface = inf;
    }

    /**
     * Takes the next stored key code.
     * @return The next stored key code, or -1 if there is none.
     */
    public int GetKeyEvent() {
        if (mKeyCode.size() > 0) {
            return mKeyCode.poll();
        }
        return -1;
    }

    /**
     * Obtains the action the activity was started with and resets it to 0.
     * @return The action the activity was started with.
     */
    public int GetAction() {
        int value = WelComeAction;
        Log.d(TAG, "GetAction:" + WelComeAction);
        WelComeAction = 0;
        return value;
    }

    /**
     * Start the shutdown procedure.
     */
    public void ShutDown() {
        Log.d(TAG, "shutdown");
        Intent intent = new Intent(ACTION_REQUEST_SHUTDOWN);
        intent.putExtra(EXTRA_KEY_CONFIRM, false);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Start the reboot procedure.
     */
    public void Reboot() {
        Log.d(TAG, "Reboot");
        Intent intent = new Intent(Intent.ACTION_REBOOT);
        intent.putExtra(EXTRA_KEY_CONFIRM, false);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Sends an action to the controller service.
     * @param value The action to send to the controller service.
     */
    public void sendHandle(int value) {
        Log.d(TAG, "sendHandle:" + value);
        Intent intent = new Intent();
        intent.putExtra("action", value);
        intent.setComponent(mHandleServiceName);
        startService(intent);
    }

    /**
     * Checks whether the controller is paired.
     * @return Returns true if the controller is paired, else return false.
     */
    public boolean HandlePairied() {
        String addr = ReadInitFile();
        if(TextUtils.isEmpty(addr)) {
            return false;
        }
        if(addr.toLowerCase().equals("ff:ff:ff:ff:ff:ff")) {
            return false;
        }
        return true;
    }

    // Reads the first line of the controller MAC address config file.
    private String ReadInitFile() {
        File pathFile = new File(DIR_PATH);
        if (!pathFile.exists()) {
            return null;
        }

        File cfgFile = new File(CFG_PATH);
        if (!cfgFile.exists()) {
            return null;
        }

        String stringLine = null;
        try (FileInputStream inputStream = new FileInputStream(cfgFile)) {
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            BufferedReader reader = new BufferedReader(inputStreamReader);
            stringLine = reader.readLine();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringLine;
    }

    private boolean mIsCleaning = false;

    /**
     * Kills the background processes of all applications except vros.
     */
    public void CleanCache() {
        Log.d(TAG, "CleanCache");
        if (mIsCleaning) return;
        mIsCleaning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ActivityManager mAm = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> list = mAm.getRunningAppProcesses();
                if (null != list) {
                    for (ActivityManager.RunningAppProcessInfo process : list) {
                        String packageName = process.processName;
                        // force quit applications from background except vros.
                        if (packageName.equals("com.welritor.vros"))
                            continue;
                        mAm.killBackgroundProcesses(packageName);
                    }
                }
                Log.d(TAG, "CleanCache complished");
                mIsCleaning = false;
            }
        }).start();
    }

    /**
     * Starts the last application which was started before launcher app.
     * @return Returns true if the last application was started, else return false.
     */
    public boolean StartLastApp() {
        Log.d(TAG, "StartLastApp:" + mLastName);

        if (mLastName != null) {
            Intent intent = new Intent();
            intent.setComponent(mLastName);
            startActivity(intent);

            WelComeAction = SvrActionType.Home.ordinal();
            mLastName = null;
            return true;
        }
        return false;
    }

    /**
     * Clear the saved value of the last application started.
     */
    public void CleanTop() {
        mLastName = null;
    }
}
