/*
 * Forwards each service callback as an updated list of available Wi-Fi display devices, whatever
 * the event number.
 */
package com.welritor.vr.androidmanager.wfd;

import com.welritor.vr.common.Utils;
import com.welritor.vr.svrapi.SvrCallback;
import com.welritor.vr.svrapi.SvrParcel;

import java.util.List;

public class AvailableWifiDisplayListenerDelegate extends SvrCallback {
    WifiDisplayUtils.AvailableWifiDisplayListener availableWifiDisplayListener;

    public AvailableWifiDisplayListenerDelegate(WifiDisplayUtils.AvailableWifiDisplayListener availableWifiDisplayListener){
        this.availableWifiDisplayListener = availableWifiDisplayListener;
    }

    @Override
    public void callback(int event, List<String> params, List<SvrParcel> objParams) {
        // The first string parameter must hold a JSON array, which Utils.jsonToList turns into
        // WifiDisplayDevice objects; parcel parameters are ignored.
        availableWifiDisplayListener.onAvailableWifiDisplayDeviceListUpdate(Utils.jsonToList(params.get(0), WifiDisplayDevice.class));
    }
}
