/*
 * Robolectric tests for VRAPI. The first drives initAtw against the secure setting
 * "enabled_vr_listeners" and checks how the SDK's VrListener component is merged with whatever
 * value is already there, then reads the outcome of setVrMode from the log. The second checks that
 * setVrThread stores the calling thread's native id in the private field threadTid, and that
 * VrListener logs each VR activity change, including a null one.
 */
package com.welritor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class VRAPITest {

    /**
     * Returns the message of the newest log entry for a tag; it throws if the tag has no entries,
     * so any test that calls it expects at least one line under that tag.
     */
    private static String last(String tag) {
        return ShadowLog.getLogsForTag(tag).get(ShadowLog.getLogsForTag(tag).size() - 1).msg;
    }

    @Test
    public void initAtwAndVrMode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String key = "enabled_vr_listeners";
        // Clearing the flag first lets the isAtwEnabled check below show that initAtw itself
        // turned it on.
        VRAPI.setAtwEnable(false);
        assertTrue(VRAPI.initAtw(activity, VRAPI.MODE_NORMAL | VRAPI.MSAA_8X));
        assertTrue(VRAPI.isAtwEnabled());
        assertEquals("com.welritor.sdk/com.welritor.sdk.VrListener", Settings.Secure.getString(activity.getContentResolver(), key));
        // With a foreign listener already stored, the expected result keeps that entry and appends
        // the SDK component after a colon.
        Settings.Secure.putString(activity.getContentResolver(), key, "com.other/.Listener");
        VRAPI.initAtw(activity, 1);
        assertEquals("com.other/.Listener:com.welritor.sdk/com.welritor.sdk.VrListener",
                Settings.Secure.getString(activity.getContentResolver(), key));
        // An entry in the short "package/.Class" form for the SDK's own listener is expected to
        // count as already present, so the setting stays unchanged rather than gaining the long
        // form as well.
        Settings.Secure.putString(activity.getContentResolver(), key, "com.welritor.sdk/.VrListener");
        VRAPI.initAtw(activity, 1);
        assertEquals("com.welritor.sdk/.VrListener", Settings.Secure.getString(activity.getContentResolver(), key));
        VRAPI.setVrMode(activity, true);
        assertEquals("setVrMode success:true", last("VRAPI"));
    }

    @Test
    public void vrThreadAndListener() throws Exception {
        VRAPI.setVrThread();
        // threadTid is private, so it is read by reflection; the expected value comes from
        // JniUtiles.nativeGetTid() on the same test thread that called setVrThread.
        Field tid = VRAPI.class.getDeclaredField("threadTid");
        tid.setAccessible(true);
        assertEquals(JniUtiles.nativeGetTid(), tid.getInt(null));
        VrListener listener = Robolectric.setupService(VrListener.class);
        listener.onCurrentVrActivityChanged(new ComponentName("com.example.vr", "com.example.vr.Scene"));
        assertEquals("onCurrentVrActivityChanged:com.example.vr/com.example.vr.Scene", last("AvrAPI"));
        // A null component must not throw; it is logged as the word null.
        listener.onCurrentVrActivityChanged(null);
        assertEquals("onCurrentVrActivityChanged:null", last("AvrAPI"));
    }
}
