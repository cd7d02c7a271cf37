/*
 * Drives InputMethodApi against KeyboardService, which Robolectric binds for that action in the
 * server package. The keyboard listener and the BindResult callbacks append text to events. take()
 * runs the main looper so posted callbacks arrive, then empties the list. received() lists the
 * messages the service got, as what:arg1:arg2. The tests cover show, select and hide; a second
 * connect; messages sent back to the client messenger; and recovery from a failed bind through a
 * started activity and a service-started broadcast.
 */
package com.welritor.vr.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.welritor.vr.svrservice.KeyboardService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class InputMethodApiTest {

    private static final String SERVER = "com.welritor.vr.server";
    private final Application app = RuntimeEnvironment.getApplication();
    private final Intent bind = new Intent(KeyboardService.ACTION).setPackage(SERVER);
    private final List<String> events = new ArrayList<>();
    private KeyboardService keyboard;
    private InputMethodApi api;

    private final InputMethodApi.KeyboardListener listener = new InputMethodApi.KeyboardListener() {
        public void onUpdateKeyboardSize(int width, int height) {
            events.add("size " + width + "x" + height);
        }

        public void onShowKeyboard() {
            events.add("show");
        }

        public void onTextChanged(String text, int start, int end) {
            events.add("text '" + text + "' " + start + "," + end);
        }

        public void onHideKeyboard() {
            events.add("hide");
        }

        public void onMoveStart() {
            events.add("moveStart");
        }

        public void onMoveEnd() {
            events.add("moveEnd");
        }
    };

    private InputMethodApi.BindResult result(String name) {
        return new InputMethodApi.BindResult() {
            public void onConnected() {
                events.add(name + " connected");
            }

            public void onError() {
                events.add(name + " error");
            }

            public void onDisconnected() {
                events.add(name + " disconnected");
            }
        };
    }

    /** Registers the keyboard service stand-in as ServerApp does, keeping it to read what it received. */
    private void serve(boolean withBinder) {
        // Each call builds a new service instance, so calling serve again inside a test replaces
        // the instance that received() reads.
        keyboard = Robolectric.setupService(KeyboardService.class);
        // With withBinder false the bind succeeds but hands over a null binder, which the api
        // reports as an error.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(SERVER, KeyboardService.class.getName()), withBinder ? keyboard.onBind(bind) : null);
    }

    private List<String> take() {
        // Callbacks are posted to the main looper, so they reach events only after it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> taken = new ArrayList<>(events);
        events.clear();
        return taken;
    }

    private String received() {
        return keyboard.getReceived().stream().map(m -> m.what + ":" + m.arg1 + ":" + m.arg2)
                .collect(Collectors.joining(" "));
    }

    @Before
    public void setUp() {
        serve(true);
        api = new InputMethodApi();
        api.setShowKeyboardListener(listener);
    }

    @Test
    public void showSelectHideThroughKeyboardService() {
        api.connect(app, false, result("r"));
        assertEquals(Arrays.asList("r connected"), take());
        assertTrue(api.isConnected());

        api.show("abc");
        // show produces three events in order: show, the size the service reports, then the text
        // with the cursor at its end (length 3 gives 3,3).
        assertEquals(Arrays.asList("show", "size 1000x400", "text 'abc' 3,3"), take());
        assertEquals(1000, api.getKeyboardWidth());
        assertEquals(400, api.getKeyboardHeight());
        api.setTextSelection(1, 2);
        assertEquals(Arrays.asList("text 'abc' 1,2"), take());
        api.hide();
        assertEquals(Arrays.asList("hide"), take());
        api.updateFocusPosition(5, 6);
        api.performClickDown(1, 2);
        api.performClickUp(3, 4);
        take();
        // Eight messages in all. 110:1:2 carries the selection, and 101, 102 and 103 carry the
        // focus and click coordinates in call order.
        assertEquals("100:0:0 109:0:0 106:0:0 110:1:2 107:0:0 101:5:6 102:1:2 103:3:4", received());

        // Unbinding no longer calls onServiceDisconnected, so isConnected turning false must come
        // from disconnect itself.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        api.disconnect(app);
        assertFalse(api.isConnected());
        // After disconnect, show produces no callback and sends no message; the count stays at 8.
        api.show("lost");
        assertEquals(Arrays.asList(), take());
        assertEquals(8, keyboard.getReceived().size());
    }

    @Test
    public void secondConnectSetsModeAndClientRoutesMessages() throws Exception {
        api.connect(app, false, result("first"));
        // A second connect while bound does not call its BindResult. Its true flag shows up as 109
        // with arg1 1, followed by 108.
        api.connect(app, true, result("second"));
        assertEquals(Arrays.asList("first connected"), take());
        assertEquals("100:0:0 109:1:0 108:0:0", received());

        // The first message's replyTo is the client messenger the api gave the service; sending to
        // it acts as the service would.
        Messenger client = keyboard.getReceived().get(0).replyTo;
        for (int what : new int[] {1004, 1005, 1002, 999, 1003}) {
            client.send(Message.obtain(null, what, 7, 8));
        }
        // 1004 maps to moveStart and 1005 to moveEnd. 1002 reports empty text with the args as the
        // selection, 999 is ignored, and 1003 hides.
        assertEquals(Arrays.asList("moveStart", "moveEnd", "text '' 7,8", "hide"), take());
    }

    @Test
    public void nullBinderAndRefusedBindLetConnectRetry() {
        // A null binder gives only an error callback and leaves the api disconnected, so connect
        // can be called again.
        serve(false);
        api.connect(app, false, result("a"));
        assertEquals(Arrays.asList("a error"), take());
        assertFalse(api.isConnected());

        List<String> unbindable = shadowOf(ShadowInstrumentation.getInstrumentation()).getUnbindableActions();
        // Once bindService refuses this action, the api starts the server's MainActivity instead,
        // with its own package name and the action as extras.
        unbindable.add(KeyboardService.ACTION);
        api.connect(app, false, result("b"));
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(SERVER, "com.compat.svrservice.MainActivity"), start.getComponent());
        assertEquals(app.getPackageName(), start.getStringExtra("package"));
        assertEquals(KeyboardService.ACTION, start.getStringExtra("action"));

        // With the service registered again and binding allowed, the SERVICE_STARTED broadcast
        // makes the api retry, and b gets connected.
        serve(true);
        unbindable.clear();
        app.sendBroadcast(new Intent("com.welritor.svrservice.SERVICE_STARTED"));
        assertEquals(Arrays.asList("b connected"), take());
        assertTrue(api.isConnected());
    }

    @Test
    public void disconnectAfterRetriedBindStopsListeningForServiceStart() {
        List<String> unbindable = shadowOf(ShadowInstrumentation.getInstrumentation()).getUnbindableActions();
        unbindable.add(KeyboardService.ACTION);
        api.connect(app, false, result("a"));
        unbindable.clear();
        Intent started = new Intent("com.welritor.svrservice.SERVICE_STARTED");
        app.sendBroadcast(started);
        assertEquals(Arrays.asList("a connected"), take());

        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        api.disconnect(app);
        // After disconnect, the broadcast brings no new connect, which shows the listener for it
        // was removed.
        app.sendBroadcast(started);
        assertEquals(Arrays.asList(), take());
        assertFalse(api.isConnected());
    }
}
