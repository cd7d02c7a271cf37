/*
 * Checks that WifiDisplayUtils sends one numbered command per call, with any string arguments, and
 * parses device lists received as JSON into WifiDisplayDevice objects. The first test reads the
 * command log through commands(). The second fires callbacks 1413 and 1414 with JSON payloads and
 * records what the two listeners receive.
 */
package com.welritor.vr.androidmanager.wfd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welritor.vr.androidmanager.SvrCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiDisplayUtilsTest extends SvrCase {
    private static final String SAVED = "[{\"mName\":\"tv\",\"mState\":2,\"mIsSaved\":true,\"mAddress\":\"a1\"}]";
    private static final String AVAILABLE = "[{\"mName\":\"box\",\"mSummary\":\"near\"},{\"mName\":\"pad\",\"mState\":-1}]";

    /**
     * Maps a null list to "null", so a missing list fails the assert with a readable message
     * instead of throwing.
     */
    private static String describe(List<WifiDisplayDevice> devices) {
        return devices == null ? "null" : devices.toString();
    }

    @Test
    public void commandsAndDeviceLists() {
        WifiDisplayUtils w = ai.getWifiDisplayUtils();
        svr.setAnswer(1401, true);
        svr.setAnswer(1411, SAVED);
        svr.setAnswer(1412, AVAILABLE);
        assertTrue(w.isWifiDisplayEnabled());
        w.enableWifiDisplay();
        w.disableWifiDisplay();
        w.start();
        w.stop();
        w.manualUpdate();
        w.connectWifiDisplay("a1");
        w.disconnectWifiDisplay();
        w.forgetWifiDisplay("a2");
        w.renameWifiDisplay("a3", "den");
        assertEquals("[mName = tv mSummary = null mState = 2 mIsSaved = true mAddress = a1]",
                describe(w.getWifiDisplayDeviceList()));
        // Fields absent from the JSON take defaults (mState 0, mIsSaved false, null strings),
        // while the explicit -1 state of pad is kept.
        assertEquals("[mName = box mSummary = near mState = 0 mIsSaved = false mAddress = null, "
                + "mName = pad mSummary = null mState = -1 mIsSaved = false mAddress = null]",
                describe(w.getAvailableWifiDisplayDeviceList()));
        // Each call maps to one code from 1401 to 1412 in call order, with arguments in brackets;
        // for example, rename sends 1410[a3, den].
        assertEquals("1401;1402;1403;1404;1405;1406;1407[a1];1408;1409[a2];1410[a3, den];1411;1412", commands());
    }

    @Test
    public void listenersGetParsedLists() throws Exception {
        WifiDisplayUtils w = ai.getWifiDisplayUtils();
        List<String> got = new ArrayList<>();
        w.setWifiDisplayListener(devices -> got.add("saved " + describe(devices)));
        w.setAvailableWifiDisplayListener(devices -> got.add("available " + devices.size()));
        // The saved list arrives on code 1413 and the available list on 1414, each as a JSON
        // string that reaches the listener already parsed.
        fire(1413, 0, SAVED);
        fire(1414, 0, AVAILABLE);
        assertEquals("[saved [mName = tv mSummary = null mState = 2 mIsSaved = true mAddress = a1], available 2]",
                got.toString());
    }
}
