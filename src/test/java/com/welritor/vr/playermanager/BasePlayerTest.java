/*
 * Drives BasePlayer directly. Its listener records exceptions as "x" + what:extra:msg and video
 * events as "e" + type:arg:data, and the tests compare those strings. The main looper is idled for
 * posted callbacks, and until() polls for events that arrive from other threads. The tests cover
 * bit-rate and frame-rate limits, a device-specific decoder option, error-code mapping and the
 * fallback to IjkPlayer, live restarts, sources without video, release, and network checks.
 */
package com.welritor.vr.playermanager;

import static android.media.MediaMetadataRetriever.METADATA_KEY_BITRATE;
import static android.media.MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE;
import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_MIMETYPE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;

import com.welritor.vr.mediacommon.EncryptionScanTest;
import com.welritor.vr.playermanager.jni.NativeTestForPlayerManagerTest;
import com.welritor.vr.playermanager.player.PlayState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import fi.iki.elonen.SimpleWebServer;
import unnamed.ExoPlayerWrapper;
import unnamed.IjkPlayer;
import unnamed.f;
import unnamed.ll;

/** BasePlayer's own rules, driven on the test thread with the player stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BasePlayerTest {
    /**
     * Events can be added from other threads while until() reads the list; this list type allows
     * that without locking.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Application app;
    private BasePlayer bp;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        bp = new BasePlayer(app);
        bp.setOnUnityEventForBaseListener(new BasePlayer.VideoEventListener() {
            @Override
            public void onExceptionEvent(int what, int extra, String msg) {
                events.add("x" + what + ":" + extra + ":" + msg);
            }

            @Override
            public void onVideoEvent(int type, int arg, String data) {
                events.add("e" + type + ":" + arg + ":" + data);
            }
        });
    }

    @After
    public void tearDown() {
        bp.release();
    }

    /**
     * Up to 300 rounds of idling and a 10 ms sleep, about 3 seconds, before failing with the
     * events so far as the message.
     */
    private void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(events.toString(), done.getAsBoolean());
    }

    private String file(String name) {
        return new File(app.getFilesDir(), name).getAbsolutePath();
    }

    /** Exception codes and the prepared event, in order: "x4 e0". */
    private String codes() {
        StringBuilder b = new StringBuilder();
        for (String e : events) {
            // Keeps only exception events and the prepared event (type 0), cut at the first colon:
            // "x4:0:msg" becomes "x4".
            if (e.startsWith("x") || e.startsWith("e0:")) b.append(b.length() > 0 ? " " : "").append(e, 0, e.indexOf(':'));
        }
        return b.toString();
    }

    @Test
    public void sizeRules() {
        // 1920x1080: bit rate and frame rate against the best and max scores.
        String[][] cases = {{"8000000", "30"}, {"8000000", "450"}, {"8000000", "500"},
                {"2000000000", "30"}, {"3000000000", "30"}};
        List<String> got = new ArrayList<>();
        for (int i = 0; i < cases.length; i++) {
            String path = file("size" + i + ".mp4");
            PlayerTest.describe(path);
            ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_BITRATE, cases[i][0]);
            ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_CAPTURE_FRAMERATE, cases[i][1]);
            events.clear();
            assertTrue(bp.setDataSource(path, false));
            shadowOf(Looper.getMainLooper()).idle();
            got.add(codes());
        }
        // 8M at 30 only prepares. 450 fps and 2G both add x4 but still prepare, 3G adds x6 and
        // prepares, and 500 fps gives x2 with no prepare.
        assertEquals("[e0, x4 e0, x2, x4 e0, x6 e0]", got.toString());
    }

    @Test
    public void hevcSkipsBFrameDropOnNeptune() throws Exception {
        // Sets the product name the device check in BasePlayer reads.
        ReflectionHelpers.setStaticField(Build.class, "PRODUCT", "neptune_y2");
        List<String> got = new ArrayList<>();
        for (String mime : new String[] {"video/hevc", "video/avc"}) {
            // substring(6) turns "video/hevc" into "hevc", so the files are hevc.mp4 and avc.mp4.
            String path = NativeTestForPlayerManagerTest.describe(app, mime.substring(6) + ".mp4", 3840, 2160, 9000);
            ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_MIMETYPE, mime);
            events.clear();
            assertTrue(bp.setDataSource(path, false));
            shadowOf(Looper.getMainLooper()).idle();
            Map<?, ?> options = (Map<?, ?>) NativeTestForPlayerManagerTest.field(bp.getPlayer(), "player", "options");
            got.add(codes() + " " + options.get("4:drop-b-frame"));
        }
        // hevc gets no "4:drop-b-frame" option, while avc gets 1.
        assertEquals("[e0 null, e0 1]", got.toString());
    }

    @Test
    public void errorMapping() throws Exception {
        String url = "http://127.0.0.1:1/mapped.mp4";
        PlayerTest.describe(url);
        bp.setDataSource(url, false);
        until(() -> events.contains("e0:0:null"));
        // The http source makes the player an ExoPlayerWrapper, which the cast relies on.
        ExoPlayerWrapper exo = (ExoPlayerWrapper) bp.getPlayer();
        events.clear();
        exo.a(new f(new IOException("read")));
        bp.onError(10100, 5, "enc");
        bp.onError(3, 1, "other");
        bp.onError(0, 2, "not live");
        exo.a(new f(new IllegalStateException()));
        // An IOException and an IllegalStateException from exo map to 0 and 3 with the message
        // "other error". onError 10100 becomes 7 with its extra kept, while 3 and 0 pass through
        // with their message.
        assertEquals("[x0:0:other error, x7:5:enc, x3:1:other, x0:2:not live, x3:0:other error]",
                events.toString());
        assertEquals(PlayState.UNPREPARED, bp.getPlayState());

        // A bad HTTP response (102) rebuilds on IjkPlayer and reports nothing itself.
        events.clear();
        exo.a(new f(new ll.e("404")));
        assertTrue(bp.getPlayer() instanceof IjkPlayer);
        until(() -> events.contains("e0:0:null"));
        assertEquals("e0", codes());
    }

    @Test
    public void completionRulesAndLiveRestart() throws Exception {
        String path = file("live.mp4");
        PlayerTest.describe(path);
        bp.setDataSource(path, true);
        shadowOf(Looper.getMainLooper()).idle();
        events.clear();
        bp.onCompletion(bp.getPlayer());
        // A live source that completes before play() reports x1 and falls back to UNPREPARED.
        assertEquals("[x1:0:it do not support : complete]", events.toString());
        assertEquals(PlayState.UNPREPARED, bp.getPlayState());

        bp.setDataSource(path, true);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(150);
        bp.play();
        events.clear();
        bp.onCompletion(bp.getPlayer());
        assertEquals(PlayState.UNPREPARED, bp.getPlayState());
        // Moving the clock 1000 ms lets the scheduled restart run; it reports e3 and then the size
        // event e12.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        until(() -> bp.getPlayState() == PlayState.PLAYING);
        // Error 0 on a live stream restarts it too.
        bp.onError(0, 0, "lost");
        assertEquals("[e3:0:null, e12:0:1920x1080, e3:0:null]", events.toString());
    }

    @Test
    public void liveRestartLoadsSwitchedResolution() throws Exception {
        String path = file("hd.mp4");
        PlayerTest.describe(path);
        bp.setDataSource(path, true);
        shadowOf(Looper.getMainLooper()).idle();
        // Code 9 switches to a 640x360 source, and the live restart must then report that size,
        // not 1920x1080.
        bp.transfer(9, 0, NativeTestForPlayerManagerTest.describe(app, "sd.mp4", 640, 360, 3000));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(150);
        bp.play();
        events.clear();
        bp.onCompletion(bp.getPlayer());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        until(() -> bp.getPlayState() == PlayState.PLAYING);
        assertEquals("[e3:0:null, e12:0:640x360]", events.toString());
    }

    @Test
    public void sourceWithoutVideoIsPreparedTwiceThenRefused() throws Exception {
        String path = file("audio.mp3");
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_DURATION, "3000");
        assertTrue(bp.setDataSource(path, false));
        // An audio-only source is accepted by setDataSource, but it later fails with "no video
        // decoder" and ends unprepared.
        until(() -> events.contains("x1:0:no video decoder"));
        assertEquals(PlayState.UNPREPARED, bp.getPlayState());
    }

    @Test
    public void playersWithoutSourceOrReleased() throws Exception {
        File srt = EncryptionScanTest.write("b.srt", "1\n00:00:01,000 --> 00:00:02,000\nhi\n".getBytes());
        bp.setSubtitleSource(srt.getPath());
        bp.release();
        bp.setSubtitleSource(srt.getPath());
        bp.setSubtitleSource(null);
        // Across the three calls, only one subtitle event arrives: e11 with null data.
        assertEquals("[e11:0:null]", events.toString());

        ExoPlayerWrapper exo = new ExoPlayerWrapper(app);
        exo.createPlayer(null);
        // Before any source is set, width and frame rate are -1.
        assertEquals(-1, exo.getVideoWidth());
        assertEquals(-1, exo.getFrameRate(), 0);
        exo.release();
        IjkPlayer ijk = new IjkPlayer(app);
        ijk.createPlayer(null);
        ijk.release();
        assertTrue(exo.isReleased() && ijk.isReleased());
    }

    @Test
    public void networkRules() throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(bp.setDataSource("http://127.0.0.2:1/v.mp4", false));
        // With no active network, setDataSource returns false at once and reports x5.
        assertEquals("[x5:0:No network is available]", events.toString());

        shadowOf(cm).setActiveNetworkInfo(connected);
        // Port 0 picks a free port. missing.mp4 is not in the served folder, and x5 "No internet
        // access" is expected together with the prepared event.
        SimpleWebServer server = new SimpleWebServer("127.0.0.2", 0, app.getFilesDir(), true);
        server.start();
        try {
            String url = "http://127.0.0.2:" + server.getListeningPort() + "/missing.mp4";
            PlayerTest.describe(url);
            events.clear();
            assertTrue(bp.setDataSource(url, false));
            until(() -> events.contains("x5:0:No internet access") && events.contains("e0:0:null"));
        } finally {
            server.stop();
        }
    }
}
