/*
 * Passes a service callback on to Unity: the first result string is the message, and the second,
 * read with Boolean.parseBoolean, becomes hasLog; fewer than two results throws
 * IndexOutOfBoundsException.
 */
package com.welritor.vr.androidmanager;

import com.welritor.vr.svrapi.SvrCallback;
import com.welritor.vr.svrapi.SvrParcel;

import java.util.List;

public class UnityListenerDelegate extends SvrCallback {
    private UnityListener listener;

    public UnityListenerDelegate(UnityListener l) {
        listener = l;
    }

    @Override
    public void callback(int cmd, List<String> result, List<SvrParcel> parcels) {
        listener.sendMsgToUnity(result.get(0),Boolean.parseBoolean(result.get(1)));
    }
}
