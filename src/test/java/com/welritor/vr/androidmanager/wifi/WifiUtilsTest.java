/*
 * Checks WifiUtils against the fake service: calls become numbered commands, callback codes become
 * listener calls, and Unity listeners get messages on their own codes. One command code can serve
 * overloads that differ only in their arguments, as connectWifi, disconnectWifi and forget show.
 * The last test works on WifiInfo alone. It covers how a capabilities string or a
 * WifiConfiguration sets the security rating, status mapping, the JSON round trip and equality,
 * and then the names given to connection states.
 */
package com.welritor.vr.androidmanager.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.wifi.WifiConfiguration;

import com.welritor.vr.androidmanager.SvrCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiUtilsTest extends SvrCase {
    private final List<String> got = new ArrayList<>();

    /**
     * One recorder serves all three listener interfaces; the two onSearchResult overloads show
     * whether a scan arrived as raw JSON or as parsed WifiInfo objects.
     */
    private class Rec implements WifiUtils.WifiListener, WifiUtils.WifiListener2, WifiUtils.SaveWifiListener {
        public void onOpened(boolean open) { got.add("open " + open); }
        public void onConnecting(int state, String desc) { got.add("connecting " + state + " " + desc); }
        public void onSearchResult(String infos) { got.add("scan " + infos); }
        public void onSearchResult(ArrayList<WifiInfo> infos) { got.add("scan " + infos); }
        public void onRssiLevelChanegd(int rssi) { got.add("rssi " + rssi); }
        public void onSuccess() { got.add("saved"); }
        public void onFailed() { got.add("not saved"); }
    }

    @Test
    public void commandsReachTheService() {
        WifiUtils w = ai.getWifiUtils();
        svr.setAnswer(3, true);
        svr.setAnswer(6, false);
        svr.setAnswer(7, 70);
        svr.setAnswer(8, 80);
        svr.setAnswer(12, 120);
        svr.setAnswer(20, 200);
        // The connected network comes back as JSON with no rssi, so the parsed WifiInfo reports
        // -1.
        svr.setAnswer(13, "{\"SSID\":\"home\",\"networkID\":5}");
        w.resume();
        w.pause();
        assertTrue(w.isOpenWifi());
        w.openWifi();
        w.closeWifi();
        assertFalse(w.searchWifi());
        assertEquals(70, w.addNetwork("home", 2, "pw"));
        assertEquals(80, w.connectWifi("home", "aa:bb", "pw", "[WPA2-PSK]"));
        // The network-id forms of connectWifi and disconnectWifi reuse codes 8 and 9, told apart
        // only by the argument, and both forget forms use 10.
        w.connectWifi(5);
        w.disconnectWifi();
        w.disconnectWifi(5);
        w.forget(6);
        w.forget();
        assertEquals(120, w.getCurrentNetworkID());
        WifiInfo connected = w.getConnectedWifi2();
        assertEquals("home", connected.getSSID());
        assertEquals(5, connected.getNetworkID());
        assertEquals(-1, connected.getRssi());
        w.setMaxRssiLevel(4);
        assertEquals(200, w.getWifiRssiLevel());
        assertEquals("1;2;3;4;5;6;7[home, 2, pw];8[home, aa:bb, pw, [WPA2-PSK]];8[5];9;9[5];10[6];10;12;13;19[4];20",
                commands());
    }

    @Test
    public void listenerEventsByCode() throws Exception {
        WifiUtils w = ai.getWifiUtils();
        String scan = "[{\"SSID\":\"a\",\"is5G\":true},{\"SSID\":\"b\",\"rssi\":-40}]";
        w.setListener(new Rec());
        // The same events are fired twice: first to the listener from setListener, then, after
        // setListener2, to the second one. Each event is recorded once per pass, and in the second
        // pass the scan arrives parsed.
        for (int i = 0; i < 2; i++) {
            // "TRUE" is read as true, and sub-code 5 with "x" adds nothing to the list.
            fire(14, 1, "TRUE");
            fire(14, 2, "3", "CONNECTED");
            fire(14, 3, scan);
            fire(14, 4, "-60");
            fire(14, 5, "x");
            w.setListener2(new Rec());
        }
        assertEquals(Arrays.asList("open true", "connecting 3 CONNECTED", "scan " + scan, "rssi -60",
                "open true", "connecting 3 CONNECTED",
                "scan [-1 * 0 * true * true * -1 * -1 * a * null, -1 * 0 * false * true * -1 * -40 * b * null]",
                "rssi -60"), got);

        got.clear();
        svr.getCommands().clear();
        WifiConfiguration config = new WifiConfiguration();
        // Saving sends code 11 with the same WifiConfiguration object as its first parcel; the
        // outcome comes back later on code 11.
        w.saveWifi(config, new Rec());
        assertEquals(11, svr.getCommands().get(0).command);
        assertSame(config, svr.getCommands().get(0).parcels.get(0).getValue());
        // Sub-code 1 reports success, 2 failure, and 3 adds nothing.
        fire(11, 1);
        fire(11, 2);
        fire(11, 3);
        assertEquals(Arrays.asList("saved", "not saved"), got);
    }

    @Test
    public void unityListenersHearTheirOwnCommands() throws Exception {
        WifiUtils w = ai.getWifiUtils();
        w.setOnOpenedListener("Wifi", "opened");
        w.setOnConnectingListener("Wifi", "connecting");
        w.setOnScanResultListener("Wifi", "scan");
        w.setRssiLevelChangedListener("Wifi", "rssi");
        // Each Unity listener hears only its own code, 15 to 18, and gets the first string as its
        // message; the second string affects logging, not delivery.
        fire(15, 0, "o", "false");
        fire(16, 0, "c", "TRUE");
        fire(17, 0, "s", "no");
        fire(18, 0, "r", "false");
        assertEquals(Arrays.asList("Wifi.opened(o)", "Wifi.connecting(c)", "Wifi.scan(s)", "Wifi.rssi(r)"), unity());
        // Only the message whose flag is "true" is logged by the listener too.
        assertEquals(1, ShadowLog.getLogsForTag("SVR_UnityListener").size());
    }

    @Test
    public void securityRankingAndJson() {
        WifiInfo info = new WifiInfo("home", "aa:bb");
        info.setCapabilities("[ESS]");
        // Capability strings are ranked PSK over EAP over WEP over NONE, and the highest one
        // present wins, so WEP plus EAP gives EAP.
        assertEquals("NONE " + false, info.getSecurity() + " " + info.isNeedPassword());
        info.setCapabilities("[WEP][ESS]");
        assertEquals("WEP " + true, info.getSecurity() + " " + info.isNeedPassword());
        info.setCapabilities("[WEP][WPA2-EAP-CCMP]");
        assertEquals("EAP", info.getSecurity());
        info.setCapabilities("[WEP][WPA2-EAP-CCMP][WPA2-PSK-CCMP]");
        assertEquals("PSK", info.getSecurity());
        // A later string with no security keeps the PSK rating, yet isNeedPassword is false, so
        // the password check does not follow the stored rating.
        info.setCapabilities("[ESS]");
        assertEquals("PSK " + false, info.getSecurity() + " " + info.isNeedPassword());

        WifiConfiguration config = new WifiConfiguration();
        // setSecurity can lower the rating: an empty configuration gives NONE.
        info.setSecurity(config);
        assertEquals("NONE", info.getSecurity());
        config.wepKeys[0] = "\"key\"";
        info.setSecurity(config);
        assertEquals("WEP", info.getSecurity());
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
        info.setSecurity(config);
        assertEquals("EAP", info.getSecurity());
        // The same config is reused, so each step adds to the last; PSK wins even though the
        // IEEE8021X bit is still set.
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        info.setSecurity(config);
        assertEquals("PSK", info.getSecurity());

        // Status codes map to enum ordinals: 0 to Using and 7 to Saved.
        info.setWifiStatus(0);
        assertEquals(WifiInfo.WifiStatus.Using.ordinal(), info.getWifiStatus());
        info.setWifiStatus(7);
        assertEquals(WifiInfo.WifiStatus.Saved.ordinal(), info.getWifiStatus());

        info.setRssi(-50);
        // The JSON round trip keeps every field shown by toString, including the security rating.
        WifiInfo back = WifiInfo.parseFromJson(info.toJsonString());
        assertEquals(info.toString(), back.toString());
        assertEquals("PSK", back.getSecurity());
        // Equality goes by SSID here: a different address still matches, while a different SSID
        // does not.
        assertEquals(info, new WifiInfo("home", "cc:dd"));
        assertFalse(info.equals(new WifiInfo("work", "aa:bb")));

        WifiUtils w = ai.getWifiUtils();
        // Codes beyond the named ones, above or below, give "unKnown state".
        assertEquals("IDLE CONNECTED CONNECT_FAIL unKnown state unKnown state", w.getConnectionStateName(0) + " "
                + w.getConnectionStateName(3) + " " + w.getConnectionStateName(9) + " "
                + w.getConnectionStateName(10) + " " + w.getConnectionStateName(-1));
    }
}
