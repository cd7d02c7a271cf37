package com.welritor.vr.androidmanager;

import android.content.Context;

import com.welritor.vr.svrapi.SvrCallback;
import com.welritor.vr.svrapi.SvrManager;
import com.welritor.vr.svrapi.SvrParcel;

import java.util.List;

/**
 * Thin wrapper: each method forwards a numeric command to the SvrManager singleton, and every
 * value comes back from that side unchanged.
 */
public class DeviceUtils {
    public interface Listener {
        void onEyeProtection(boolean openEyeProtectionMode);
    }

    public interface MouseListener {
        void onState(boolean attached);
    }

    public interface ScreenStatusListener {
        void onSwitch(String status);
    }

    public void resume() {
        SvrManager.getInstance().doCommand(601);
    }

    public void pause() {
        SvrManager.getInstance().doCommand(602);
    }

    /**
     * No reference is kept here; each call hands a new delegate to setCallback under id 603.
     */
    public void setListener(Listener l) {
        SvrManager.getInstance().setCallback(603, new DeviceListenerDelegate(l));
    }

    public String getDeviceName() {
        return SvrManager.getInstance().doStringCommand(604);
    }

    public String getBrand() {
        return SvrManager.getInstance().doStringCommand(605);
    }

    public String getProductModel() {
        return SvrManager.getInstance().doStringCommand(606);
    }

    public String getCPUModel() {
        return SvrManager.getInstance().doStringCommand(607);
    }

    public String getGPUModel() {
        return SvrManager.getInstance().doStringCommand(608);
    }

    public String getBoardModel() {
        return SvrManager.getInstance().doStringCommand(609);
    }

    public String getManufacturer() {
        return SvrManager.getInstance().doStringCommand(610);
    }

    public String getAndroidVersion() {
        return SvrManager.getInstance().doStringCommand(611);
    }

    public String getResolution() {
        return SvrManager.getInstance().doStringCommand(612);
    }

    public String getSerialNumber() {
        return SvrManager.getInstance().doStringCommand(613);
    }

    public String getSoftwareVersion() {
        return SvrManager.getInstance().doStringCommand(614);
    }

    public String getSoftwareVersionCode() {
        return SvrManager.getInstance().doStringCommand(615);
    }

    public String getHardwareVersion() {
        return SvrManager.getInstance().doStringCommand(616);
    }

    public String getWifiMac() {
        return SvrManager.getInstance().doStringCommand(617);
    }


    /**
     * The int holds whatever size command 618 reports, in the service's unit, so it cannot exceed
     * Integer.MAX_VALUE.
     */
    public int getTotalRamStorageSize() {
        return SvrManager.getInstance().doIntCommand(618);
    }

    public int getAvailableRamStorageSize() {
        return SvrManager.getInstance().doIntCommand(619);
    }

    /**
     * Width, height and density (631 to 633) are separate numeric queries, apart from the text
     * returned by getResolution (612).
     */
    public int getDisplayWidthPixels() {
        return SvrManager.getInstance().doIntCommand(631);
    }

    public int getDisplayHeightPixels() {
        return SvrManager.getInstance().doIntCommand(632);
    }

    public int getDisplayDensity() {
        return SvrManager.getInstance().doIntCommand(633);
    }

    /**
     * Only the flag is sent, as the text "true" or "false" produced by String.valueOf.
     */
    public void doFactoryReset(Context context, boolean wipeExternalStorage) {
        SvrManager.getInstance().doCommandWithParams(620, String.valueOf(wipeExternalStorage));
    }

    public String getWifiIpAddresses() {
        return SvrManager.getInstance().doStringCommand(621);
    }

    public void openEyeProtectionMode(boolean enable) {
        SvrManager.getInstance().doCommandWithParams(622, String.valueOf(enable));
    }

    public boolean isOpenEyeProtectionMode() {
        return SvrManager.getInstance().doBooleanCommand(623);
    }

    /**
     * The value is sent as decimal text, with no range check on this side.
     */
    public void setColorTemperature(int colorTemperature) {
        SvrManager.getInstance().doCommandWithParams(624, String.valueOf(colorTemperature));
    }

    public void openAutoBootCharging(boolean enable) {
        SvrManager.getInstance().doCommandWithParams(625, String.valueOf(enable));
    }

    public boolean isOpenAutoBootCharging() {
        return SvrManager.getInstance().doBooleanCommand(626);
    }

    public void reboot() {
        SvrManager.getInstance().doCommand(627);
    }

    public void shutdown() {
        SvrManager.getInstance().doCommand(628);
    }

    /**
     * Despite the parameter name, this sends the milliseconds as decimal text under command 629,
     * with no bounds check.
     */
    public void setScreenOffTimeout(int screenOnMillis) {
        SvrManager.getInstance().doCommandWithParams(629, String.valueOf(screenOnMillis));
    }

    public void setScreenStatusListener(ScreenStatusListener listener) {
        SvrManager.getInstance().setCallback(630, new ScreenStatusListenerDelegate(listener));
    }

    public boolean isMouseAttached() {
        return SvrManager.getInstance().doBooleanCommand(635);
    }

    /**
     * The setter uses id 634 and the query uses 635, the reverse of the other setter and query
     * pairs; keep the ids as they are.
     */
    public void setMouseListener(MouseListener listener) {
        SvrManager.getInstance().setCallback(634, new MouseListenerDelegate(listener));
    }

    public boolean isScreenOn() {
        return SvrManager.getInstance().doBooleanCommand(636);
    }


    /**
     * Reads only result[0]. Boolean.parseBoolean is true only for "true" in any case, so null or
     * other text gives false, and an empty list throws IndexOutOfBoundsException.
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

        /**
         * The first string is passed on unchanged, even when it is null.
         */
        @Override
        public void callback(int cmd, List<String> result, List<SvrParcel> parcels) {
            listener.onSwitch(result.get(0));
        }
    }

    private static final class MouseListenerDelegate extends SvrCallback {
        private MouseListener listener;
        MouseListenerDelegate(MouseListener statusListener) {
            listener = statusListener;
        }
        /**
         * Same parsing as the eye-protection delegate: anything but "true" means detached.
         */
        @Override
        public void callback(int cmd, List<String> result, List<SvrParcel> parcels) {
            listener.onState(Boolean.parseBoolean(result.get(0)));
        }
    }
}
