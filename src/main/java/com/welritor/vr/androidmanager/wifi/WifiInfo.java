/*
 * Holds the description of one access point or saved network, converted to and from JSON through
 * parseFromJson and toJsonString. Security is derived two ways: from a scan capabilities string in
 * setCapabilities, or from a WifiConfiguration in setSecurity. Both write the same mSecurity
 * field, so whichever runs later wins. Connection status is kept as an int ordinal of WifiStatus
 * rather than as the enum.
 */
package com.welritor.vr.androidmanager.wifi;

import android.net.wifi.WifiConfiguration;

import com.welritor.vr.common.Utils;

public class WifiInfo {
    public static final String TYPE_SECURITY_NONE = "NONE";
    public static final String TYPE_SECURITY_WEP = "WEP";
    public static final String TYPE_SECURITY_PSK = "PSK";
    public static final String TYPE_SECURITY_EAP = "EAP";

    protected String SSID = null;
    protected String BSSID = null;
    protected String capabilities = null;
    /**
     * Network ID, rssi and level start at -1 and keep it until a setter supplies a value.
     */
    protected int networkID = -1;
    protected int rssi = -1;
    protected int level = -1;
    protected boolean needPassword = true;
    protected boolean is5G = false;
    /**
     * Stored as an ordinal: Enabled 0, Saved 1, Using 2, with Enabled as the starting state.
     */
    protected int wifiStatus = WifiStatus.Enabled.ordinal();
    private String mSecurity = TYPE_SECURITY_NONE;

    public static enum WifiStatus {
        Enabled, Saved, Using
    }

    public WifiInfo(String SSID) {
        this.SSID = SSID;
    }

    public WifiInfo(String ssid, String bssid) {
        this.SSID = ssid;
        BSSID = bssid;
    }

    public static WifiInfo parseFromJson(String json) {
        return Utils.jsonToObject(json, WifiInfo.class);
    }

    public String getSSID() {
        return SSID;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    public String getBSSID() {
        return BSSID;
    }

    public void setBSSID(String BSSID) {
        this.BSSID = BSSID;
    }

    public int getNetworkID() {
        return networkID;
    }

    public void setNetworkID(int networkID) {
        this.networkID = networkID;
    }

    public boolean get5G() {
        return is5G;
    }

    public void set5G(boolean is5G) {
        this.is5G = is5G;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getRssiLevel() {
        return level;
    }

    public void setRssiLevel(int level) {
        this.level = level;
    }

    public int getWifiStatus() {
        return wifiStatus;
    }

    /**
     * Maps any input onto two states only: zero becomes Using (2) and every nonzero value becomes
     * Saved (1), so Enabled cannot be set here. setWifiStatusNotChanged stores its value as given.
     */
    public void setWifiStatus(int status) {
        if (status != 0)
            this.wifiStatus = WifiStatus.Saved.ordinal();
        else {
            this.wifiStatus = WifiStatus.Using.ordinal();
        }
    }

    public void setWifiStatusNotChanged(int status) {
        this.wifiStatus = status;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(String capabilities) {
        // A null argument throws NullPointerException at the first contains call. A password is
        // needed when WEP, PSK or EAP appears anywhere in the string.
        this.needPassword = (capabilities.contains(TYPE_SECURITY_WEP)) || (capabilities.contains(TYPE_SECURITY_PSK)) || (capabilities.contains(TYPE_SECURITY_EAP));

        this.capabilities = capabilities;
        // PSK is tested before EAP and WEP, so a string naming several picks the first match; for
        // example "[WPA2-PSK-CCMP][ESS]" gives PSK. If none match, mSecurity keeps its earlier
        // value, which is NONE for a new object.
        if (capabilities.contains(TYPE_SECURITY_PSK))
            mSecurity = TYPE_SECURITY_PSK;
        else if (capabilities.contains(TYPE_SECURITY_EAP))
            mSecurity = TYPE_SECURITY_EAP;
        else if (capabilities.contains(TYPE_SECURITY_WEP))
            mSecurity = TYPE_SECURITY_WEP;
    }

    public String getSecurity() {
        return mSecurity;
    }

    public void setSecurity(WifiConfiguration config) {
        // Checks key management in order: PSK first, then EAP or IEEE 802.1X. Only when neither is
        // allowed does a non-null first WEP key decide between WEP and NONE.
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK))
            mSecurity = TYPE_SECURITY_PSK;
        else if ((config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP))
                || (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)))
            mSecurity = TYPE_SECURITY_EAP;
        else {
            mSecurity = (config.wepKeys[0] != null) ? TYPE_SECURITY_WEP : TYPE_SECURITY_NONE;
        }
    }

    public boolean isNeedPassword() {
        return needPassword;
    }

    public void setNeedPassword(boolean needPassword) {
        this.needPassword = needPassword;
    }

    @Override
    public String toString() {
        // Joins the fields with " * " in a fixed order. For example, network 3, in use, not 5G,
        // needing a password, level 4, rssi -55, SSID Lab, no BSSID gives "3 * 2 * false * true *
        // 4 * -55 * Lab * null".
        return networkID
                + " * "
                + wifiStatus
                + " * "
                + is5G
                + " * "
                + needPassword
                + " * "
                + level
                + " * "
                + rssi
                + " * "
                + SSID + " * " + BSSID;
    }

    @Override
    public boolean equals(Object o) {
        // Equality rests on SSID alone, so two access points with one SSID and different BSSIDs
        // compare equal. A non-WifiInfo argument or a null SSID falls back to identity.
        boolean result = super.equals(o);
        if ((o instanceof WifiInfo) && this.SSID != null) {
            result = this.SSID.equals(((WifiInfo) o).SSID);
        }
        return result;
    }

    public String toJsonString() {
        return Utils.objectToJson(this);
    }
}
