/*
 * Battery access through the service behind SvrManager. Each query or control method sends one
 * command constant and returns what SvrManager returns. setListener registers a delegate that
 * turns the service's numbered callbacks into typed Listener calls.
 */
package com.welritor.vr.androidmanager;

import com.welritor.vr.svrapi.C;
import com.welritor.vr.svrapi.SvrCallback;
import com.welritor.vr.svrapi.SvrManager;
import com.welritor.vr.svrapi.SvrParcel;

import java.util.List;

public class BatteryUtils {

    public void resume() {
        SvrManager.getInstance().doCommand(C.RESUME_BATTERY);
    }

    public void pause() {
        SvrManager.getInstance().doCommand(C.PAUSE_BATTERY);
    }

    public void setListener(Listener listener) {
        // Each call registers a new delegate under the SET_BATTERY_LISTENER key.
        SvrManager.getInstance().setCallback(C.SET_BATTERY_LISTENER, new BatteryListenerDelegate(listener));
    }

    public int getCurrentBattery() {
        return SvrManager.getInstance().doIntCommand(C.GET_CURRENT_BATTERY);
    }

    public int getMaxBattery() {
        return SvrManager.getInstance().doIntCommand(C.GET_MAX_BATTERY);
    }

    public int getBatteryStatus() {
        return SvrManager.getInstance().doIntCommand(C.GET_BATTERY_STATUS);
    }

    public static final class BatteryListenerDelegate extends SvrCallback {

        public static final int ON_BATTERY_CHANGED = 1;
        public static final int ON_BATTERY_STATUS_CHANGED = 2;

        private Listener listener;

        BatteryListenerDelegate(Listener listener) {
            this.listener = listener;
        }
        
        @Override
        public void callback(int cmd, List<String> params, List<SvrParcel> callbackParams) {
            // Callback code 1 goes to onBatteryChanged and code 2 to onBatteryStatusChanged, and
            // any other code is ignored. The first string parameter is parsed as an int, so ["85"]
            // becomes 85. Empty or non-numeric params throw from get or parseInt.
            switch (cmd) {
                case ON_BATTERY_CHANGED:
                    listener.onBatteryChanged(Integer.parseInt(params.get(0)));
                    break;

                case ON_BATTERY_STATUS_CHANGED:
                    listener.onBatteryStatusChanged(Integer.parseInt(params.get(0)));
                    break;

                default:
                    break;
            }
        }
    }

    public interface Listener {
        void onBatteryChanged(int value);
        void onBatteryStatusChanged(int status);
    }
}
