/*
 * Adapts the service callback to a BluetoothConnectionStateListener. Every callback is forwarded
 * as a connection-state change, whatever its event number.
 */
package com.welritor.vr.androidmanager.bluetooth;

import android.os.RemoteException;

import com.welritor.vr.svrapi.SvrCallback;
import com.welritor.vr.svrapi.SvrParcel;

import java.util.List;

public class BluetoothConnectionStateListenerDelegate extends SvrCallback {
    private BluetoothUtils.BluetoothConnectionStateListener listener;

    public BluetoothConnectionStateListenerDelegate(BluetoothUtils.BluetoothConnectionStateListener listener) {

        this.listener = listener;
    }

    @Override
    public void callback(int event, List<String> params, List<SvrParcel> objParams) throws RemoteException {
        // The first string parameter is passed through as the address, and the second is parsed as
        // a decimal int state. Fewer than two params, or a non-numeric state, throws before the
        // listener is reached.
        listener.onConnectionStateChanged(params.get(0), Integer.parseInt(params.get(1)));
    }
}
