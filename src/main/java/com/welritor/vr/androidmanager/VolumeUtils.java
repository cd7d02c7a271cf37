/*
 * Reads and sets the volume through the SvrManager singleton and offers two ways to hear of volume
 * changes. setListener registers a Java VolumeListener. setVolumeChangedListener registers a
 * UnityListener that passes each message to a named Unity object and method. The two register
 * under different callback ids.
 */
package com.welritor.vr.androidmanager;

import com.welritor.vr.svrapi.C;
import com.welritor.vr.svrapi.SvrCallback;
import com.welritor.vr.svrapi.SvrManager;
import com.welritor.vr.svrapi.SvrParcel;

import java.util.List;

public class VolumeUtils {

    public interface VolumeListener {
        void onVolumeChanged();
    }

    /**
     * The callback ignores cmd, result and parcels, so the listener learns only that a change
     * happened and has to call getCurrentVolume for the new value.
     */
    public static final class VolumeListenerDelegate extends SvrCallback {

        VolumeListener listener;

        VolumeListenerDelegate(VolumeListener l) {
            listener = l;
        }

        @Override
        public void callback(int cmd, List<String> result, List<SvrParcel> parcels) {
            listener.onVolumeChanged();
        }
    }

    public void setVolumeChangedListener(String objName, String funName) {
        SvrManager.getInstance().setCallback(C.SET_VOLUME_CHANGE_LISTENER, new UnityListenerDelegate(new UnityListener(objName,funName)));
    }

    public void setListener(VolumeUtils.VolumeListener l) {
        SvrManager.getInstance().setCallback(C.SET_VOLUME_LISTENER, new VolumeUtils.VolumeListenerDelegate(l));
    }

    public int getMaxVolume() {
        return SvrManager.getInstance().doIntCommand(C.GET_MAX_VOLUME);
    }

    public int getCurrentVolume() {
        return SvrManager.getInstance().doIntCommand(C.GET_CURRENT_VOLUME);
    }

    public void setVolume(int volume) {
        // The level is sent as decimal text; it is not checked against getMaxVolume here.
        SvrManager.getInstance().doCommandWithParams(C.SET_VOLUME, String.valueOf(volume));
    }

}
