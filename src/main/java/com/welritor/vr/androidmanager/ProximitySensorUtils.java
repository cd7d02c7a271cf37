/*
 * Fans proximity events out to any number of SensorListeners while keeping one service-side
 * registration. addSensorListener stores each listener once. On the first one it registers a
 * delegate that wraps innerSensorListener. removeSensorListener sends the pause command once the
 * list is empty. innerSensorListener forwards every distance event to each listener in the shared
 * static list.
 */
package com.welritor.vr.androidmanager;

import android.util.Log;

import com.welritor.vr.svrapi.C;
import com.welritor.vr.svrapi.SvrCallback;
import com.welritor.vr.svrapi.SvrManager;
import com.welritor.vr.svrapi.SvrParcel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProximitySensorUtils {
    private static final String TAG = "ProximitySensorUtils";
    /**
     * Static, so one registration flag is shared by every instance, as is the listener list below:
     * the service holds one callback under id 901 for all instances.
     */
    private static boolean mHasRegistered = false;
    /**
     * CopyOnWriteArrayList lets listeners be added or removed while innerSensorListener is
     * looping, without ConcurrentModificationException, because the loop walks a snapshot.
     */
    private static List<SensorListener> mSensorListeners = new CopyOnWriteArrayList<>();

    /**
     * Each instance has its own inner listener, but only the one that registers first is wrapped;
     * since every inner listener reads the same static list, who gets notified stays the same.
     */
    private SensorListener innerSensorListener = new SensorListener() {
        @Override
        public void onDistanceFar(boolean status) {
            for (SensorListener sensorListener : mSensorListeners) {
                sensorListener.onDistanceFar(status);
            }
        }
    };

    public interface SensorListener {
        void onDistanceFar(boolean status);
    }

    public void addSensorListener(SensorListener listener) {
        // contains uses equals, so adding the same listener twice stores it once.
        if (!mSensorListeners.contains(listener)) {
            mSensorListeners.add(listener);
        }
        Log.i(TAG, "addSensorListener mSensorListeners.size() = " + mSensorListeners.size());
        // After the add the list is non-empty, so the flag decides: the first add registers, and
        // later adds skip this until the list has been emptied again.
        if (mSensorListeners.size() > 0 && !mHasRegistered) {
            Log.i(TAG, "registerListener");
            SvrManager.getInstance().setCallback(C.RESUME_SENSOR, new SensorListenerDelegate(innerSensorListener));
            mHasRegistered = true;
        }
    }

    public void removeSensorListener(SensorListener listener) {
        mSensorListeners.remove(listener);
        Log.i(TAG, "removeSensorListener mSensorListeners.size() = " + mSensorListeners.size());
        // Removing a listener that was never added still runs this check; the pause command is
        // sent only when the list is empty and a registration is recorded.
        if (mSensorListeners.size() <= 0 && mHasRegistered) {
            Log.i(TAG, "unregisterListener");
            SvrManager.getInstance().doCommand(C.PAUSE_SENSOR);
            mHasRegistered = false;
        }
    }

    private static final class SensorListenerDelegate extends SvrCallback {

        SensorListener listener;

        SensorListenerDelegate(SensorListener l) {
            listener = l;
        }

        @Override
        public void callback(int cmd, List<String> result, List<SvrParcel> parcels) {
            listener.onDistanceFar(Boolean.parseBoolean(result.get(0)));
        }
    }
}
