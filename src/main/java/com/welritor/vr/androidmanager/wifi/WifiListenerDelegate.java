/*
 * Turns service callbacks into calls on a WifiListener. Each callback carries an integer type code
 * and string parameters, which are parsed back into booleans and ints before the matching listener
 * method runs. Scan results pass through as one raw string.
 */
package com.welritor.vr.androidmanager.wifi;

import com.welritor.vr.svrapi.SvrCallback;
import com.welritor.vr.svrapi.SvrParcel;

import java.util.List;

public class WifiListenerDelegate extends SvrCallback {
    public static final int ON_OPEN = 1;
    public static final int ON_CONNECTING = 2;
    public static final int ON_SEARCH_RESULT = 3;
    public static final int ON_RSSI_LEVEL_CHANGED = 4;

    private WifiUtils.WifiListener wifiListener;

    public WifiListenerDelegate(WifiUtils.WifiListener wifiListener) {
        this.wifiListener = wifiListener;
    }

    @Override
    public void callback(int type, List<String> params, List<SvrParcel> parcelParams) {
        // Each case reads fixed positions in params, so a shorter list throws
        // IndexOutOfBoundsException. parseInt throws NumberFormatException on non-numeric text,
        // while parseBoolean yields false for anything but "true" in any letter case. Unknown
        // types are dropped.
        switch (type) {
            case ON_OPEN:
                wifiListener.onOpened(Boolean.parseBoolean(params.get(0)));
                break;
            case ON_CONNECTING:
                wifiListener.onConnecting(Integer.parseInt(params.get(0)), params.get(1));
                break;
            case ON_SEARCH_RESULT:
                wifiListener.onSearchResult(params.get(0));
                break;
            case ON_RSSI_LEVEL_CHANGED:
                wifiListener.onRssiLevelChanegd(Integer.parseInt(params.get(0)));
                break;
            default:
                break;
        }
    }
}
