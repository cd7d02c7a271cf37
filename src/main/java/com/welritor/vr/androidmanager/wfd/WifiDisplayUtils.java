package com.welritor.vr.androidmanager.wfd;

import com.welritor.vr.common.Utils;
import com.welritor.vr.svrapi.SvrManager;

import java.util.List;

/**
 * Every call forwards a fixed command code between 1401 and 1414 to the SvrManager singleton. The
 * codes must match the handling side.
 */
public class WifiDisplayUtils {
    public boolean isWifiDisplayEnabled(){
        return SvrManager.getInstance().doBooleanCommand(1401);
    }

    public void enableWifiDisplay(){
        SvrManager.getInstance().doCommand(1402);
    }

    public void disableWifiDisplay(){
        SvrManager.getInstance().doCommand(1403);
    }

    public void start(){
        SvrManager.getInstance().doCommand(1404);
    }

    public void stop(){
        SvrManager.getInstance().doCommand(1405);
    }

    public void manualUpdate(){
        SvrManager.getInstance().doCommand(1406);
    }

    public void connectWifiDisplay(String address){
        SvrManager.getInstance().doCommandWithParams(1407, address);
    }

    public void disconnectWifiDisplay(){
        SvrManager.getInstance().doCommand(1408);
    }

    public void forgetWifiDisplay(String address){
        SvrManager.getInstance().doCommandWithParams(1409, address);
    }

    /**
     * The address and the new name travel as two string parameters in that order.
     */
    public void renameWifiDisplay(String address, String name){
        SvrManager.getInstance().doCommandWithParams(1410, address, name);
    }

    /**
     * The reply is a JSON string parsed into WifiDisplayDevice objects; 1411 asks for this list
     * and 1412 for the available one.
     */
    public List<WifiDisplayDevice> getWifiDisplayDeviceList(){
        String list = SvrManager.getInstance().doStringCommand(1411);
        return Utils.jsonToList(list, WifiDisplayDevice.class);
    }

    public List<WifiDisplayDevice> getAvailableWifiDisplayDeviceList(){
        String list = SvrManager.getInstance().doStringCommand(1412);
        return Utils.jsonToList(list, WifiDisplayDevice.class);
    }

    public interface WifiDisplayListener{
        public void onWifiDisplayDeviceListUpdate(List<WifiDisplayDevice> devices);
    }

    public interface AvailableWifiDisplayListener{
        public void onAvailableWifiDisplayDeviceListUpdate(List<WifiDisplayDevice> devices);
    }

    /**
     * Updates arrive through WifiDisplayListenerDelegate as JSON. The available-device listener
     * uses its own code, 1414.
     */
    public void setWifiDisplayListener(WifiDisplayListener listener){
        SvrManager.getInstance().setCallback(1413, new WifiDisplayListenerDelegate(listener));
    }

    public void setAvailableWifiDisplayListener(AvailableWifiDisplayListener listener){
        SvrManager.getInstance().setCallback(1414, new AvailableWifiDisplayListenerDelegate(listener));
    }
}
