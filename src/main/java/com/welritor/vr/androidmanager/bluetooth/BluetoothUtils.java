/*
 * Client-side Bluetooth facade in which every operation is a command sent through the SvrManager
 * singleton under a constant from C, and the service performs the real work. Listeners are
 * registered by wrapping them in delegate callbacks, which later decode the service's events.
 * Queries return booleans or parcels, and device-specific commands wrap the BluetoothDevice in an
 * SvrParcel. The class holds no state of its own, so instances are interchangeable.
 */
package com.welritor.vr.androidmanager.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.welritor.vr.svrapi.C;
import com.welritor.vr.svrapi.SvrManager;
import com.welritor.vr.svrapi.SvrParcel;
import com.welritor.vr.svrapi.SvrParcelArray;

import java.util.ArrayList;
import java.util.List;

public class BluetoothUtils {
    public interface BluetoothListener {
        public void onOpened(boolean success);

        public void onConnected(boolean connect);

        public void onScanStart();

        public void onScanFinish();

        public void onDeviceFound(BluetoothDevice device);

        public void onBondChanged(BluetoothDevice device);

        public void onBondError(int error);

        public void onNoSupportBluetooth();

        public void onBluetoothUtilsActive(boolean useBt);
    }

    public interface BluetoothConnectionStateListener {
        public void onConnectionStateChanged(String address, int state);
    }

    /**
     * Each call builds a fresh delegate and registers it under the listener key; the delegate
     * dispatches by event code to the matching listener method.
     */
    public void setListener(BluetoothListener listener) {
        SvrManager.getInstance().setCallback(C.SET_BLUETOOTH_LISTENER, new BluetoothListenerDelegate(listener));
    }

    public void setConnectionStateListener(BluetoothConnectionStateListener listener) {
        SvrManager.getInstance().setCallback(C.SET_BLUETOOTH_CONNECTION_STATE_LISTENER,
                new BluetoothConnectionStateListenerDelegate(listener));
    }

    /**
     * resume and pause send no arguments and return nothing, so their outcome is only visible
     * through the listener events.
     */
    public void resume() {
        SvrManager.getInstance().doCommand(C.RESUME_BLUETOOTH);
    }

    public void pause() {
        SvrManager.getInstance().doCommand(C.PAUSE_BLUETOOTH);
    }

    /**
     * The boolean returned by this and the following commands is whatever the service reports for
     * that command constant.
     */
    public boolean isOpen() {
        return SvrManager.getInstance().doBooleanCommand(C.IS_BLUETOOTH_ON);

    }

    public boolean open() {
        return SvrManager.getInstance().doBooleanCommand(C.TURN_ON_BLUETOOTH);
    }

    public boolean close() {
        return SvrManager.getInstance().doBooleanCommand(C.TURN_OFF_BLUETOOTH);
    }

    public boolean search() {
        return SvrManager.getInstance().doBooleanCommand(C.SEARCH_BLUETOOTH);
    }

    public boolean cancelSearch() {
        return SvrManager.getInstance().doBooleanCommand(C.CANCEL_SEARCH_BLUETOOTH);
    }

    public boolean isSearching() {
        return SvrManager.getInstance().doBooleanCommand(C.IS_BLUETOOTH_SEARCHING);
    }

    public boolean isConnected() {
        return SvrManager.getInstance().doBooleanCommand(C.IS_BLUETOOTH_CONNECTED);
    }

    /**
     * Both a null parcel and a null payload inside it are turned into a new empty list, so callers
     * never receive null here. A non-null payload is cast without a check to an array of devices.
     */
    public List<BluetoothDevice> getBondedDevices() {
        SvrParcel devices = SvrManager.getInstance().doParcelCommand(C.GET_BONDED_DEVICES);

        if (devices == null) {
            return new ArrayList<BluetoothDevice>();
        }

        SvrParcelArray<BluetoothDevice> deviceArray = (SvrParcelArray<BluetoothDevice>) devices.getValue();

        return deviceArray == null ? new ArrayList<BluetoothDevice>() : deviceArray.getValue();
    }


    /**
     * The device is wrapped as a parcel parameter so the service can identify it; the bonding
     * result arrives later through onBondChanged or onBondError.
     */
    public void bond(BluetoothDevice device) {
        SvrManager.getInstance().doCommandWithParcelParams(C.BOND_BLUETOOTH_DEVICE, SvrParcel.wrap(device));
    }

    public void unbond(BluetoothDevice device) {
        SvrManager.getInstance().doCommandWithParcelParams(C.UN_BOND_BLUETOOTH_DEVICE, SvrParcel.wrap(device));
    }

    /**
     * Unlike the other device commands, this one returns the service's boolean answer
     * synchronously.
     */
    public boolean isDeviceConnected(BluetoothDevice device) {
        return SvrManager.getInstance().doBooleanCommandWithParcelParams(C.IS_BLUETOOTH_DEVICE_CONNECTED, SvrParcel.wrap(device));
    }

    public void connectDevice(BluetoothDevice device) {
        SvrManager.getInstance().doCommandWithParcelParams(C.CONNECT_BLUETOOTH_DEVICE, SvrParcel.wrap(device));
    }

    public void disconnectDevice(BluetoothDevice device) {
        SvrManager.getInstance().doCommandWithParcelParams(C.DISCONNECT_BLUETOOTH_DEVICE, SvrParcel.wrap(device));
    }

}
