/*
 * Reports the music-stream volume to a VolumeListener and lets callers read and set that volume. A
 * broadcast receiver handles volume-change, wired-headset plug and Bluetooth headset connection
 * broadcasts, and each of them leads to the current STREAM_MUSIC level being read and passed on.
 * Only the two-argument constructor registers that receiver. With the one-argument constructor,
 * the listener hears only through a manual onVolumeChanged() call. The listener can be set at
 * construction, through setListener, or through setVolumeChangedListener, which forwards each
 * value to a Unity object.
 */
package com.welritor.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class VolumeUtils {

    private VolumeListener mListener;
    private AudioManager mAudioManager;

    /**
     * Every branch reports the current absolute music volume rather than data from the intent, so
     * the listener sees the level in effect after any volume or audio-route change.
     */
    private BroadcastReceiver mVolumeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The volume-changed broadcast can be about any stream, but only the STREAM_MUSIC
            // level is read and reported.
            if (action.equals("android.media.VOLUME_CHANGED_ACTION")) {
                if (mListener != null) {
                    mListener.onVolumeChanged(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
            }
            else if(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // The adapter's headset profile state is queried instead of the intent extras, and
                // a report is made only in the fully connected or fully disconnected state, so
                // connecting and disconnecting states produce no callback.
                if(BluetoothAdapter.STATE_DISCONNECTED==bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) ||
                        BluetoothAdapter.STATE_CONNECTED==bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)) {
                    if (mListener != null) {
                        mListener.onVolumeChanged(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    }
                }
            }
            else if(Intent.ACTION_HEADSET_PLUG.equals(action)){ //监听是否插了耳机
                // Any plug broadcast carrying a "state" extra triggers a report, whether the
                // headset was plugged in or pulled out.
                if (intent.hasExtra("state")) {
                    if (mListener != null) {
                        mListener.onVolumeChanged(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    }
                }
            }
        }
    };

    /**
     * Only fetches the AudioManager: no receiver is registered and no listener is set here.
     */
    public VolumeUtils(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Registers at once on the given context, so broadcasts can reach the listener before the
     * constructor returns. unregisterVolumeChangeReceiver with the same context releases it.
     */
    public VolumeUtils(Context context, VolumeListener listener) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mListener = listener;
        registerVolumeChangeReceiver(context);
    }

    private void registerVolumeChangeReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        // The same receiver instance is registered for all three actions, which is what lets a
        // single unregisterReceiver call on the same context remove it.
        context.registerReceiver(mVolumeChangedReceiver, filter);
    }

    public void unregisterVolumeChangeReceiver(Context context) {
        // Context.unregisterReceiver throws IllegalArgumentException when the receiver was never
        // registered on this context, as happens after the one-argument constructor.
        context.unregisterReceiver(mVolumeChangedReceiver);
    }

    public void setListener(VolumeListener listener) {
        mListener = listener;
    }

    /**
     * Pushes the current music volume on demand, and does nothing while no listener is set.
     */
    public void onVolumeChanged() {
        if (mListener != null) {
            mListener.onVolumeChanged(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    }

    public int getMaxVolume() {
        return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public int getCurrentVolume() {
        int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        Log.d("sdktest", "getCurrentVolume:"+volume);
        return volume;
    }

    public void setVolume(int value) {
        // Out-of-range values are dropped without notice; with a maximum of 15, for example, -1
        // and 16 are ignored while 0 through 15 are applied.
        if (value < 0 || value > getMaxVolume()) {
            return;
        }

        // FLAG_SHOW_UI is not passed, so no system volume panel appears when the level changes.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, AudioManager.FLAG_VIBRATE);
    }

    public interface VolumeListener {
        void onVolumeChanged(int value);
    }

    public void setVolumeChangedListener(String objName, String funName)
    {
        // Replaces any earlier listener; each level is sent as its decimal string, so 7 reaches
        // method funName on Unity object objName as "7".
        mListener = value -> UnityPlayer.UnitySendMessage(objName, funName, String.valueOf(value));
    }
}
