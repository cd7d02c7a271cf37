package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;

import fi.iki.elonen.SimpleWebServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkCheckerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs one check; returns what the callback got, or for a cancelled check what the checker holds. */
    private Boolean check(String url, boolean streaming, boolean cancelled) {
        final Boolean[] got = {null};
        NetworkChecker.InternetCheckCallback callback = result -> got[0] = result;
        NetworkChecker checker = new NetworkChecker();
        // Cancelled before it starts, so the callback must never be called.
        if (cancelled) checker.cancel();
        checker.startCheck(app, callback, url, streaming);
        checker.awaitResult();
        if (cancelled) {
            assertNull(got[0]);
            return checker.getHasInternetAccess();
        }
        // The callback's value and the getter must agree.
        assertEquals(checker.getHasInternetAccess(), got[0]);
        return got[0];
    }

    @Test
    public void internetCheck() throws Exception {
        // The web server serves files from the app's files dir, so ok.txt answers and none.mp4
        // does not.
        assertTrue(new File(app.getFilesDir(), "ok.txt").createNewFile());
        SimpleWebServer server = new SimpleWebServer("127.0.0.2", 0, app.getFilesDir(), true);
        server.start();
        try {
            String host = "http://127.0.0.2:" + server.getListeningPort();
            assertEquals(true, check(host + "/ok.txt", false, false));
            assertEquals(false, check(host + "/none.mp4", false, false));
        } finally {
            server.stop();
        }
        // A server that takes the connection but never answers.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.2"))) {
            // A backlog of one lets the connection be accepted with nothing ever read or sent, and
            // the check must still end, with false.
            assertEquals(false, check("http://127.0.0.2:" + silent.getLocalPort() + "/v.mp4", false, false));
        }
        assertEquals(false, check("http://127.0.0.2:1/v.mp4", false, false));
        // Streaming mode reports true for the same port 1 that failed just above.
        assertEquals(true, check("http://127.0.0.2:1/v.mp4", true, false));
        assertEquals(true, check("http://127.0.0.1:1/v.mp4", false, false));
        // The cancelled check leaves getHasInternetAccess true.
        assertEquals(true, check("http://127.0.0.1:1/v.mp4", false, true));
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(false, check("http://127.0.0.1:1/v.mp4", true, false));
    }

    @Test
    public void speedIsBytesPerSecondSinceLastCall() throws Exception {
        Field prevTime = NetworkUtils.class.getDeclaredField("prevTime");
        prevTime.setAccessible(true);
        // Setting -1 makes the first call a fresh start, which reports "0".
        prevTime.setLong(null, -1);
        ShadowTrafficStats.setTotalRxBytes(1_000_000);
        long start = System.currentTimeMillis();
        assertEquals("0", NetworkUtils.measureNetSpeed());
        Thread.sleep(200);
        ShadowTrafficStats.setTotalRxBytes(1_500_000);
        int speed = Integer.parseInt(NetworkUtils.measureNetSpeed());
        long elapsed = System.currentTimeMillis() - start;
        // 500,000 bytes arrived over at least 200 ms, so the speed is at most 2,500,000 per
        // second; the interval is also at most elapsed, so the speed is at least 500,000,000 /
        // elapsed, minus one for rounding, e.g. a lower bound of 1,999,999 when elapsed is 250.
        assertTrue(speed + " in " + elapsed, speed <= 2_500_000 && speed >= 500_000_000 / elapsed - 1);
        // After more than 2 s the count starts again.
        prevTime.setLong(null, System.currentTimeMillis() - 2500);
        ShadowTrafficStats.setTotalRxBytes(9_000_000);
        // The 7,500,000-byte jump is not reported.
        assertEquals("0", NetworkUtils.measureNetSpeed());
    }
}
