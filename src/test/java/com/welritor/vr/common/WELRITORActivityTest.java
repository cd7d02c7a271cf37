/*
 * Drives WELRITORActivity through broadcasts, a new intent, an activity result and lifecycle
 * changes, and checks which Java listeners and Unity messages each one triggers. Java listeners
 * append to events directly, while Unity messages are collected from log entries tagged "Unity"
 * when take() runs. Each take() clears both sources, so every assertion sees only what the step
 * just before it produced.
 */
package com.welritor.vr.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class WELRITORActivityTest {

    private final List<String> events = new ArrayList<>();

    /**
     * Unity messages are appended after the direct events, so expected lists put listener entries
     * first, whatever the real order.
     */
    private List<String> take() {
        events.addAll(ShadowLog.getLogsForTag("Unity").stream().map(l -> l.msg).collect(Collectors.toList()));
        ShadowLog.clear();
        List<String> taken = new ArrayList<>(events);
        events.clear();
        return taken;
    }

    private void broadcast(String... actions) {
        for (String action : actions) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        }
        // Runs the queued receivers on the main looper, so their effects are in place before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void callbacksReachListenersAndUnity() {
        ActivityController<WELRITORActivity> controller = Robolectric.buildActivity(WELRITORActivity.class).setup();
        WELRITORActivity a = controller.get();
        a.setOnDeviceHomeListener(() -> events.add("home"));
        a.setOnExtensionBroadcastReceiver(i -> events.add(i.getAction()));
        a.setOnNewIntentListener("Scene", "OnNewIntent");
        a.setNewIntentListener(() -> events.add("newIntent"));
        a.setEnterBackgroundListener("Scene", "OnBackground");
        a.setEnterBackgroundListener(() -> events.add("background"));
        a.setOnActivityResultListener((request, result, data) -> events.add(request + ":" + result + ":" + data.getAction()));
        // Discards anything produced during setup and listener registration.
        take();

        String[] extension = {"svr.intent.action_extension", "com.welritor.control.server.play_command",
            "com.welritor.control.server.pause_command", "com.welritor.control.server.stop_command",
            "com.welritor.control.server.seekps_command"};
        // The close-dialogs action reaches the home listener, the other svr action reaches
        // nothing, and each extension action is passed on unchanged.
        broadcast(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, "svr.intent.action_other");
        broadcast(extension);
        List<String> expected = new ArrayList<>(Arrays.asList(extension));
        expected.add(0, "home");
        assertEquals(expected, take());
        a.setOnDeviceHomeListener(null);
        // With no home listener, the close-dialogs action falls through to the extension receiver.
        broadcast(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        assertEquals(Arrays.asList(Intent.ACTION_CLOSE_SYSTEM_DIALOGS), take());

        controller.newIntent(new Intent("again"));
        assertEquals(Arrays.asList("newIntent", "Scene.OnNewIntent(onNewIntent)"), take());

        a.startActivityForResult(new Intent("pick"), 7);
        shadowOf(a).receiveResult(new Intent("pick"), Activity.RESULT_OK, new Intent("picked"));
        // RESULT_OK is -1, so request code, result and data action read 7:-1:picked.
        assertEquals(Arrays.asList("7:-1:picked"), take());

        a.UnityOnPaused(false);
        controller.pause().stop();
        // On stop, both background listeners fire: the Java one and then, from the log, the Unity
        // one.
        assertEquals(Arrays.asList("background", "Scene.OnBackground(EnterBackground)"), take());
        shadowOf((android.os.PowerManager) a.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
        // With the screen reported off, a further pause and stop produce no background event.
        controller.start().resume().pause().stop();
        assertEquals(Arrays.asList(), take());

        controller.destroy();
        broadcast(extension[0]);
        // After destroy, the extension broadcast no longer reaches any listener.
        assertEquals(Arrays.asList(), take());
    }
}
