/*
 * Robolectric tests that drive a Player from PlayerManager end to end and check what it reports
 * back through the NativeTestForPlayerManager listener list. setUp initialises NativeInterface,
 * registers the engine listener and creates a fresh player, and tearDown destroys it before
 * unregistering, so each test starts with an empty events list holding only this player's video
 * and exception events plus volume notices. Stream metadata comes from
 * ShadowMediaMetadataRetriever entries keyed by the exact source string. Clock time moves only
 * through advance, while await polls in real time and idles the main looper between tries.
 */
package com.welritor.vr.playermanager;

import static android.media.MediaMetadataRetriever.METADATA_KEY_BITRATE;
import static android.media.MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE;
import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.welritor.vr.playermanager.jni.NativeInterface;
import com.welritor.vr.playermanager.jni.NativeTestForPlayerManager;
import com.welritor.vr.playermanager.player.PlayState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * A CopyOnWriteArrayList, because listener calls may add entries while await scans the list on
     * the test thread. Each entry is "e" or "x", then what:arg:msg, or the bare word volume.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Application app;
    private Player player;
    /**
     * Video and exception events are kept only when their id is this player's, so any other
     * player's events are dropped. Volume changes carry no id and are always recorded.
     */
    private final NativeTestForPlayerManager.PlayerManagerListener engine =
            new NativeTestForPlayerManager.PlayerManagerListener() {
                @Override
                public void onVideoEvent2(int id, int what, int arg, String msg) {
                    if (id == player.getId()) events.add("e" + what + ":" + arg + ":" + msg);
                }

                @Override
                public void onExceptionEvent2(int id, int what, int arg, String msg) {
                    if (id == player.getId()) events.add("x" + what + ":" + arg + ":" + msg);
                }

                @Override
                public void onVolumeChanged(int volume) {
                    events.add("volume");
                }
            };

    /** Describes a 3 s 1920x1080 stream at 8 Mbit/s and 30 fps. */
    static void describe(String source) {
        // The key is the exact string, so the same absolute path or URL must later appear in the
        // JSON given to setDataSource.
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_VIDEO_HEIGHT, "1080");
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_BITRATE, "8000000");
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_CAPTURE_FRAMERATE, "30");
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        NativeInterface.getInstance().init(app);
        // The listener is registered before the player is created, so no event sent during
        // creation or preparation is missed.
        NativeTestForPlayerManager.getInstance().addListener(engine);
        player = PlayerManager.getInstance().createVideoPlayer();
    }

    @After
    public void tearDown() {
        // The player is destroyed before the listener is removed, so the listener list does not
        // change while the player may still send.
        PlayerManager.getInstance().destroyVideoPlayer(player);
        NativeTestForPlayerManager.getInstance().removeListener(engine);
    }

    /** Waits (real time) until an event starting with prefix came; returns its index. */
    private int await(String prefix, int from) throws InterruptedException {
        // Up to 500 rounds with a 10 ms sleep, about 5 s in all, before the test fails. Each round
        // rescans from index from, so an event that is already present is found at once.
        for (int i = 0; i < 500; i++) {
            for (int j = from; j < events.size(); j++) {
                if (events.get(j).startsWith(prefix)) return j;
            }
            // Runs tasks posted to the main looper, in case events are delivered through it rather
            // than directly from a worker.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // fail throws AssertionError, so -1 is never actually returned.
        fail("no " + prefix + " in " + events);
        return -1;
    }

    private void advance(long ms) throws InterruptedException {
        // Moves the shadowed clock forward without real waiting, then sleeps 100 ms of real time
        // so other threads can react to the jump.
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        Thread.sleep(100);
    }

    private String source(String uri, String path) {
        // A null uri or path is written as the JSON literal null, and the values are inserted
        // without escaping. Example: source(null, "/f") gives
        // {"uri":null,"path":"/f","isLive":false}.
        return "{\"uri\":" + (uri == null ? "null" : "\"" + uri + "\"")
                + ",\"path\":" + (path == null ? "null" : "\"" + path + "\"") + ",\"isLive\":false}";
    }

    @Test
    public void playsLocalFileThroughIjkAndReportsToEngine() throws Exception {
        // setDataSource returns false for null, for malformed JSON and for a source whose uri and
        // path are both null.
        assertFalse(player.setDataSource(null));
        assertFalse(player.setDataSource("{"));
        assertFalse(player.setDataSource(source(null, null)));
        // The file is never written. Only its metadata is described, which is enough here.
        String path = new File(app.getFilesDir(), "clip.mp4").getAbsolutePath();
        describe(path);
        assertTrue(player.setDataSource(source(null, path)));
        int texture = player.initTexture();
        assertEquals(texture, player.getExternalSurfaceTextureId());
        await("e12:", 0);
        // The exact list fixes the order: the texture event carrying the texture id, then e0, then
        // e12 carrying the described size, with nothing in between.
        assertEquals("[e6:" + texture + ":texture created, e0:0:null, e12:0:1920x1080]", events.toString());
        assertEquals(3000, player.getTotalTime());
        assertEquals(1920, player.getVideoWidth());
        assertEquals(1080, player.getVideoHeight());
        assertEquals(8000000, player.getBitRate());
        assertEquals(30f, player.getFrameRate(), 0);
        // The state is compared as an ordinal through getPlayStateToInt.
        assertEquals(PlayState.PREPARED.ordinal(), player.getPlayStateToInt());

        player.play();
        assertTrue(player.isPlaying());
        // 1000 ms of clock time while playing gives an e5 event with argument 1000.
        advance(1000);
        await("e5:1000:null", 0);
        player.pause();
        assertEquals(PlayState.PAUSE, player.getPlayState());
        advance(500);
        // While paused, the extra 500 ms leaves the position at 1000. A seek while paused moves it
        // at once.
        assertEquals(1000, player.getCurrentTime());
        player.seekTo(2000);
        assertEquals(2000, player.getCurrentTime());

        // With looping on, 1500 ms from 2000 passes the 3000 ms end, yet the player keeps playing
        // and sends no e1.
        player.setLoop(true);
        player.play();
        advance(1500);
        assertTrue(player.isPlaying());
        player.setLoop(false);
        // After looping is switched off and the position is set to 2500, there is still no e1. The
        // next 600 ms pass 3000, which gives e1 and the COMPLETED state.
        player.seekTo(2500);
        assertFalse(events.toString().contains("e1:"));
        advance(600);
        await("e1:0:null", 0);
        assertEquals(PlayState.COMPLETED, player.getPlayState());
        // stop after completion goes back to PREPARED, not UNPREPARED.
        player.stop();
        assertEquals(PlayState.PREPARED, player.getPlayState());

        player.setCurrentVolume(player.getMaxVolume() - 1);
        assertEquals(player.getMaxVolume() - 1, player.getCurrentVolume());
        // Across setCurrentVolume and these three broadcasts, exactly two volume events are
        // expected in total.
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        app.sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG"));
        app.sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> volume = new ArrayList<>(events);
        volume.removeIf(e -> !e.equals("volume"));
        assertEquals(2, volume.size());

        File media = new File(app.getFilesDir(), "media");
        // files/media must already exist here, because createNewFile does not create parent
        // directories.
        assertTrue(new File(media, "old.bin").createNewFile());
        assertTrue(new File(media, "dir").mkdirs() && new File(media, "dir/kept").createNewFile());
        // clearCache is expected to delete the plain file directly under media and keep the
        // subdirectory, so only dir remains in the listing.
        PlayerManager.getInstance().clearCache();
        assertEquals("[dir]", java.util.Arrays.toString(media.list()));
    }

    @Test
    public void playsHttpAndLocalPlaylistThroughExoAndFallsBackToIjk() throws Exception {
        String url = "http://127.0.0.1:1/clip.mp4";
        // Metadata for a URL on a port with nothing listening; the expected events show
        // preparation still succeeds.
        describe(url);
        assertTrue(player.setDataSource(source(url, null)));
        int texture = player.initTexture();
        int p = await("e0:", 0);
        // An http source gives its own order: texture, then e3, then e12 with the size, then e4,
        // and e0 last. For the local file, e0 came before e12.
        assertEquals("[e6:" + texture + ":texture created, e3:0:null, e12:0:1920x1080, e4:0:null, e0:0:null]",
                events.subList(0, p + 1).toString());
        player.play();
        // After play, an e2 event carries 3000, the described length. Searching from p skips the
        // events that came before it.
        await("e2:3000:", p);
        advance(1000);
        await("e5:1000:null", p);

        // A playlist under /storage is played from the local proxy.
        String playlist = "/storage/emulated/0/hls/v.m3u8";
        describe("http://127.0.0.1:8999" + playlist);
        // Recording the current size lets await ignore events from the first source.
        p = events.size();
        assertTrue(player.setDataSource(source(playlist, playlist)));
        await("e0:", p);
        File served = new File(app.getFilesDir(), "seg.m3u8");
        try (FileWriter w = new FileWriter(served)) {
            w.write("#EXTM3U\n");
        }
        // The proxy serves a file by its absolute path, here one under files/ that is outside
        // /storage.
        URL proxied = new URL("http://127.0.0.1:8999" + served.getAbsolutePath());
        try (InputStream in = proxied.openStream()) {
            assertEquals("#EXTM3U\n", new String(in.readAllBytes(), "UTF-8"));
        }
        // After reset, the proxy must stop serving, so opening the same URL throws IOException.
        player.reset();
        try (InputStream in = proxied.openStream()) {
            fail("proxy still serves after reset");
        } catch (IOException expected) {
        }

        // An http source the Exo player cannot read (102) goes to IjkPlayer, whose -10000 is 0.
        p = events.size();
        assertTrue(player.setDataSource(source("http://127.0.0.1:1/unknown.mp4", null)));
        player.initTexture();
        // Waits for the first exception event, then another 200 ms so any later exception event
        // would also be counted.
        await("x", p);
        Thread.sleep(200);
        List<String> errors = new ArrayList<>(events.subList(p, events.size()));
        errors.removeIf(e -> !e.startsWith("x"));
        // Exactly one exception event is expected: x0 with argument 0.
        assertEquals("[x0:0:null]", errors.toString());
    }

    @Test
    public void proxyRebuildsPlayerAfterTimeout() throws Exception {
        String path = new File(app.getFilesDir(), "slow.mp4").getAbsolutePath();
        describe(path);
        player.setDataSource(source(path, path));
        // No texture yet: the prepared event holds the worker, so play() times out after 3 s.
        player.play();
        // The timeout is reported as x8, with the same number as argument and in the message. The
        // player falls back to UNPREPARED, and width reads -1.
        assertEquals("[x8:3:process 3 timeout]", events.toString());
        assertEquals(PlayState.UNPREPARED, player.getPlayState());
        assertEquals(-1, player.getVideoWidth());

        // A new setDataSource, this time followed by initTexture, prepares normally and the player
        // plays again.
        player.setDataSource(source(path, path));
        player.initTexture();
        await("e12:", 0);
        assertEquals(1920, player.getVideoWidth());
        player.play();
        assertTrue(player.isPlaying());
    }

    @Test
    public void proxyAnswersQueriesThatTimeOutOrComeAfterRelease() throws Exception {
        String path = new File(app.getFilesDir(), "stall.mp4").getAbsolutePath();
        describe(path);
        // Without a texture the prepared event holds the worker, so each call below times out.
        player.setDataSource(source(path, path));
        // The query times out and answers false instead of blocking.
        assertFalse(player.isPlaying());
        player.setDataSource(source(path, path));
        player.release();
        // Three calls are made before this check, but only two timeout events, 100 and 7, are
        // expected, in this order.
        assertEquals("[x8:100:process 100 timeout, x8:7:process 7 timeout]", events.toString());
        assertTrue(player.isReleased());
        // After release, queries return -1 for time and UNPREPARED for state.
        assertEquals(-1, player.getTotalTime());
        assertEquals(PlayState.UNPREPARED, player.getPlayState());
    }
}
