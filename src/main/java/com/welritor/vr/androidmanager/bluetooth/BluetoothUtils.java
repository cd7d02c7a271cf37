package com.welritor.vr.androidmanager.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.welritor.vr.svrapi.SvrManager;
import com.welritor.vr.svrapi.SvrParcel;
import com.welritor.vr.svrapi.SvrParcelArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Each method sends a fixed command code (301 to 317) through the SvrManager singleton. The codes
 * must stay in step with the side that handles them.
 */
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
     * Events for this listener arrive with the event numbers defined in BluetoothListenerDelegate.
     */
    public void setListener(BluetoothListener listener) {
        SvrManager svrManager = SvrManager.getInstance();
        svrManager.setCallback(301, new BluetoothListenerDelegate(listener));
    }

    /**
     * Uses its own code, 302, so it is registered separately from setListener's 301.
     */
    public void setConnectionStateListener(BluetoothConnectionStateListener listener) {
        SvrManager svrManager = SvrManager.getInstance();
        svrManager.setCallback(302,
                new BluetoothConnectionStateListenerDelegate(listener));
    }

    public void resume() {
        SvrManager svrManager = SvrManager.getInstance();
        svrManager.doCommand(303);
    }

    public void pause() {
        SvrManager svrManager = SvrManager.getInstance();
        svrManager.doCommand(304);
    }

    public boolean isOpen() {
        SvrManager svrManager = SvrManager.getInstance();
        return svrManager.doBooleanCommand(305);

    }

    public boolean open() {
        SvrManager svrManager = SvrManager.getInstance();
        return svrManager.doBooleanCommand(306);
    }

    public boolean close() {
        SvrManager svrManager = SvrManager.getInstance();
        return svrManager.doBooleanCommand(307);
    }

    public boolean search() {
        SvrManager svrManager = SvrManager.getInstance();
        return svrManager.doBooleanCommand(308);
    }

    public boolean cancelSearch() {
        SvrManager svrManager = SvrManager.getInstance();
        return svrManager.doBooleanCommand(309);
    }

    public boolean isSearching() {
        SvrManager svrManager = SvrManager.getInstance();
        return svrManager.doBooleanCommand(310);
    }

    public boolean isConnected() {
        SvrManager svrManager = SvrManager.getInstance();
        return svrManager.doBooleanCommand(311);
    }

    public List<BluetoothDevice> getBondedDevices() {
        SvrManager svrManager = SvrManager.getInstance();
        SvrParcel devices = svrManager.doParcelCommand(312);

        // A null reply gives a new empty list, so callers get no null for that case.
        if (devices == null) {
            return new ArrayList<BluetoothDevice>();
        }

        // Unchecked cast: the reply's value is assumed to be an array of BluetoothDevice.
        SvrParcelArray<BluetoothDevice> deviceArray = (SvrParcelArray<BluetoothDevice>) devices.getValue();

        return deviceArray == null ? new ArrayList<BluetoothDevice>() : deviceArray.getValue();
    }


    /**
     * Commands 313 to 317 each take one device, wrapped so it can travel as a parcel parameter.
     */
    public void bond(BluetoothDevice device) {
        SvrManager svrManager = SvrManager.getInstance();
        svrManager.doCommandWithParcelParams(313, SvrParcel.wrap(device));
    }

    public void unbond(BluetoothDevice device) {
        SvrManager svrManager = SvrManager.getInstance();
        svrManager.doCommandWithParcelParams(314, SvrParcel.wrap(device));
    }

    public boolean isDeviceConnected(BluetoothDevice device) {
        SvrManager svrManager = SvrManager.getInstance();
        return svrManager.doBooleanCommandWithParcelParams(315, SvrParcel.wrap(device));
    }

    public void connectDevice(BluetoothDevice device) {
        SvrManager svrManager = SvrManager.getInstance();
        svrManager.doCommandWithParcelParams(316, SvrParcel.wrap(device));
    }

    public void disconnectDevice(BluetoothDevice device) {
        SvrManager svrManager = SvrManager.getInstance();
        svrManager.doCommandWithParcelParams(317, SvrParcel.wrap(device));
    }

}
