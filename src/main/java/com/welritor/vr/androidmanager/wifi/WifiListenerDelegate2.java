/*
 * Uses the same type codes and parameter layout as WifiListenerDelegate, but feeds a WifiListener2
 * and turns the scan-result string into WifiInfo objects before handing it on. The opened,
 * connecting and signal cases parse their strings the same way.
 */
package com.welritor.vr.androidmanager.wifi;

import com.welritor.vr.common.Utils;
import com.welritor.vr.svrapi.SvrCallback;
import com.welritor.vr.svrapi.SvrParcel;

import java.util.ArrayList;
import java.util.List;

public class WifiListenerDelegate2 extends SvrCallback {
    public static final int ON_OPEN = 1;
    public static final int ON_CONNECTING = 2;
    public static final int ON_SEARCH_RESULT = 3;
    public static final int ON_RSSI_LEVEL_CHANGED = 4;

    private WifiUtils.WifiListener2 wifiListener;

    public WifiListenerDelegate2(WifiUtils.WifiListener2 wifiListener) {
        this.wifiListener = wifiListener;
    }

    @Override
    public void callback(int type, List<String> params, List<SvrParcel> parcelParams) {
        switch (type) {
            case ON_OPEN:
                wifiListener.onOpened(Boolean.parseBoolean(params.get(0)));
                break;
            case ON_CONNECTING:
                wifiListener.onConnecting(Integer.parseInt(params.get(0)), params.get(1));
                break;
            case ON_SEARCH_RESULT:
                // params.get(0) must be a JSON array of WifiInfo objects. The cast requires
                // Utils.jsonToList to return an ArrayList, otherwise ClassCastException is thrown
                // here. Unknown type codes fall through to default and are ignored.
                wifiListener.onSearchResult((ArrayList<WifiInfo>) Utils.jsonToList(params.get(0), WifiInfo.class));
                break;
            case ON_RSSI_LEVEL_CHANGED:
                wifiListener.onRssiLevelChanegd(Integer.parseInt(params.get(0)));
                break;
            default:
                break;
        }
    }
}
