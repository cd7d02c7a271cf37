/*
 * Drives SvrManager against an in-process SvrService under Robolectric, checking how it binds,
 * what it reports to its ConnectListener, and what each command sends and returns. The service
 * records every command with its arguments, so tests compare svr.getCommands() with what the
 * manager should have sent. The listener logs each event into a list that assertions read as a
 * string. Binding failures come from Robolectric's unbindable components and actions. The main
 * looper is idled by hand, so connection and broadcast callbacks arrive only when a test asks for
 * them.
 */
package com.welritor.vr.svrapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.welritor.sdk.example.ServerApp;
import com.welritor.vr.androidmanager.AndroidInterfaceTest;
import com.welritor.vr.svrservice.SvrService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SvrManagerTest {
    /**
     * Broadcast that tells the manager the server app's activity is up; the refused-bind test
     * sends it to trigger a second bind, and release must unregister the receiver for it.
     */
    private static final String STARTED = "com.welritor.svrservice.SERVICE_STARTED";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private SvrService svr;
    private SvrManager manager;

    /** Records each event; onConnected also the number of commands the service had by then. */
    private final SvrManager.ConnectListener listener = new SvrManager.ConnectListener() {
        public void onConnected(ISvrService s) {
            // The count shows how many commands reached the service before onConnected ran:
            // callbacks set before init are sent first, so one pending callback gives "connected
            // 1".
            events.add("connected " + svr.getCommands().size());
        }

        public void onConnectError() {
            events.add("error");
        }

        public void onDisconnected() {
            events.add("disconnected");
        }
    };

    /**
     * Does nothing; tests only check that the service keeps this very object.
     */
    private final SvrCallback cb = new SvrCallback() {
        public void callback(int id, List<String> strings, List<SvrParcel> parcels) {
        }
    };

    @Before
    public void setUp() {
        AndroidInterfaceTest.reset();
        svr = ServerApp.install(app);
        // Cleared so the count in "connected N" and the command list start from zero in each test.
        svr.getCommands().clear();
        manager = SvrManager.getInstance();
        // With this off, unbinding does not fire the shadow's onServiceDisconnected, so the
        // "disconnected" event seen after release comes from the manager itself.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    @After
    public void tearDown() {
        AndroidInterfaceTest.reset();
    }

    private void idle() {
        // Runs tasks posted to the main looper, which is when service connections and broadcasts
        // reach the manager; assertions made before it see only what happened synchronously.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refusedWithoutServerActivityAnswersDefaults() {
        // Binding to the server's service fails and no server activity is registered, so init ends
        // in onConnectError and starts nothing.
        shadowOf(app).declareComponentUnbindable(
                new ComponentName("com.welritor.vr.server", "com.welritor.vr.svrservice.SvrService"));
        // Answers are set so the fallbacks below can be told apart from real replies: a bound
        // service would return 30, true, "five" and the parcel.
        svr.setAnswer(3, 30);
        svr.setAnswer(4, true);
        svr.setAnswer(5, "five");
        svr.setAnswer(6, SvrParcel.wrap(new SvrStringArray(null)));
        manager.init(app, listener);
        idle();
        assertEquals("[error]", events.toString());
        assertNull(shadowOf(app).getNextStartedActivity());

        SvrParcel p = SvrParcel.wrap(new SvrStringArray(null));
        manager.doCommand(1);
        manager.setCallback(2, cb);
        manager.doCommandWithParams(2, "a");
        manager.doCommandWithParcelParams(2, p);
        manager.doCommandWithParcelParamsAndCallbacks(2, null, cb);
        // An unbound int command yields -1, while the service's own default for a missing answer
        // is 0, so the -1 comes from the manager.
        assertEquals(-1, manager.doIntCommand(3));
        assertEquals(-1, manager.doIntCommandWithParams(3, "a"));
        assertEquals(-1, manager.doIntCommandWithParcelParams(3, p));
        assertFalse(manager.doBooleanCommand(4));
        assertFalse(manager.doBooleanCommandWithParams(4));
        assertFalse(manager.doBooleanCommandWithParcelParams(4, p));
        assertNull(manager.doStringCommand(5));
        assertNull(manager.doStringCommandWithParams(5));
        assertNull(manager.doParcelCommand(6));
        assertNull(manager.doParcelCommandWithParams(6));
        // The empty list proves that none of the calls above reached the service.
        assertEquals("[]", svr.getCommands().toString());
    }

    @Test
    public void refusedStartsServerActivityAndBindsWhenItStarted() {
        String action = ISvrService.class.getName();
        // Binding by the ISvrService action fails, but the activity added below exists, so the
        // manager starts it instead of reporting an error.
        shadowOf(app).declareActionUnbindable(action);
        ComponentName activity = new ComponentName("com.welritor.vr.server", "com.compat.svrservice.MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        manager.init(app, listener);
        idle();
        // No event yet: the manager waits for the server's broadcast rather than failing.
        assertEquals("[]", events.toString());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(activity, started.getComponent());
        assertEquals(app.getPackageName(), started.getStringExtra("package"));
        // Flags are compared exactly, so FLAG_ACTIVITY_NEW_TASK must be the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());

        // Making the action bindable again lets the bind triggered by the broadcast succeed;
        // "connected 0" shows that no command was pending.
        shadowOf(ShadowInstrumentation.getInstrumentation()).getUnbindableActions().remove(action);
        app.sendBroadcast(new Intent(STARTED));
        idle();
        assertEquals("[connected 0]", events.toString());
        svr.setAnswer(3, 33);
        assertEquals(33, manager.doIntCommand(3));

        // release reports onDisconnected at once, without idling, and commands after it fall back
        // to -1.
        manager.release();
        assertEquals("[connected 0, disconnected]", events.toString());
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(STARTED)));
        assertEquals(-1, manager.doIntCommand(3));
    }

    @Test
    public void deathRebindsAndReplaysCallbacks() throws Exception {
        SvrCallback cb2 = new SvrCallback() {
            public void callback(int id, List<String> strings, List<SvrParcel> parcels) {
            }
        };
        // Set before init, so it is queued and sent on connect.
        manager.setCallback(701, cb);
        manager.init(app, listener);
        idle();
        assertEquals("[connected 1]", events.toString());
        // Set while connected, so it goes straight to the service.
        manager.setCallback(1202, cb2);
        assertSame(cb2, svr.getCallback(1202));
        svr.getCommands().clear();
        events.clear();

        // Simulates the service dying: the error is reported synchronously, and commands return -1
        // until the rebind posted to the looper runs.
        manager.deathRecipient.binderDied();
        assertEquals("[error]", events.toString());
        assertEquals(-1, manager.doIntCommand(3));
        idle();
        // After the rebind both callbacks are sent again before onConnected, giving "connected 2";
        // containsAll is used because their order is not checked.
        assertEquals("[error, connected 2]", events.toString());
        List<Integer> replayed = new ArrayList<>();
        for (SvrService.Command c : svr.getCommands()) {
            replayed.add(c.command);
        }
        assertTrue(replayed.containsAll(Arrays.asList(701, 1202)));
        assertSame(cb, svr.getCallback(701));
        svr.setAnswer(3, 34);
        assertEquals(34, manager.doIntCommand(3));
    }

    @Test
    public void callbacksSetWhileUnboundAreSentOnConnect() {
        manager.setCallback(701, cb);
        manager.init(app, listener);
        idle();
        assertSame(cb, svr.getCallback(701));
        manager.release();
        // Set after release, while unbound; the second init must still deliver it.
        manager.setCallback(1202, cb);
        manager.init(app, listener);
        idle();
        assertSame(cb, svr.getCallback(1202));
    }

    @Test
    public void commandsCarryTheirArgumentsAndAnswers() {
        manager.init(app, listener);
        idle();
        List<String> late = new ArrayList<>();
        SvrManager.ConnectListener second = new SvrManager.ConnectListener() {
            public void onConnected(ISvrService s) {
                late.add("connected");
            }

            public void onConnectError() {
            }

            public void onDisconnected() {
            }
        };
        // Calling init while already connected calls the new listener's onConnected at once, with
        // no idle, and the first listener hears nothing more.
        manager.init(app, second);
        assertEquals("[connected]", late.toString());
        assertEquals("[connected 0]", events.toString());

        SvrParcel p = SvrParcel.wrap(SvrStringArray.wrap(new ArrayList<>(Arrays.asList("p"))));
        svr.setAnswer(4, 40);
        svr.setAnswer(5, true);
        svr.setAnswer(6, "six");
        svr.setAnswer(7, p);
        svr.setAnswer(8, 80);
        svr.setAnswer(9, true);
        svr.setAnswer(11, 110);
        svr.setAnswer(12, "twelve");
        svr.setAnswer(13, p);
        svr.setAnswer(14, true);
        // Command 2 with no strings still sends an empty list, not null.
        manager.doCommandWithParams(1, "a", "b");
        manager.doCommandWithParams(2);
        manager.doCommandWithParcelParams(3, p);
        assertEquals(40, manager.doIntCommandWithParams(4, "x"));
        assertTrue(manager.doBooleanCommandWithParams(5, "y"));
        assertEquals("six", manager.doStringCommandWithParams(6, "z"));
        assertSame(p, manager.doParcelCommandWithParams(7, "w"));
        assertEquals(80, manager.doIntCommandWithParcelParams(8, p));
        assertTrue(manager.doBooleanCommandWithParcelParams(9, p));
        manager.doCommandWithParcelParamsAndCallbacks(10, Arrays.asList(p), cb);
        assertEquals(110, manager.doIntCommand(11));
        assertEquals("twelve", manager.doStringCommand(12));
        assertSame(p, manager.doParcelCommand(13));
        assertTrue(manager.doBooleanCommand(14));
        manager.doCommand(15);
        // Each entry is number, strings, parcels: string variants send a null parcel list, parcel
        // variants a null string list, and plain variants null for both; the parcel prints as [p].
        assertEquals("[1 [a, b] null, 2 [] null, 3 null [[p]], 4 [x] null, 5 [y] null, 6 [z] null, "
                + "7 [w] null, 8 null [[p]], 9 null [[p]], 10 null [[p]], 11 null null, 12 null null, "
                + "13 null null, 14 null null, 15 null null]", svr.getCommands().toString());
        // Command 10's callback is kept by the service under its number.
        assertSame(cb, svr.getCallback(10));
    }
}
