/*
 * Translates numbered service callbacks into calls on a BluetoothListener. The service side sends
 * an event code plus string parameters and parcel parameters, and callback picks the listener
 * method by that code. Each case decodes only the argument slot it needs.
 */
package com.welritor.vr.androidmanager.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.RemoteException;

import com.welritor.vr.svrapi.SvrCallback;
import com.welritor.vr.svrapi.SvrParcel;

import java.util.List;

public class BluetoothListenerDelegate extends SvrCallback {
    /**
     * These codes must match the event numbers the service sends; codes 1 to 9 are handled, and
     * any other code falls through the switch and is dropped.
     */
    public static final int ON_OPEN = 1;
    public static final int ON_CONNECTED = 2;
    public static final int ON_DEVICE_FOUND = 3;
    public static final int ON_BOND_CHANGED = 4;
    public static final int ON_SCAN_START = 5;
    public static final int ON_SCAN_FINISH = 6;
    public static final int ON_BLUETOOTH_NOT_SUPPORT = 7;
    public static final int ON_BOND_ERROR = 8;
    public static final int ON_BLUETOOTH_UTILS_ACTIVE = 9;

    private BluetoothUtils.BluetoothListener listener;

    public BluetoothListenerDelegate(BluetoothUtils.BluetoothListener listener) {
        this.listener = listener;
    }

    @Override
    public void callback(int event, List<String> params, List<SvrParcel> objParams) throws RemoteException {
        switch (event) {
            case ON_OPEN:
                // Boolean.parseBoolean yields true only for "true" (any case), so a missing or
                // malformed flag reads as false rather than throwing.
                listener.onOpened(Boolean.parseBoolean(params.get(0)));
                break;
            case ON_CONNECTED:
                listener.onConnected(Boolean.parseBoolean(params.get(0)));
                break;
            case ON_DEVICE_FOUND:
                // Device events carry the device in the first parcel parameter, not in the string
                // list; the cast fails if that parcel holds another type.
                listener.onDeviceFound((BluetoothDevice) objParams.get(0).getValue());
                break;
            case ON_BOND_CHANGED:
                listener.onBondChanged((BluetoothDevice) objParams.get(0).getValue());
                break;
            case ON_SCAN_START:
                listener.onScanStart();
                break;
            case ON_SCAN_FINISH:
                listener.onScanFinish();
                break;
            case ON_BLUETOOTH_NOT_SUPPORT:
                listener.onNoSupportBluetooth();
                break;
            case ON_BOND_ERROR:
                // The bond error code comes from the first string parameter and must be a decimal
                // integer, or parsing throws.
                listener.onBondError(Integer.parseInt(params.get(0)));
                break;
            case ON_BLUETOOTH_UTILS_ACTIVE:
                listener.onBluetoothUtilsActive(Boolean.parseBoolean(params.get(0)));
                break;

        }
    }
}
