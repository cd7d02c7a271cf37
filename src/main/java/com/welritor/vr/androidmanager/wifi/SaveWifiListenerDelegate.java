/*
 * Adapts a service callback into the two-outcome SaveWifiListener: WifiUtils.saveWifi hands an
 * instance to the service, and each later callback type code is mapped to success or failure.
 */
package com.welritor.vr.androidmanager.wifi;

import android.os.RemoteException;

import com.welritor.vr.svrapi.SvrCallback;
import com.welritor.vr.svrapi.SvrParcel;

import java.util.List;

public class SaveWifiListenerDelegate extends SvrCallback {
    public static final int SUCCESS = 1;
    public static final int FAIL = 2;
    private WifiUtils.SaveWifiListener saveWifiListener;

    public SaveWifiListenerDelegate(WifiUtils.SaveWifiListener saveWifiListener) {
        this.saveWifiListener = saveWifiListener;
    }

    @Override
    public void callback(int type, List<String> params, List<SvrParcel> parcelParams) throws RemoteException {
        // Only type codes 1 and 2 reach the listener; any other code is ignored, and both
        // parameter lists go unused.
        switch (type) {
            case SUCCESS:
                saveWifiListener.onSuccess();
                break;
            case FAIL:
                saveWifiListener.onFailed();
                break;
            default:
                break;
        }
    }
}
