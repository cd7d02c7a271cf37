package com.welritor.vr.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * {@link WELRITORActivity} provides callbacks about entering background, new intents,
 * activity results and broadcasts.
 */
public class WELRITORActivity extends BaseActivity {

    private static final String TAG = "VR_" + WELRITORActivity.class.getSimpleName();

    private static final String ACTION_CMD_PLAY = "com.welritor.control.server.play_command";
    private static final String ACTION_CMD_PAUSE = "com.welritor.control.server.pause_command";
    private static final String ACTION_CMD_STOP = "com.welritor.control.server.stop_command";
    private static final String ACTION_CMD_SEEKPS = "com.welritor.control.server.seekps_command";
    private static final String ACTION_CMD_SEEKPS_EXTRA_TIME = "time";
    private static final String ACTION_EXTENSION = "svr.intent.action_extension";

    private android.os.PowerManager mPowerManager;
    private OnDeviceHomeListener mListener;

    private String mNewIntentObjName;
    private String mNewIntentFunName;
    private String mBackgroundObjName;
    private String mBackgroundFunName;

    private OnNewIntentListener mNewIntentListener;
    private OnEnterBackgroundListener mEnterBackgroundListener;
    private OnActivityResultListener mOnActivityResultListener;
    private OnExtensionBroadcastReceiver mOnExtensionBroadcastReceiver;

    public void setOnDeviceHomeListener(OnDeviceHomeListener listener) {
        mListener = listener;
    }

    /**
     * Set the final purpose which use {@link com.unity3d.player.UnityPlayer#UnitySendMessage(String, String, String)}
     * to call unity method on new intent event.
     *
     * @param objName Name of unity object.
     * @param funName Name of unity method.
     */
    public void setOnNewIntentListener(String objName, String funName) {
        mNewIntentObjName = objName;
        mNewIntentFunName = funName;
    }

    /**
     * Set the final purpose which use {@link com.unity3d.player.UnityPlayer#UnitySendMessage(String, String, String)}
     * to call unity method on enter background.
     *
     * @param objName Name of unity object.
     * @param funName Name of unity method.
     */
    public void setEnterBackgroundListener(String objName, String funName) {
        mBackgroundObjName = objName;
        mBackgroundFunName = funName;
    }

    /**
     * Sets the listener for entering background event.
     *
     * @param listener The listener for entering background, or null to clear.
     */
    public void setEnterBackgroundListener(OnEnterBackgroundListener listener) {
        mEnterBackgroundListener = listener;
    }

    /**
     * Sets the listener for new intent event.
     *
     * @param listener The listener for new intent, or null to clear.
     */
    public void setNewIntentListener(OnNewIntentListener listener) {
        mNewIntentListener = listener;
    }

    /**
     * Sets the listener for entering onActivityResult event.
     *
     * @param listener The listener for onActivityResult, or null to clear.
     */
    public void setOnActivityResultListener(OnActivityResultListener listener) {
        mOnActivityResultListener = listener;
    }

    /**
     * Sets the receiver for entering broadcast receiver event.
     *
     * @param receiver The receiver for broadcast, or null to clear.
     */
    public void setOnExtensionBroadcastReceiver(OnExtensionBroadcastReceiver receiver) {
        mOnExtensionBroadcastReceiver = receiver;
    }

    public boolean isScreenOn() {
        return mPowerManager == null || mPowerManager.isScreenOn();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPowerManager = (android.os.PowerManager) getSystemService(Context.POWER_SERVICE);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(ACTION_EXTENSION);
        filter.addAction(ACTION_CMD_PLAY);
        filter.addAction(ACTION_CMD_PAUSE);
        filter.addAction(ACTION_CMD_STOP);
        filter.addAction(ACTION_CMD_SEEKPS);
        registerReceiver(mReceiver, filter);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "BroadcastReceiver " + intent.getAction()
                    + ", Receiver=" + mOnExtensionBroadcastReceiver);
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction()) && mListener != null) {
                mListener.onHomeClick();
            } else if (mOnExtensionBroadcastReceiver != null) {
                mOnExtensionBroadcastReceiver.onReceive(intent);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop isScreenOn=" + isScreenOn());
        if (isScreenOn()) {
            if (mBackgroundObjName != null && mBackgroundFunName != null) {
                UnityPlayer.UnitySendMessage(mBackgroundObjName, mBackgroundFunName, "EnterBackground");
            }

            if (mEnterBackgroundListener != null) {
                mEnterBackgroundListener.onEnterBackground();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mNewIntentObjName != null && mNewIntentFunName != null) {
            UnityPlayer.UnitySendMessage(mNewIntentObjName, mNewIntentFunName, "onNewIntent");
        }
        if (mNewIntentListener != null) {
            mNewIntentListener.onNewIntent();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mOnActivityResultListener != null) {
            mOnActivityResultListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * {@link OnDeviceHomeListener} is the listener for the home key.
     */
    public interface OnDeviceHomeListener {
        /**
         * Called when the system dialogs are closed, e.g. when the user clicks home.
         */
        public void onHomeClick();
    }

    /**
     * {@link OnEnterBackgroundListener} is the listener of entering background.
     */
    public interface OnEnterBackgroundListener {
        /**
         * Called when the activity stops while the screen is on.
         */
        public void onEnterBackground();
    }

    /**
     * {@link OnNewIntentListener} is the listener of new intent.
     */
    public interface OnNewIntentListener {
        /**
         * Called when new intent comes.
         */
        public void onNewIntent();
    }

    /**
     * {@link OnActivityResultListener} is the listener of activity result.
     */
    public interface OnActivityResultListener {
        /**
         * Called when a launched activity returns a result.
         * @param requestCode Bearing the identifier you supplied to startActivityForResult().
         * @param resultCode  The integer result code returned to the this activity by its child.
         * @param data        An Intent, which can return result data to the caller.
         */
        public void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * {@link OnExtensionBroadcastReceiver} is The listener for entering broadcast receiver event.
     */
    public interface OnExtensionBroadcastReceiver {
        /**
         * Called when a registered broadcast is received and not handled as a home click.
         * @param intent The broadcast in intent form.
         */
        public void onReceive(Intent intent);
    }
}
