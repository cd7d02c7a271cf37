/*
 * Checks that the device-related helpers handed out by AndroidInterface turn each call into a
 * numbered command on the SVR service, and turn numbered service callbacks back into listener
 * calls. SvrCase connects before each test and clears the command log. After that, svr.setAnswer
 * fixes replies, commands() lists what was sent in order, and fire delivers a callback by command
 * and event number. Rec records every callback into the shared got list, and for the proximity
 * sensor it prefixes its name so that delivery to several listeners can be told apart.
 */
package com.welritor.vr.androidmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.welritor.vr.svrapi.SvrParcel;
import com.welritor.vr.svrapi.SvrStringArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest extends SvrCase {
    /**
     * Shared record of callbacks in arrival order, written by every Rec instance.
     */
    private final List<String> got = new ArrayList<>();

    /**
     * One class implements all the listener interfaces, so a single list shows the order of events
     * across helpers; name is used only by onDistanceFar.
     */
    private class Rec implements DeviceUtils.Listener, DeviceUtils.MouseListener, DeviceUtils.ScreenStatusListener,
            BatteryUtils.Listener, BrightnessUtils.Listener, VolumeUtils.VolumeListener, StorageUtils.StorageListener,
            PermissionUtils.ServiceConnectionListener, WFDUtils.WFDListener, ProximitySensorUtils.SensorListener {
        final String name;
        Rec(String name) { this.name = name; }
        public void onEyeProtection(boolean open) { got.add("eye " + open); }
        public void onState(boolean attached) { got.add("mouse " + attached); }
        public void onSwitch(String status) { got.add("screen " + status); }
        public void onBatteryChanged(int value) { got.add("battery " + value); }
        public void onBatteryStatusChanged(int status) { got.add("battery status " + status); }
        public void onBrightnessChanged(int value) { got.add("brightness " + value); }
        public void onVolumeChanged() { got.add("volume"); }
        public void onSDCardInsert(String path) { got.add("sd " + path); }
        public void onSDCardRemove() { got.add("sd out"); }
        public void onServiceConnected() { got.add("permission on"); }
        public void onServiceDisconnected() { got.add("permission off"); }
        public void onConnectChanged(boolean connected) { got.add("wfd " + connected); }
        public void onDistanceFar(boolean far) { got.add(name + " far " + far); }
    }

    @Test
    public void commandsReachTheService() {
        // The first group answers with "s" plus the command number, the second with the number
        // itself and the third with alternating booleans, so each returned value shows which
        // command produced it.
        for (int n : new int[] {604, 605, 606, 607, 608, 609, 610, 611, 612, 613, 614, 615, 616, 617, 621, 804, 1006,
                1101, 1104}) {
            svr.setAnswer(n, "s" + n);
        }
        for (int n : new int[] {618, 619, 631, 632, 633, 404, 405, 406, 503, 505, 1203, 1204, 1002, 1003}) {
            svr.setAnswer(n, n);
        }
        boolean on = false;
        // on flips before each assignment, so 623 answers true, 626 false, 635 true, 636 false,
        // 1102 true, 805 false and 1305 true.
        for (int n : new int[] {623, 626, 635, 636, 1102, 805, 1305}) {
            svr.setAnswer(n, on = !on);
        }
        DeviceUtils d = ai.getDeviceUtils();
        BatteryUtils bat = ai.getBatteryUtils();
        BrightnessUtils br = ai.getBrightnessUtils();
        VolumeUtils v = ai.getVolumeUtils();
        TimeUtils t = ai.getTimeUtils();
        StorageUtils s = ai.getStorageUtils();
        PermissionUtils p = ai.getPermissionUtils();
        WFDUtils wfd = ai.getWFDUtils();
        // resume and pause send 601 and 602, which open the expected command string.
        d.resume();
        d.pause();
        // Each getter sends one command and returns the reply unchanged; the reply numbers do not
        // always follow call order, for example getMaxBrightness gets 505 and getCurrentBrightness
        // gets 503, and togglePermission is the only getter that logs an argument, as 805[camera].
        List<Object> values = Arrays.asList(d.getDeviceName(), d.getBrand(), d.getProductModel(), d.getCPUModel(),
                d.getGPUModel(), d.getBoardModel(), d.getManufacturer(), d.getAndroidVersion(), d.getResolution(),
                d.getSerialNumber(), d.getSoftwareVersion(), d.getSoftwareVersionCode(), d.getHardwareVersion(),
                d.getWifiMac(), d.getTotalRamStorageSize(), d.getAvailableRamStorageSize(), d.getDisplayWidthPixels(),
                d.getDisplayHeightPixels(), d.getDisplayDensity(), d.getWifiIpAddresses(), d.isOpenEyeProtectionMode(),
                d.isOpenAutoBootCharging(), d.isMouseAttached(), d.isScreenOn(),
                bat.getCurrentBattery(), bat.getMaxBattery(), bat.getBatteryStatus(), br.getMaxBrightness(),
                br.getCurrentBrightness(), v.getMaxVolume(), v.getCurrentVolume(), t.getCurrTime(),
                t.getCurrTimeWithoutYear(), t.is24Hour(), s.getTotalStorageSize(), s.getUsedStorageSize(),
                s.getSDCardPath(), p.getPermissionGroups(), p.togglePermission("camera"), wfd.isConnectWfd());
        assertEquals("[s604, s605, s606, s607, s608, s609, s610, s611, s612, s613, s614, s615, s616, s617, "
                + "618, 619, 631, 632, 633, s621, true, false, true, false, 404, 405, 406, 505, 503, 1203, 1204, "
                + "s1101, s1104, true, 1002, 1003, s1006, s804, false, true]", values.toString());
        // The setters and lifecycle calls below append to the same log with their arguments in
        // brackets, for example setColorTemperature(6500) as 624[6500]; doFactoryReset logs only
        // its boolean, as 620[true].
        d.doFactoryReset(RuntimeEnvironment.getApplication(), true);
        d.openEyeProtectionMode(false);
        d.setColorTemperature(6500);
        d.openAutoBootCharging(true);
        d.reboot();
        d.shutdown();
        d.setScreenOffTimeout(30000);
        bat.resume();
        bat.pause();
        br.resume();
        br.pause();
        br.setBrightness(128);
        br.openBrightness(true);
        v.setVolume(7);
        t.set24Hour(false);
        p.bindAIDLService();
        p.unbindService();
        p.init("ctx");
        wfd.resume();
        wfd.pause();
        assertEquals("601;602;604;605;606;607;608;609;610;611;612;613;614;615;616;617;618;619;631;632;633;621;623;"
                + "626;635;636;404;405;406;505;503;1203;1204;1101;1104;1102;1002;1003;1006;804;805[camera];1305;"
                + "620[true];622[false];624[6500];625[true];627;628;629[30000];401;402;501;502;506[128];507[true];"
                + "1205[7];1103[false];801;802;803[ctx];1301;1302", commands());
    }

    @Test
    public void listenerEventsByCode() throws Exception {
        // The name is left empty because only the proximity callbacks print it.
        Rec rec = new Rec("");
        ai.getDeviceUtils().setListener(rec);
        ai.getDeviceUtils().setScreenStatusListener(rec);
        ai.getDeviceUtils().setMouseListener(rec);
        ai.getBatteryUtils().setListener(rec);
        ai.getBrightnessUtils().setListener(rec);
        ai.getVolumeUtils().setListener(rec);
        // These two setters name a receiving object and method; their calls are read back from the
        // "Unity" log tag, not from got.
        ai.getVolumeUtils().setVolumeChangedListener("Volume", "changed");
        ai.getStorageUtils().setListener(rec);
        ai.getPermissionUtils().setServiceConnectionListener(rec);
        ai.getWFDUtils().setListener(rec);
        ai.getWFDUtils().setOnConnectListener("Wfd", "connect");
        // fire takes a command number, an event number and string arguments; "TRUE" is expected to
        // be read as true.
        fire(603, 0, "TRUE");
        fire(630, 0, "on");
        fire(634, 0, "false");
        // Command 403 is split by event: 1 carries the level, 2 the status, and event 3 adds
        // nothing to the expected list.
        fire(403, 1, "80");
        fire(403, 2, "2");
        fire(403, 3, "9");
        fire(504, 0, "128");
        fire(1202, 0);
        // This callback produces no Rec entry; only the named receiver is called, with its first
        // string, as "Volume.changed(7)".
        fire(1201, 0, "7", "false");
        // For 1001, event 1 reports an inserted card with its path, event 2 a removal and event 3
        // nothing; 806 follows the same pattern for the permission service connection.
        fire(1001, 1, "/sdcard1");
        fire(1001, 2);
        fire(1001, 3, "/x");
        fire(806, 1);
        fire(806, 2);
        fire(806, 3);
        fire(1303, 0, "true");
        fire(1304, 0, "yes", "false");
        // Seventeen fire calls yield twelve entries: three ignored events and two callbacks that
        // go only to the named receivers account for the difference.
        assertEquals(Arrays.asList("eye true", "screen on", "mouse false", "battery 80", "battery status 2",
                "brightness 128", "volume", "sd /sdcard1", "sd out", "permission on", "permission off", "wfd true"), got);
        assertEquals(Arrays.asList("Volume.changed(7)", "Wfd.connect(yes)"), unity());

        // One callback on 901 for all listeners; 902 once the last one leaves.
        ReflectionHelpers.setStaticField(ProximitySensorUtils.class, "mHasRegistered", false);
        // With the static mHasRegistered flag reset and the log cleared, the sensor part starts
        // unregistered and counts only its own commands.
        got.clear();
        svr.getCommands().clear();
        ProximitySensorUtils sensor = ai.getProximitySensorUtils();
        Rec a = new Rec("a");
        Rec b = new Rec("b");
        sensor.addSensorListener(a);
        sensor.addSensorListener(b);
        // Adding a a second time keeps a single entry, since "a far true" appears once.
        sensor.addSensorListener(a);
        fire(901, 0, "true");
        // After a is removed, only b hears the second event.
        sensor.removeSensorListener(a);
        fire(901, 0, "false");
        sensor.removeSensorListener(b);
        // Adding a listener again after the last one has left registers once more, which shows up
        // as a second 901.
        sensor.addSensorListener(a);
        assertEquals(Arrays.asList("a far true", "b far true", "b far false"), got);
        assertEquals("901;902;901", commands());
    }

    @Test
    public void sensorListenersOfTwoInstancesShareOneCallback() throws Exception {
        // The listener list is cleared through one instance only, yet the results cover listeners
        // added to both: one 901 is sent, both listeners hear the first event, only b hears the
        // second, and a single 902 is sent in all.
        ProximitySensorUtils one = new ProximitySensorUtils();
        ProximitySensorUtils two = new ProximitySensorUtils();
        ReflectionHelpers.<List<?>>getField(one, "mSensorListeners").clear();
        ReflectionHelpers.setStaticField(ProximitySensorUtils.class, "mHasRegistered", false);
        Rec a = new Rec("a");
        Rec b = new Rec("b");
        one.addSensorListener(a);
        two.addSensorListener(b);
        fire(901, 0, "true");
        one.removeSensorListener(a);
        fire(901, 0, "false");
        two.removeSensorListener(b);
        assertEquals(Arrays.asList("a far true", "b far true", "b far false"), got);
        assertEquals("901;902", commands());
    }

    @Test
    public void storagePathsMustExist() {
        // An empty path, or one that does not exist on disk, is expected to give -1 without
        // reaching the service, since the log holds only the two calls on the real directory.
        StorageUtils s = ai.getStorageUtils();
        svr.setAnswer(1004, 1004);
        svr.setAnswer(1005, 1005);
        String dir = RuntimeEnvironment.getApplication().getFilesDir().getPath();
        assertEquals("-1 -1 -1 -1", s.getTotalStorageSize("") + " " + s.getUsedStorageSize("") + " "
                + s.getTotalStorageSize(dir + "/none") + " " + s.getUsedStorageSize(dir + "/none"));
        assertEquals(1004, s.getTotalStorageSize(dir));
        assertEquals(1005, s.getUsedStorageSize(dir));
        assertEquals("1004[" + dir + "];1005[" + dir + "]", commands());
        // Command 1007 answers with a wrapped string array, which getAllSDCardPath is expected to
        // return as a String[] in the same order.
        svr.setAnswer(1007, SvrParcel.wrap(SvrStringArray.wrap(new ArrayList<>(Arrays.asList("/sd0", "/sd1")))));
        assertArrayEquals(new String[] {"/sd0", "/sd1"}, s.getAllSDCardPath());
    }
}
