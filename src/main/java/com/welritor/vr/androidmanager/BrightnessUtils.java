/*
 * Brightness access through the service behind SvrManager. Commands carry their arguments as
 * strings. setListener registers a delegate that turns service callbacks into onBrightnessChanged
 * calls.
 */
package com.welritor.vr.androidmanager;

import com.welritor.vr.svrapi.C;
import com.welritor.vr.svrapi.SvrCallback;
import com.welritor.vr.svrapi.SvrManager;
import com.welritor.vr.svrapi.SvrParcel;

import java.util.List;

public class BrightnessUtils {

    public void resume() {
        SvrManager.getInstance().doCommand(C.RESUME_BRIGHTNESS);
    }

    public void pause() {
        SvrManager.getInstance().doCommand(C.PAUSE_BRIGHTNESS);
    }

    public void setListener(Listener listener) {
        SvrManager.getInstance().setCallback(C.SET_BRIGHTNESS_LISTENER, new BrightnessListenerDelegate(listener));
    }

    public int getMaxBrightness() {
        return SvrManager.getInstance().doIntCommand(C.GET_MAX_BRIGHTNESS);
    }

    public int getCurrentBrightness() {
        return SvrManager.getInstance().doIntCommand(C.GET_CURRENT_BRIGHTNESS);
    }

    public void setBrightness(int value) {
        // The value is sent as its decimal string, so 128 travels as "128"; no range check is made
        // here.
        SvrManager.getInstance().doCommandWithParams(C.SET_BRIGHTNESS, String.valueOf(value));
    }

    public void openBrightness(boolean open) {
        // The flag travels as "true" or "false".
        SvrManager.getInstance().doCommandWithParams(C.OPEN_BRIGHTNESS, String.valueOf(open));
    }

    private static final class BrightnessListenerDelegate extends SvrCallback {

        private Listener listener;

        BrightnessListenerDelegate(Listener listener) {
            this.listener = listener;
        }
        
        @Override
        public void callback(int cmd, List<String> params, List<SvrParcel> callbackParams) {
            // Unlike the battery delegate, this ignores cmd and treats every callback as a
            // brightness change, parsing the first parameter as an int; empty or non-numeric
            // params throw.
            listener.onBrightnessChanged(Integer.parseInt(params.get(0)));
        }
    }

    public interface Listener {
        void onBrightnessChanged(int value);
    }
}
