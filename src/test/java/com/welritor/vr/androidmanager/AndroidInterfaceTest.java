/*
 * Tests the lifecycle of the AndroidInterface singleton against the SVR service that
 * ServerApp.install registers. init returns at once and hands out helpers straight away, but it
 * reports to its InitListener only after the main looper runs. A second init reports nothing to
 * its new listener, and release notifies the first listener and leaves the FOTA helper returning
 * defaults. The second test shows that a helper getter called off the main thread blocks until the
 * connection outcome is known.
 */
package com.welritor.vr.androidmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.welritor.sdk.example.ServerApp;
import com.welritor.vr.svrapi.SvrManager;
import com.welritor.vr.svrservice.SvrService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AndroidInterfaceTest {

    /** Forgets the AndroidInterface and SvrManager singletons left by earlier tests. */
    public static void reset() {
        ReflectionHelpers.setStaticField(AndroidInterface.class, "mInstance", null);
        ReflectionHelpers.setStaticField(SvrManager.class, "sInstance", null);
    }

    /**
     * Builds an InitListener that appends each callback's name to events, so the order of
     * callbacks can be compared as one string.
     */
    private static AndroidInterface.InitListener record(final List<String> events) {
        return new AndroidInterface.InitListener() {
            public void onInitialized() {
                events.add("initialized");
            }

            public void onInitError() {
                events.add("error");
            }

            public void onReleased() {
                events.add("released");
            }
        };
    }

    @Test
    public void initConnectsAndReleaseDisconnects() {
        reset();
        Application app = RuntimeEnvironment.getApplication();
        SvrService svr = ServerApp.install(app);
        AndroidInterface ai = AndroidInterface.getInstance();
        List<String> events = new ArrayList<>();
        // The helpers exist right after init, but the listener stays silent until the main looper
        // is idled, so the connection is reported asynchronously.
        ai.init(app, record(events));
        assertNotNull(ai.getFotaUtils());
        assertEquals("[]", events.toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[initialized]", events.toString());
        // The service is set to answer true for command 708, and hasNewVersion is expected to pass
        // that answer through while connected.
        svr.setAnswer(708, true);
        assertTrue(ai.getFotaUtils().hasNewVersion());

        List<String> second = new ArrayList<>();
        // A second init on the same instance gives its listener no callback, even after the looper
        // is idled.
        ai.init(app, record(second));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", second.toString());

        // release calls onReleased on the first listener only; afterwards the FOTA helper gives
        // false and -1, even though the service still answers true for 708.
        ai.release();
        assertEquals("[initialized, released]", events.toString());
        assertFalse(ai.getFotaUtils().hasNewVersion());
        assertEquals(-1, ai.getFotaUtils().getPackageSize());
        // Resetting again keeps the singletons left by this test out of the next test.
        reset();
    }

    @Test
    public void backgroundGetterWaitsForConnection() throws Exception {
        reset();
        Application app = RuntimeEnvironment.getApplication();
        ServerApp.install(app);
        final AndroidInterface ai = AndroidInterface.getInstance();
        // A null listener is accepted here.
        ai.init(app, null);
        // On the test thread the getter returns at once, before the looper has run.
        assertNotNull(ai.getDeviceUtils());
        final AtomicReference<Object> got = new AtomicReference<>();
        Thread t = new Thread(new Runnable() {
            public void run() {
                got.set(ai.getDeviceUtils());
            }
        });
        t.start();
        // The background call is expected to still be blocked after 300 ms, because the connection
        // outcome is delivered only when the main looper runs.
        t.join(300);
        assertTrue("waits for the outcome", t.isAlive());
        // Idling the looper completes the connection, which must release the waiting thread within
        // 3 s with a non-null helper.
        shadowOf(Looper.getMainLooper()).idle();
        t.join(3000);
        assertFalse(t.isAlive());
        assertNotNull(got.get());
        reset();
    }
}
