/*
 * Robolectric tests for com.welritor.sdk.VolumeUtils. The first builds MainActivity so that it
 * creates JniUtiles.volumeUtils, then checks that out-of-range setVolume calls are ignored and
 * that each onVolumeChanged passes the current level to the named object and method, read back
 * from the "Unity" log tag. The second registers listeners through both constructors and sends
 * volume, headset-plug and Bluetooth headset broadcasts, checking how many reports arrive and that
 * unregistering stops them.
 */
package com.welritor.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;

import com.welritor.sdk.tools.SystemPropertyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VolumeUtilsTest {

    @Test
    public void unityHearsHeadsetVolume() {
        // The product property is set and volumeUtils cleared before the activity is built, so
        // setup creates a new VolumeUtils while that product value is in place.
        SystemPropertyUtils.set("ro.build.product", "neptune-y2");
        JniUtiles.volumeUtils = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        VolumeUtils volume = JniUtiles.volumeUtils;
        volume.setVolumeChangedListener("VolumeObject", "OnVolume");
        int max = volume.getMaxVolume();
        // Only the first call is expected to take effect: -1 is below zero and max + 1 is above
        // the maximum, so the level stays 5.
        volume.setVolume(5);
        volume.setVolume(-1);
        volume.setVolume(max + 1);
        assertEquals(5, volume.getCurrentVolume());
        // Each onVolumeChanged call logs one line and setVolume logs none to this tag, because
        // exactly two lines are expected, 5 and then max.
        volume.onVolumeChanged();
        volume.setVolume(max);
        volume.onVolumeChanged();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        assertEquals(2, logs.size());
        assertEquals("VolumeObject.OnVolume(5)", logs.get(0).msg);
        assertEquals("VolumeObject.OnVolume(" + max + ")", logs.get(1).msg);
    }

    @Test
    public void receiverReportsVolume() {
        Application app = RuntimeEnvironment.getApplication();
        List<Integer> heard = new ArrayList<>();
        // This throwaway instance's listener would add negated values; none appear in heard, so
        // only the listener passed to the second instance's constructor is expected to report.
        new VolumeUtils(app).setListener(v -> heard.add(-v));
        VolumeUtils volume = new VolumeUtils(app, heard::add);
        volume.setVolume(3);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Four broadcasts are sent, but the expected list holds only three reports of 3, so one of
        // them produces no report.
        Intent[] intents = {new Intent("android.media.VOLUME_CHANGED_ACTION"), new Intent(Intent.ACTION_HEADSET_PLUG),
                new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0),
                new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)};
        int[] profileStates = {BluetoothProfile.STATE_CONNECTING, BluetoothProfile.STATE_CONNECTED};
        for (Intent intent : intents) {
            app.sendBroadcast(intent);
        }
        // Receivers run on the main looper, so it must be idled before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(3, 3, 3), heard);
        // Of the connecting and connected states, only one adds a report, which brings the list to
        // four entries.
        for (int state : profileStates) {
            shadowOf(adapter).setProfileConnectionState(BluetoothProfile.HEADSET, state);
            app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of(3, 3, 3, 3), heard);
        // After unregistering, a further volume broadcast must leave the list unchanged.
        volume.unregisterVolumeChangeReceiver(app);
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(3, 3, 3, 3), heard);
    }
}
