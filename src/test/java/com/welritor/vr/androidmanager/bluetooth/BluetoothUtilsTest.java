/*
 * Checks that BluetoothUtils turns each call into a numbered command for the fake service from
 * SvrCase, and turns numbered callbacks back into listener calls. The first test primes svr with
 * an answer per command code, drives the API, then reads the recorded command log to check codes,
 * order and device arguments. The second test fires callbacks by code and sub-code and compares
 * the ordered strings the listeners append to got.
 */
package com.welritor.vr.androidmanager.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;

import com.welritor.vr.androidmanager.SvrCase;
import com.welritor.vr.svrapi.SvrParcel;
import com.welritor.vr.svrapi.SvrParcelArray;
import com.welritor.vr.svrservice.SvrService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothUtilsTest extends SvrCase {
    /**
     * Filled by the listeners in the second test; JUnit makes a new instance for each test, so the
     * list starts empty every time.
     */
    private final List<String> got = new ArrayList<>();

    /**
     * Gets a device from Robolectric's Bluetooth adapter, so a real BluetoothDevice can travel
     * inside parcels.
     */
    private static BluetoothDevice device(String address) {
        return RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter()
                .getRemoteDevice(address);
    }

    @Test
    public void commandsReachTheService() {
        BluetoothUtils b = ai.getBluetoothUtils();
        BluetoothDevice d = device("00:11:22:33:44:55");
        // Odd codes answer true and even ones false, so 305 through 311 give the alternating
        // string checked below.
        for (int n = 305; n <= 311; n++) {
            svr.setAnswer(n, n % 2 == 1);
        }
        svr.setAnswer(315, false);
        b.resume();
        b.pause();
        // Java evaluates the concatenated calls left to right, so commands 305 to 311 are sent in
        // exactly this order.
        assertEquals("true false true false true false true", b.isOpen() + " " + b.open() + " " + b.close() + " "
                + b.search() + " " + b.cancelSearch() + " " + b.isSearching() + " " + b.isConnected());
        b.bond(d);
        b.unbond(d);
        assertEquals(false, b.isDeviceConnected(d));
        b.connectDevice(d);
        b.disconnectDevice(d);
        // A parcel wrapping null has to give an empty list rather than null, so size() can be
        // called.
        svr.setAnswer(312, SvrParcel.wrap(null));
        assertEquals(0, b.getBondedDevices().size());
        svr.setAnswer(312, SvrParcel.wrap(SvrParcelArray.wrap(new ArrayList<>(Arrays.asList(d)))));
        assertEquals(Arrays.asList(d), b.getBondedDevices());
        StringBuilder sent = new StringBuilder();
        for (SvrService.Command c : svr.getCommands()) {
            // Commands that carried parcels are tagged "(d)", and each one must carry the very
            // same device object as its first parcel.
            sent.append(c.command).append(c.parcels == null ? " " : "(d) ");
            if (c.parcels != null) {
                assertSame(d, c.parcels.get(0).getValue());
            }
        }
        // resume and pause send 303 and 304, the five device calls send 313 to 317, and both
        // bonded-device reads send 312.
        assertEquals("303 304 305 306 307 308 309 310 311 313(d) 314(d) 315(d) 316(d) 317(d) 312 312 ", sent.toString());
    }

    @Test
    public void listenerEventsByCode() throws Exception {
        BluetoothUtils b = ai.getBluetoothUtils();
        b.setListener(new BluetoothUtils.BluetoothListener() {
            public void onOpened(boolean success) { got.add("opened " + success); }
            public void onConnected(boolean connect) { got.add("connected " + connect); }
            public void onScanStart() { got.add("scan start"); }
            public void onScanFinish() { got.add("scan finish"); }
            public void onDeviceFound(BluetoothDevice device) { got.add("found " + device.getAddress()); }
            public void onBondChanged(BluetoothDevice device) { got.add("bond " + device.getAddress()); }
            public void onBondError(int error) { got.add("bond error " + error); }
            public void onNoSupportBluetooth() { got.add("no bluetooth"); }
            public void onBluetoothUtilsActive(boolean useBt) { got.add("active " + useBt); }
        });
        b.setConnectionStateListener((address, state) -> got.add("state " + address + " " + state));
        List<String> none = Collections.emptyList();
        fire(301, 1, "true");
        fire(301, 2, "false");
        // Device events carry no strings, only a parcel holding the device, so fireCallback is
        // used instead of fire.
        svr.fireCallback(301, 3, none, Arrays.asList(SvrParcel.wrap(device("00:00:00:00:00:03"))));
        svr.fireCallback(301, 4, none, Arrays.asList(SvrParcel.wrap(device("00:00:00:00:00:04"))));
        fire(301, 5);
        fire(301, 6);
        fire(301, 7);
        fire(301, 8, "-2");
        // Sub-codes 9 and 10 together yield just one "active true" entry in the expected list.
        fire(301, 9, "TRUE");
        fire(301, 10, "true");
        // Code 302 goes to the connection-state listener, with the address and the state passed as
        // strings.
        fire(302, 0, "00:00:00:00:00:02", "2");
        assertEquals(Arrays.asList("opened true", "connected false", "found 00:00:00:00:00:03", "bond 00:00:00:00:00:04",
                "scan start", "scan finish", "no bluetooth", "bond error -2", "active true",
                "state 00:00:00:00:00:02 2"), got);
    }
}
