/*
 * Client-side Wi-Fi display (WFD) facade that sends each operation to the service as a command
 * through the SvrManager singleton. Commands that name a device pass its address as a string
 * parameter. Device lists come back as JSON strings, which are parsed into WifiDisplayDevice
 * objects. Two listener interfaces receive list updates through delegate callbacks registered with
 * the service, and the class itself keeps no state.
 */
package com.welritor.vr.androidmanager.wfd;

import com.welritor.vr.common.Utils;
import com.welritor.vr.svrapi.C;
import com.welritor.vr.svrapi.SvrManager;

import java.util.List;

public class WifiDisplayUtils {
    public boolean isWifiDisplayEnabled(){
        return SvrManager.getInstance().doBooleanCommand(C.IS_WIFI_DISPLAY_ENABLED);
    }

    public void enableWifiDisplay(){
        SvrManager.getInstance().doCommand(C.ENABLE_WIFI_DISPLAY);
    }

    public void disableWifiDisplay(){
        SvrManager.getInstance().doCommand(C.DISABLE_WIFI_DISPLAY);
    }

    public void start(){
        SvrManager.getInstance().doCommand(C.START_WIFI_DISPLAY);
    }

    public void stop(){
        SvrManager.getInstance().doCommand(C.STOP_WIFI_DISPLAY);
    }

    public void manualUpdate(){
        SvrManager.getInstance().doCommand(C.MANUAL_UPDATE);
    }

    /**
     * The address is sent as a plain string and should match the mAddress of a device from one of
     * the lists below.
     */
    public void connectWifiDisplay(String address){
        SvrManager.getInstance().doCommandWithParams(C.CONNECT_WIFI_DISPLAY, address);
    }

    public void disconnectWifiDisplay(){
        SvrManager.getInstance().doCommand(C.DISCONNECT_WIFI_DISPLAY);
    }

    public void forgetWifiDisplay(String address){
        SvrManager.getInstance().doCommandWithParams(C.FORGET_WIFI_DISPLAY, address);
    }

    /**
     * The address and the new name go in that order as two string parameters.
     */
    public void renameWifiDisplay(String address, String name){
        SvrManager.getInstance().doCommandWithParams(C.RENAME_WIFI_DISPLAY, address, name);
    }

    /**
     * The service returns the list as a JSON string, and the same parser as the listener delegates
     * turns it into device objects.
     */
    public List<WifiDisplayDevice> getWifiDisplayDeviceList(){
        String list = SvrManager.getInstance().doStringCommand(C.GET_WIFI_DISPLAY_DEVICE_LIST);
        return Utils.jsonToList(list, WifiDisplayDevice.class);
    }

    public List<WifiDisplayDevice> getAvailableWifiDisplayDeviceList(){
        String list = SvrManager.getInstance().doStringCommand(C.GET_AVAILABLE_WIFI_DISPLAY_DEVICE_LIST);
        return Utils.jsonToList(list, WifiDisplayDevice.class);
    }

    /**
     * Two separate listeners are kept, one for all known devices and one for currently available
     * devices, each registered under its own callback key.
     */
    public interface WifiDisplayListener{
        public void onWifiDisplayDeviceListUpdate(List<WifiDisplayDevice> devices);
    }

    public interface AvailableWifiDisplayListener{
        public void onAvailableWifiDisplayDeviceListUpdate(List<WifiDisplayDevice> devices);
    }

    /**
     * The listener is wrapped in a delegate that decodes the JSON payload of each event before
     * calling it.
     */
    public void setWifiDisplayListener(WifiDisplayListener listener){
        SvrManager.getInstance().setCallback(C.SET_WIFI_DISPLAY_LISTENER, new WifiDisplayListenerDelegate(listener));
    }

    public void setAvailableWifiDisplayListener(AvailableWifiDisplayListener listener){
        SvrManager.getInstance().setCallback(C.SET_AVAILABLE_WIFI_DISPLAY_LISTENER, new AvailableWifiDisplayListenerDelegate(listener));
    }
}
