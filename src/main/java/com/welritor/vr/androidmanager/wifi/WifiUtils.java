/*
 * Front end for Wi-Fi control that forwards most requests to the SvrManager singleton as a command
 * constant plus string parameters, so network IDs, types and levels are sent as decimal text.
 * Events come back through registered callbacks: the listener delegates for Java callers, or
 * UnityListenerDelegate objects built from a game object name and a method name. Connection states
 * reported as ints can be turned back into names with getConnectionStateName.
 */
package com.welritor.vr.androidmanager.wifi;

import android.net.wifi.WifiConfiguration;

import com.welritor.vr.androidmanager.UnityListener;
import com.welritor.vr.androidmanager.UnityListenerDelegate;
import com.welritor.vr.common.L;
import com.welritor.vr.svrapi.C;
import com.welritor.vr.svrapi.SvrManager;
import com.welritor.vr.svrapi.SvrParcel;

import java.util.ArrayList;
import java.util.Arrays;

public class WifiUtils {
    private static final String TAG = WifiUtils.class.getSimpleName();

    /**
     * Ordinals double as the integer connection-state codes decoded in getConnectionStateName, so
     * inserting or reordering constants changes what each code means. toString returns the same
     * text as the constant name.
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
        SvrManager.getInstance().setCallback(C.SET_WIFI_LISTENER, new WifiListenerDelegate(listener));
    }

    /**
     * Registers under the same key as setListener, with the delegate that parses scan results into
     * WifiInfo lists.
     */
    public void setListener2(WifiListener2 listener) {
        SvrManager.getInstance().setCallback(C.SET_WIFI_LISTENER, new WifiListenerDelegate2(listener));
    }

    /**
     * Each Unity hook registers under its own key, so the four can be set independently. The two
     * strings are passed unchanged into UnityListener.
     */
    public void setOnOpenedListener(final String gameObjectName, final String openedMethodName) {
        SvrManager.getInstance().setCallback(C.SET_ON_OPEN_LISTENER, new UnityListenerDelegate(new UnityListener(gameObjectName, openedMethodName)));
    }

    public void setOnConnectingListener(final String gameObjectName, final String connectingMethodName) {
        SvrManager.getInstance().setCallback(C.SET_ON_CONNECTING_LISTENER, new UnityListenerDelegate(new UnityListener(gameObjectName, connectingMethodName)));
    }

    public void setOnScanResultListener(final String gameObjectName, final String scanResultMethodName) {
        SvrManager.getInstance().setCallback(C.SET_ON_SCAN_RESULT_LISTENER, new UnityListenerDelegate(new UnityListener(gameObjectName, scanResultMethodName)));
    }

    public void setRssiLevelChangedListener(final String gameObjectName, final String rssiLevelChangedMethodName) {
        SvrManager.getInstance().setCallback(C.SET_ON_RSSI_LEVEL_CHANGED_LISTENER, new UnityListenerDelegate(new UnityListener(gameObjectName, rssiLevelChangedMethodName)));
    }

    public void resume() {
        SvrManager.getInstance().doCommand(C.RESUME_WIFI);
    }

    public void pause() {
        SvrManager.getInstance().doCommand(C.PAUSE_WIFI);
    }

    public boolean isOpenWifi() {
        return SvrManager.getInstance().doBooleanCommand(C.IS_WIFI_ON);
    }

    public void openWifi() {
        SvrManager.getInstance().doCommand(C.TURN_ON_WIFI);
    }

    public void closeWifi() {
        SvrManager.getInstance().doCommand(C.TURN_OFF_WIFI);
    }

    public boolean searchWifi() {
        return SvrManager.getInstance().doBooleanCommand(C.SEARCH_WIFI);
    }

    /**
     * The security type travels as decimal text, e.g. type 2 becomes "2", alongside the SSID and
     * key. The service's int reply is returned as is.
     */
    public int addNetwork(String ssid, int type, String psk) {
        return SvrManager.getInstance().doIntCommandWithParams(C.ADD_NET_WORK, ssid, String.valueOf(type), psk);
    }

    /**
     * Both connectWifi overloads share one command and differ only in parameters: four strings
     * here with an int reply, and a single network ID below with no reply.
     */
    public int connectWifi(String SSID, String BSSID, String password, String capabilities) {
        return SvrManager.getInstance().doIntCommandWithParams(C.CONNECT_WIFI, SSID, BSSID, password, capabilities);
    }

    public void connectWifi(int netWorkID) {
        SvrManager.getInstance().doCommandWithParams(C.CONNECT_WIFI, String.valueOf(netWorkID));
    }

    public void disconnectWifi() {
        SvrManager.getInstance().doCommand(C.DISCONNECT_WIFI);
    }

    /**
     * Sends the same command as the no-argument disconnectWifi, adding the network ID as its only
     * parameter. forget works the same way in its two forms.
     */
    public void disconnectWifi(int netWorkID) {
        SvrManager.getInstance().doCommandWithParams(C.DISCONNECT_WIFI, String.valueOf(netWorkID));
    }

    public void forget(int netWorkID) {
        SvrManager.getInstance().doCommandWithParams(C.FORGET_WIFI, String.valueOf(netWorkID));
    }

    /**
     * The configuration goes as a one-element parcel list. The outcome reaches saveWifiListener
     * only through SaveWifiListenerDelegate type codes 1 and 2.
     */
    public void saveWifi(WifiConfiguration config, SaveWifiListener saveWifiListener) {
        SvrManager.getInstance().doCommandWithParcelParamsAndCallbacks(C.SAVE_WIFI, Arrays.asList(SvrParcel.wrap(config)), new SaveWifiListenerDelegate(saveWifiListener));
    }

    public void forget() {
        SvrManager.getInstance().doCommand(C.FORGET_WIFI);
    }

    public int getCurrentNetworkID() {
        return SvrManager.getInstance().doIntCommand(C.GET_CURRENT_NETWORK_ID);
    }

    /**
     * Returned locally without querying the service.
     */
    public int getMinRssi() {
        return -128;
    }

    public String getConnectedWifi() {
        return SvrManager.getInstance().doStringCommand(C.GET_CONNECTED_WIFI);
    }

    /**
     * Relies on getConnectedWifi returning the JSON form of a WifiInfo.
     */
    public WifiInfo getConnectedWifi2() {
        return WifiInfo.parseFromJson(getConnectedWifi());
    }

    public void setMaxRssiLevel(int level) {
        SvrManager.getInstance().doCommandWithParams(C.SET_MAX_RSSI_LEVEL, String.valueOf(level));
    }

    public int getWifiRssiLevel() {
        return SvrManager.getInstance().doIntCommand(C.GET_RSSI_LEVEL);
    }

    public String getConnectionStateName(int state) {
        // Valid codes run from 0 (IDLE) to 9 (CONNECT_FAIL), bounded by the first and last
        // constants. For example, 4 returns "PASSWORD_ERROR", while 10 or -1 is logged and returns
        // "unKnown state".
        if ((state < WifiConnectionState.IDLE.ordinal()) || (state > WifiConnectionState.CONNECT_FAIL.ordinal())) {
            L.e(TAG, "Invalid connection state " + state);
            return "unKnown state";
        }
        return WifiUtils.WifiConnectionState.values()[state].toString();
    }
}
