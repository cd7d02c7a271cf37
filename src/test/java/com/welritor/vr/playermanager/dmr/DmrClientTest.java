/*
 * Robolectric tests of the DMR control broadcasts exchanged between a player and an outside
 * controller. setUp registers a client-side receiver that writes into the same got list as the
 * IMediaControlListener. playerFollowsDmrCommands sends server commands and checks both the
 * player's events and the client broadcasts it sends back. broadcastRules drives
 * MediaControlBroadcastReceiver directly, then through MediaControlBroadcastFactory, then through
 * the static send helpers. Permission checks are simulated by granting and denying PERMISSION on
 * the shadow application.
 */
package com.welritor.vr.playermanager.dmr;

import static com.welritor.vr.playermanager.dmr.MediaControlBroadcastFactory.*;
import static com.welritor.vr.playermanager.jni.NativeTestForPlayerManagerTest.describe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.welritor.vr.playermanager.Player;
import com.welritor.vr.playermanager.PlayerManager;
import com.welritor.vr.playermanager.jni.NativeTestForPlayerManagerTest.Events;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DmrClientTest {
    /**
     * Per the assertions below, senders without this permission are not heard, and only receivers
     * holding it get the client broadcasts.
     */
    private static final String PERMISSION = "com.android.permission.receiver.dmr_control";
    private Application app;
    /** What reached the listener or the client-side receiver, e.g. "pause" or "seekps_command:10". */
    private final List<String> got = new ArrayList<>();
    private final IMediaControlListener listener = new IMediaControlListener() {
        public void onPlayCommand() {
            got.add("play");
        }

        public void onPauseCommand() {
            got.add("pause");
        }

        public void onStopCommand() {
            got.add("stop");
        }

        public void onSeekCommand(int time) {
            got.add("seek:" + time);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Only client-side actions are registered, so server commands sent by the test are never
        // recorded by this receiver.
        IntentFilter filter = new IntentFilter(MEDIA_CLIENT_CMD_PLAY);
        for (String a : new String[]{MEDIA_CLIENT_CMD_PAUSE, MEDIA_CLIENT_CMD_STOP, MEDIA_CLIENT_CMD_DURATION,
                MEDIA_CLIENT_CMD_SEEKPS}) {
            filter.addAction(a);
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The action is cut after its last dot, and the time extra is appended when
                // present. Example: the seek action with time 2500 is recorded as
                // seekps_command:2500.
                got.add(action.substring(action.lastIndexOf('.') + 1)
                        + (intent.hasExtra(PARAM_CMD_TIME) ? ":" + intent.getIntExtra(PARAM_CMD_TIME, 0) : ""));
            }
        }, filter);
    }

    /**
     * A null time sends no extra at all. Idling the main looper delivers the broadcast before send
     * returns.
     */
    private void send(String action, Integer time) {
        Intent intent = new Intent(action);
        if (time != null) {
            intent.putExtra(PARAM_CMD_TIME, time);
        }
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playerFollowsDmrCommands() throws Exception {
        // Granted before the player exists, so both the commands sent to it and its replies pass
        // the permission check.
        shadowOf(app).grantPermissions(PERMISSION);
        // Created before the player so its first events are queued. Each entry starts with the
        // player id, which is why the prefixes below begin with id.
        Events events = new Events(app);
        Player p = PlayerManager.getInstance().createVideoPlayer();
        String id = p.getId() + ":";
        try {
            p.setDataSource("{\"uri\": \"" + describe(app, "a.mp4", 1280, 720, 9000) + "\"}");
            p.initTexture();
            events.await(id + "12:");
            shadowOf(Looper.getMainLooper()).idle();
            // The described 9000 ms length reaches clients as duration_command:9000 once the e12
            // event has come.
            assertTrue(got.toString(), got.contains("duration_command:9000"));
            got.clear();
            send(MEDIA_SERVER_CMD_PLAY, null);
            // next rather than await: the play event, 7, must be the very next one.
            assertEquals(id + "7:0:null", events.next());
            assertTrue(got.toString(), got.contains("play_command"));
            send(MEDIA_SERVER_CMD_SEEKPS, 2500);
            assertEquals(id + "10:2500:null", events.await(id + "10:"));
            assertTrue(got.toString(), got.contains("seekps_command:2500"));
            send(MEDIA_SERVER_CMD_PAUSE, null);
            assertEquals(id + "8:0:null", events.await(id + "8:"));
            assertTrue(got.toString(), got.contains("pause_command"));
            send(MEDIA_SERVER_CMD_STOP, null);
            assertEquals(id + "9:0:null", events.await(id + "9:"));
            // Stop is the only command here that the player does not answer with a client
            // broadcast.
            assertTrue(got.toString(), !got.contains("stop_command"));
        } finally {
            // Destroy comes before events.remove, which must run only after the players are gone.
            PlayerManager.getInstance().destroyVideoPlayer(p);
            events.remove();
        }
    }

    @Test
    public void broadcastRules() {
        MediaControlBroadcastReceiver receiver = new MediaControlBroadcastReceiver();
        // Of this play, sent before any listener is set, and the upper-cased one below, exactly
        // one play is expected.
        receiver.onReceive(app, new Intent(MEDIA_SERVER_CMD_PLAY));
        receiver.setMediaControlListener(listener);
        receiver.onReceive(app, new Intent(MEDIA_SERVER_CMD_PLAY.toUpperCase()));
        receiver.onReceive(app, new Intent(MEDIA_SERVER_CMD_PAUSE));
        receiver.onReceive(app, new Intent(MEDIA_SERVER_CMD_STOP));
        // SEEKPS without a time extra reports seek:0.
        receiver.onReceive(app, new Intent(MEDIA_SERVER_CMD_SEEKPS));
        // A client action and an intent without an action add nothing.
        receiver.onReceive(app, new Intent(MEDIA_CLIENT_CMD_PLAY));
        receiver.onReceive(app, new Intent());
        assertEquals("[play, pause, stop, seek:0]", got.toString());

        got.clear();
        MediaControlBroadcastFactory factory = new MediaControlBroadcastFactory(app);
        factory.register(listener);
        // register(null) must neither throw nor drop the first listener, since the later seek and
        // stop still arrive.
        factory.register(null);
        // A sender without the permission is not heard.
        send(MEDIA_SERVER_CMD_PAUSE, null);
        shadowOf(app).grantPermissions(PERMISSION);
        send(MEDIA_SERVER_CMD_SEEKPS, 70);
        send(MEDIA_SERVER_CMD_STOP, null);
        // unregister twice must not throw, and the play sent afterwards is not heard.
        factory.unregister();
        factory.unregister();
        send(MEDIA_SERVER_CMD_PLAY, null);
        assertEquals("[seek:70, stop]", got.toString());
        shadowOf(app).denyPermissions(PERMISSION);

        got.clear();
        // The first round runs with the permission denied and records nothing. The second, after
        // the grant, records each command once.
        for (int i = 0; i < 2; i++) {
            sendPlayBroadcast(app);
            sendPauseBroadcast(app);
            sendStopBroadcast(app);
            // 2147483648 does not fit in an int and is received as -2147483648, so the duration is
            // narrowed to int on the way.
            sendDurationBroadcast(app, 2147483648L);
            sendSeekBroadcast(app, 1234);
            shadowOf(Looper.getMainLooper()).idle();
            // Only receivers holding the permission get them.
            shadowOf(app).grantPermissions(PERMISSION);
        }
        assertEquals("[play_command, pause_command, stop_command, duration_command:-2147483648, seekps_command:1234]",
                got.toString());
    }
}
