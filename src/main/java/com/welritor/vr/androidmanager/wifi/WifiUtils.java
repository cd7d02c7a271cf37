package com.welritor.vr.androidmanager.wifi;

import android.net.wifi.WifiConfiguration;

import com.welritor.vr.androidmanager.UnityListener;
import com.welritor.vr.androidmanager.UnityListenerDelegate;
import com.welritor.vr.common.L;
import com.welritor.vr.svrapi.SvrManager;
import com.welritor.vr.svrapi.SvrParcel;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Each method sends a numeric command code to SvrManager. The integer given to setCallback selects
 * which event stream a listener receives.
 */
public class WifiUtils {
    private static final String TAG = WifiUtils.class.getSimpleName();

    /**
     * getConnectionStateName indexes values() by ordinal, so reordering these constants changes
     * what each integer state means.
     */
    public static enum WifiConnectionState {
        IDLE("IDLE"), DISCONNECTED("DISCONNECTED"), CONNECTING("CONNECTING"), CONNECTED("CONNECTED"), PASSWORD_ERROR("PASSWORD_ERROR"),
        NOT_SUPPORT("NOT_SUPPORT"), FORGET("FORGET"),START_CONNECT("START_CONNECT"),FORGET_FAIL("FORGET_FAIL"),CONNECT_FAIL("CONNECT_FAIL");

        private final String name;

        WifiConnectionState(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static interface WifiListener {
        public void onOpened(boolean openState);

        public void onConnecting(int wifiState, String desc);

        public void onSearchResult(String wifiScanInfos);

        public void onRssiLevelChanegd(int rssi);
    }

    public static interface WifiListener2 {
        public void onOpened(boolean openState);

        public void onConnecting(int wifiState, String desc);

        public void onSearchResult(ArrayList<WifiInfo> wifiScanInfos);

        public void onRssiLevelChanegd(int rssi);
    }

    public static interface SaveWifiListener {
        public void onSuccess();

        public void onFailed();
    }

    public void setListener(WifiListener listener) {
        SvrManager.getInstance().setCallback(14, new WifiListenerDelegate(listener));
    }

    public void setListener2(WifiListener2 listener) {
        // Registers on code 14, the same code setListener uses.
        SvrManager.getInstance().setCallback(14, new WifiListenerDelegate2(listener));
    }

    public void setOnOpenedListener(final String gameObjectName, final String openedMethodName) {
        // Unity listeners use codes 15 to 18, one per event, each calling a named method on a
        // named game object.
        SvrManager.getInstance().setCallback(15, new UnityListenerDelegate(new UnityListener(gameObjectName, openedMethodName)));
    }

    public void setOnConnectingListener(final String gameObjectName, final String connectingMethodName) {
        SvrManager.getInstance().setCallback(16, new UnityListenerDelegate(new UnityListener(gameObjectName, connectingMethodName)));
    }

    public void setOnScanResultListener(final String gameObjectName, final String scanResultMethodName) {
        SvrManager.getInstance().setCallback(17, new UnityListenerDelegate(new UnityListener(gameObjectName, scanResultMethodName)));
    }

    public void setRssiLevelChangedListener(final String gameObjectName, final String rssiLevelChangedMethodName) {
        SvrManager.getInstance().setCallback(18, new UnityListenerDelegate(new UnityListener(gameObjectName, rssiLevelChangedMethodName)));
    }

    public void resume() {
        SvrManager.getInstance().doCommand(1);
    }

    public void pause() {
        SvrManager.getInstance().doCommand(2);
    }

    public boolean isOpenWifi() {
        return SvrManager.getInstance().doBooleanCommand(3);
    }

    public void openWifi() {
        SvrManager.getInstance().doCommand(4);
    }

    public void closeWifi() {
        SvrManager.getInstance().doCommand(5);
    }

    public boolean searchWifi() {
        return SvrManager.getInstance().doBooleanCommand(6);
    }

    public int addNetwork(String ssid, int type, String psk) {
        // All parameters travel as strings, so type is sent as decimal text.
        return SvrManager.getInstance().doIntCommandWithParams(7, ssid, String.valueOf(type), psk);
    }

    public int connectWifi(String SSID, String BSSID, String password, String capabilities) {
        return SvrManager.getInstance().doIntCommandWithParams(8, SSID, BSSID, password, capabilities);
    }

    /**
     * Uses command 8 like the four-argument overload, but sends only the network id.
     */
    public void connectWifi(int netWorkID) {
        SvrManager.getInstance().doCommandWithParams(8, String.valueOf(netWorkID));
    }

    public void disconnectWifi() {
        SvrManager.getInstance().doCommand(9);
    }

    /**
     * Uses command 9 like disconnectWifi(), with the network id added.
     */
    public void disconnectWifi(int netWorkID) {
        SvrManager.getInstance().doCommandWithParams(9, String.valueOf(netWorkID));
    }

    public void forget(int netWorkID) {
        SvrManager.getInstance().doCommandWithParams(10, String.valueOf(netWorkID));
    }

    public void saveWifi(WifiConfiguration config, SaveWifiListener saveWifiListener) {
        // The config is wrapped as a parcel. The outcome arrives later through
        // SaveWifiListenerDelegate, not as a return value.
        SvrManager.getInstance().doCommandWithParcelParamsAndCallbacks(11, Arrays.asList(SvrParcel.wrap(config)), new SaveWifiListenerDelegate(saveWifiListener));
    }

    /**
     * Sends command 10 with no parameters, unlike forget(int).
     */
    public void forget() {
        SvrManager.getInstance().doCommand(10);
    }

    public int getCurrentNetworkID() {
        return SvrManager.getInstance().doIntCommand(12);
    }

    public int getMinRssi() {
        // A fixed floor computed locally; no command is sent.
        return -128;
    }

    public String getConnectedWifi() {
        return SvrManager.getInstance().doStringCommand(13);
    }

    public WifiInfo getConnectedWifi2() {
        // Parses the string returned by command 13 as WifiInfo JSON.
        return WifiInfo.parseFromJson(getConnectedWifi());
    }

    public void setMaxRssiLevel(int level) {
        SvrManager.getInstance().doCommandWithParams(19, String.valueOf(level));
    }

    public int getWifiRssiLevel() {
        return SvrManager.getInstance().doIntCommand(20);
    }

    public String getConnectionStateName(int state) {
        // Accepts ordinals 0 (IDLE) through 9 (CONNECT_FAIL). Anything else is logged and named
        // "unKnown state", so values() is never indexed out of range.
        if ((state < WifiConnectionState.IDLE.ordinal()) || (state > WifiConnectionState.CONNECT_FAIL.ordinal())) {
            L.e(TAG, "Invalid connection state " + state);
            return "unKnown state";
        }
        return WifiUtils.WifiConnectionState.values()[state].toString();
    }
}
