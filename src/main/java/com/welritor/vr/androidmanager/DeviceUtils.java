/*
 * Wraps device queries and controls as calls on the SvrManager singleton. Each method sends one
 * command id, sometimes with a single string argument, and returns the string, int or boolean that
 * call yields. Arguments of other types are first turned into text with String.valueOf, so true is
 * sent as "true" and 30000 as "30000". Listeners work the other way. A private SvrCallback
 * subclass wraps the caller's listener and is handed to setCallback. When its callback runs, it
 * reads the first result string and forwards it, parsed or raw. The class has no fields, so every
 * instance behaves the same.
 */
package com.welritor.vr.androidmanager;

import android.content.Context;

import com.welritor.vr.svrapi.C;
import com.welritor.vr.svrapi.SvrCallback;
import com.welritor.vr.svrapi.SvrManager;
import com.welritor.vr.svrapi.SvrParcel;

import java.util.List;

public class DeviceUtils {
    /**
     * Receives the eye-protection state that DeviceListenerDelegate parses from the first result
     * string.
     */
    public interface Listener {
        void onEyeProtection(boolean openEyeProtectionMode);
    }

    public interface MouseListener {
        void onState(boolean attached);
    }

    public interface ScreenStatusListener {
        void onSwitch(String status);
    }

    /**
     * Sends a bare command and returns nothing, so whether the device actually resumed cannot be
     * seen from this call; pause below works the same way.
     */
    public void resume() {
        SvrManager.getInstance().doCommand(C.RESUME_DEVICE);
    }

    public void pause() {
        SvrManager.getInstance().doCommand(C.PAUSE_DEVICE);
    }

    /**
     * A new delegate wraps l on every call; whether an earlier registration under the same id is
     * replaced depends on SvrManager.setCallback.
     */
    public void setListener(Listener l) {
        SvrManager.getInstance().setCallback(C.SET_DEVICE_LISTENER, new DeviceListenerDelegate(l));
    }

    /**
     * Each string getter returns whatever doStringCommand yields for its id; no null, empty or
     * format check is made here.
     */
    public String getDeviceName() {
        return SvrManager.getInstance().doStringCommand(C.GET_DEVICE_NAME);
    }

    public String getBrand() {
        return SvrManager.getInstance().doStringCommand(C.GET_BRAND);
    }

    public String getProductModel() {
        return SvrManager.getInstance().doStringCommand(C.GET_PRODUCT_MODEL);
    }

    public String getCPUModel() {
        return SvrManager.getInstance().doStringCommand(C.GET_CPU_MODEL);
    }

    public String getGPUModel() {
        return SvrManager.getInstance().doStringCommand(C.GET_GPU_MODEL);
    }

    public String getBoardModel() {
        return SvrManager.getInstance().doStringCommand(C.GET_BOARD_MODEL);
    }

    public String getManufacturer() {
        return SvrManager.getInstance().doStringCommand(C.GET_MANUFACTURER);
    }

    public String getAndroidVersion() {
        return SvrManager.getInstance().doStringCommand(C.GET_ANDROID_VERSION);
    }

    public String getResolution() {
        return SvrManager.getInstance().doStringCommand(C.GET_RESOLUTION);
    }

    public String getSerialNumber() {
        return SvrManager.getInstance().doStringCommand(C.GET_SERIAL_NUMBER);
    }

    public String getSoftwareVersion() {
        return SvrManager.getInstance().doStringCommand(C.GET_SOFTWARE_VERSION);
    }

    public String getSoftwareVersionCode() {
        return SvrManager.getInstance().doStringCommand(C.GET_SOFTWARE_VERSION_CODE);
    }

    public String getHardwareVersion() {
        return SvrManager.getInstance().doStringCommand(C.GET_HARDWARE_VERSION);
    }

    public String getWifiMac() {
        return SvrManager.getInstance().doStringCommand(C.GET_WIFI_MAC);
    }


    /**
     * The int getters also pass the raw value through; the unit of the RAM sizes is not fixed in
     * this class.
     */
    public int getTotalRamStorageSize() {
        return SvrManager.getInstance().doIntCommand(C.GET_TOTAL_RAM_STORAGE_SIZE);
    }

    public int getAvailableRamStorageSize() {
        return SvrManager.getInstance().doIntCommand(C.GET_AVAILABLE_RAM_STORAGE_SIZE);
    }

    public int getDisplayWidthPixels() {
        return SvrManager.getInstance().doIntCommand(C.GET_DISPLAY_WIDTH_PIXELS);
    }

    public int getDisplayHeightPixels() {
        return SvrManager.getInstance().doIntCommand(C.GET_DISPLAY_HEIGHT_PIXELS);
    }

    public int getDisplayDensity() {
        return SvrManager.getInstance().doIntCommand(C.GET_DISPLAY_DENSITY);
    }

    public void doFactoryReset(Context context, boolean wipeExternalStorage) {
        // The flag travels as the text "true" or "false".
        SvrManager.getInstance().doCommandWithParams(C.DO_FACTORY_RESET, String.valueOf(wipeExternalStorage));
    }

    public String getWifiIpAddresses() {
        return SvrManager.getInstance().doStringCommand(C.GET_WIFI_IP_ADDRESSES);
    }

    public void openEyeProtectionMode(boolean enable) {
        // Only sets the mode; isOpenEyeProtectionMode reads it back, and a Listener from
        // setListener receives the state through onEyeProtection.
        SvrManager.getInstance().doCommandWithParams(C.OPEN_EYE_PROTECTION_MODE, String.valueOf(enable));
    }

    public boolean isOpenEyeProtectionMode() {
        return SvrManager.getInstance().doBooleanCommand(C.IS_EYE_PROTECTION_MODE_OPEN);
    }

    public void setColorTemperature(int colorTemperature) {
        // No range check is made here; for example, 6500 is sent unchanged as "6500".
        SvrManager.getInstance().doCommandWithParams(C.SET_COLOR_TEMPERATURE, String.valueOf(colorTemperature));
    }

    public void openAutoBootCharging(boolean enable) {
        SvrManager.getInstance().doCommandWithParams(C.OPEN_AUTO_BOOT_CHARGING, String.valueOf(enable));
    }

    public boolean isOpenAutoBootCharging() {
        return SvrManager.getInstance().doBooleanCommand(C.IS_AUTO_BOOT_CHARGING_OPEN);
    }

    public void reboot() {
        SvrManager.getInstance().doCommand(C.REBOOT);
    }

    public void shutdown() {
        SvrManager.getInstance().doCommand(C.SHUTDOWN);
    }

    public void setScreenOffTimeout(int screenOnMillis) {
        // The value is sent as decimal text; zero and negative values are passed through
        // unchanged.
        SvrManager.getInstance().doCommandWithParams(C.SET_SCREEN_OFF_TIMEOUT, String.valueOf(screenOnMillis));
    }

    public void setScreenStatusListener(ScreenStatusListener listener) {
        // The listener gets the first result string as is, without parsing, so the set of possible
        // statuses comes from the sender.
        SvrManager.getInstance().setCallback(C.SET_SCREEN_STATUS_LISTENER, new ScreenStatusListenerDelegate(listener));
    }

    public boolean isMouseAttached() {
        return SvrManager.getInstance().doBooleanCommand(C.IS_MOUSE_ATTACHED);
    }

    public void setMouseListener(MouseListener listener) {
        SvrManager.getInstance().setCallback(C.SET_MOUSE_LISTENER, new MouseListenerDelegate(listener));
    }

    public boolean isScreenOn() {
        return SvrManager.getInstance().doBooleanCommand(C.IS_SCREEN_ON);
    }


    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case, and false for anything
     * else, including null; cmd and parcels are ignored, and an empty result list makes
     * result.get(0) throw IndexOutOfBoundsException.
     */
    private static final class DeviceListenerDelegate extends SvrCallback {

        private Listener listener;

        DeviceListenerDelegate(Listener l) {
            listener = l;
        }

        @Override
        public void callback(int cmd, List<String> result, List<SvrParcel> parcels) {
            listener.onEyeProtection(Boolean.parseBoolean(result.get(0)));
        }
    }
    private static final class ScreenStatusListenerDelegate extends SvrCallback {

        private ScreenStatusListener listener;

        ScreenStatusListenerDelegate(ScreenStatusListener statusListener) {
            listener = statusListener;
        }

        @Override
        public void callback(int cmd, List<String> result, List<SvrParcel> parcels) {
            // No parsing here, unlike the two boolean delegates.
            listener.onSwitch(result.get(0));
        }
    }

    private static final class MouseListenerDelegate extends SvrCallback {
        private MouseListener listener;
        MouseListenerDelegate(MouseListener statusListener) {
            listener = statusListener;
        }
        @Override
        public void callback(int cmd, List<String> result, List<SvrParcel> parcels) {
            // Parses the same way as the eye-protection delegate: "TRUE" gives attached true,
            // while "1" gives false.
            listener.onState(Boolean.parseBoolean(result.get(0)));
        }
    }
}
