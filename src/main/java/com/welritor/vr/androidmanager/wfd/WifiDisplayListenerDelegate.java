/*
 * Forwards each service callback as an updated full list of Wi-Fi display devices, ignoring the
 * event number.
 */
package com.welritor.vr.androidmanager.wfd;

import com.welritor.vr.common.Utils;
import com.welritor.vr.svrapi.SvrCallback;
import com.welritor.vr.svrapi.SvrParcel;

import java.util.List;

public class WifiDisplayListenerDelegate extends SvrCallback {
    WifiDisplayUtils.WifiDisplayListener wifiDisplayListener;

    public WifiDisplayListenerDelegate(WifiDisplayUtils.WifiDisplayListener wifiDisplayListener){
        this.wifiDisplayListener = wifiDisplayListener;
    }

    @Override
    public void callback(int event, List<String> params, List<SvrParcel> objParams) {
        // The device list arrives as a JSON string in the first string parameter, and an empty
        // parameter list throws before the listener is called.
        wifiDisplayListener.onWifiDisplayDeviceListUpdate(Utils.jsonToList(params.get(0), WifiDisplayDevice.class));
    }
}
