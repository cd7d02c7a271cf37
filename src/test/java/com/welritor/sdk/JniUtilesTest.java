/*
 * Drives a MainActivity with key events and broadcasts, then checks what the JniUtiles polling
 * calls report. The volume key flags are edges: a read returns true once and clears the flag, so
 * each test first reads every flag to start from false. The click flag is a level that holds from
 * key down to key up. The home and recenter flags are set by broadcasts received while the
 * activity lives. Volume, installed-package and asset helpers are checked against the Robolectric
 * shadows.
 */
package com.welritor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.welritor.sdk.tools.SystemPropertyUtils;
import com.welritor.sdk.tools.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class JniUtilesTest {

    /**
     * Sends a press and then a release of one key code to the activity, as a real key does.
     */
    private static void key(MainActivity activity, int code) {
        activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    @Test
    public void keysReachPolling() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Reads and discards every volume flag so the assertions below start from cleared flags.
        JniUtiles.nativeVolumeUpKeyDown();
        JniUtiles.nativeVolumeUpKeyUp();
        JniUtiles.nativeVolumeDownKeyDown();
        JniUtiles.nativeVolumeDownKeyUp();
        key(activity, KeyEvent.KEYCODE_VOLUME_UP);
        key(activity, KeyEvent.KEYCODE_VOLUME_UP);
        // Two presses give one true read, not two: the flag records that a press happened, without
        // a count.
        assertTrue(JniUtiles.nativeVolumeUpKeyDown());
        assertFalse(JniUtiles.nativeVolumeUpKeyDown());
        assertTrue(JniUtiles.nativeVolumeUpKeyUp());
        assertFalse(JniUtiles.nativeVolumeUpKeyUp());
        // Volume up presses leave the volume down flags untouched.
        assertFalse(JniUtiles.nativeVolumeDownKeyDown());
        key(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertTrue(JniUtiles.nativeVolumeDownKeyDown());
        assertTrue(JniUtiles.nativeVolumeDownKeyUp());
        assertFalse(JniUtiles.nativeVolumeDownKeyDown());
        assertFalse(JniUtiles.nativeVolumeDownKeyUp());
        // the click is a level: held until key up, not cleared by reading
        for (int code : new int[] {KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER}) {
            activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
            assertTrue(JniUtiles.nativeClickStatue());
            assertTrue(JniUtiles.nativeClickStatue());
            activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
            assertFalse(JniUtiles.nativeClickStatue());
        }
        // Center and enter clicks set no volume flags.
        assertFalse(JniUtiles.nativeVolumeUpKeyDown() || JniUtiles.nativeVolumeUpKeyUp());
    }

    @Test
    public void homeAndRecenterBroadcasts() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Context context = controller.get();
        JniUtiles.nativeHomeButtonClick();
        JniUtiles.nativeRecentClick();
        // Set to 0 first, so the later check for 1 shows that the broadcast handler wrote it.
        SystemPropertyUtils.set("service.bootanim.exit", "0");
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        shadowOf(Looper.getMainLooper()).idle();
        // Before the application holds the "system" permission, closing the system dialogs does
        // not count as a home press.
        assertFalse(JniUtiles.nativeHomeButtonClick());
        shadowOf(controller.get().getApplication()).grantPermissions("system");
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", SystemPropertyUtils.get("service.bootanim.exit", ""));
        // The home broadcast sets only the home flag; the recenter flag comes from the separate
        // RECENTER action below.
        assertFalse(JniUtiles.nativeRecentClick());
        assertTrue(JniUtiles.nativeHomeButtonClick());
        assertFalse(JniUtiles.nativeHomeButtonClick());
        context.sendBroadcast(new Intent("com.welritor.action.RECENTER"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(JniUtiles.nativeHomeButtonClick());
        assertTrue(JniUtiles.nativeRecentClick());
        assertFalse(JniUtiles.nativeRecentClick());
        // Once the activity is destroyed, the same broadcast no longer sets the home flag.
        controller.pause().stop().destroy();
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(JniUtiles.nativeHomeButtonClick());
    }

    @Test
    public void volumeAppsAndHandBitmap() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no VolumeUtils, GetVolume answers 0 even though the music stream is at 6.
        JniUtiles.volumeUtils = null;
        activity.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        assertEquals(0, JniUtiles.GetVolume());
        JniUtiles.volumeUtils = new VolumeUtils(activity);
        assertEquals(6, JniUtiles.GetVolume());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.present";
        shadowOf(activity.getPackageManager()).installPackage(info);
        assertTrue(JniUtiles.checkAppExist("com.example.present"));
        assertFalse(JniUtiles.checkAppExist("com.example.absent"));
        // Empty and null package names report false rather than throwing.
        assertFalse(JniUtiles.checkAppExist(""));
        assertFalse(JniUtiles.checkAppExist(null));
        // The hand tips asset decodes to a 64 by 64 bitmap.
        Bitmap hand = Utils.loadBitmapFromAssets(activity, "hand_tips.png");
        assertEquals(64, hand.getWidth());
        assertEquals(64, hand.getHeight());
    }
}
