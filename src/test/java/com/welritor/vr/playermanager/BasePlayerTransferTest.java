/*
 * Drives Player objects made by PlayerManager through JSON data sources, transfer codes and
 * subtitle sources. Results are read from an Events queue whose entries look like
 * id:type:arg:data, with E before exception codes. field() follows nested field names to read the
 * options and settings passed down to the wrapped player. tearDown destroys every player made by
 * create() and then removes the event hook.
 */
package com.welritor.vr.playermanager;

import static com.welritor.vr.playermanager.jni.NativeTestForPlayerManagerTest.describe;
import static com.welritor.vr.playermanager.jni.NativeTestForPlayerManagerTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.welritor.vr.mediacommon.EncryptionScanTest;
import com.welritor.vr.playermanager.jni.NativeTestForPlayerManagerTest.Events;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.charset.Charset;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.ExoPlayerWrapper;

@RunWith(RobolectricTestRunner.class)
public class BasePlayerTransferTest {
    private Application app;
    private Events events;
    private final List<Player> players = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        events = new Events(app);
    }

    @After
    public void tearDown() {
        for (Player p : players) {
            PlayerManager.getInstance().destroyVideoPlayer(p);
        }
        events.remove();
    }

    private Player create() {
        Player p = PlayerManager.getInstance().createVideoPlayer();
        players.add(p);
        return p;
    }

    /** Sets the source and makes the texture; waits for the texture, prepared and size events. */
    private void load(Player p, String path, String size) throws Exception {
        // load expects three events in order: texture (type 6, data varies), prepared (0), then
        // size (12).
        assertTrue(p.setDataSource("{\"uri\": \"" + path + "\"}"));
        p.initTexture();
        assertTrue(events.next().startsWith(p.getId() + ":6:"));
        assertEquals(p.getId() + ":0:0:null", events.next());
        assertEquals(p.getId() + ":12:0:" + size, events.next());
    }

    /**
     * Moves the clock 500 ms at a time until a subtitle poll reports: the player's thread sends an
     * event before it schedules the next poll, so one move may come too early.
     */
    private String nextPoll() throws Exception {
        String e = null;
        for (int i = 0; i < 20 && e == null; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(500));
            e = events.poll(250);
        }
        return e;
    }

    private static Map<?, ?> options(Player p) throws Exception {
        // The options map sits four field levels below the Player.
        return (Map<?, ?>) field(p, "player", "player", "player", "options");
    }

    @Test
    public void transferCodes() throws Exception {
        Player p = create();
        String key = new File(app.getFilesDir(), "k.bin").getPath();
        p.transfer(5, 0, "file://" + key);
        p.transfer(6, 0, "ch-7");
        load(p, describe(app, "a.mp4", 1280, 720, 9000), "1280x720");
        assertEquals(key, options(p).get("1:welritor_encryption"));
        assertEquals("ch-7", options(p).get("1:welritor_channel"));
        p.transfer(8, 40, null);
        // Code 8 treats its arg as a percentage: 40 becomes volume 0.4.
        assertEquals(0.4f, (float) field(p, "player", "player", "volume"), 1e-6);

        // Code 9 switches to the given source at arg milliseconds, here 4000, and prepares it anew
        // with its own size.
        p.transfer(9, 4000, describe(app, "b.mp4", 640, 360, 8000));
        assertEquals(p.getId() + ":0:0:null", events.next());
        assertEquals(p.getId() + ":12:0:640x360", events.next());
        assertEquals(4000, p.getCurrentTime());
        assertEquals(640, p.getVideoWidth());

        Player http = create();
        http.transfer(7, 3000, null);
        http.setDataSource("{\"uri\": \"" + describe(app, "http://127.0.0.1:1/c.mp4", 640, 360, 8000) + "\"}");
        http.initTexture();
        events.await(http.getId() + ":0:");
        ExoPlayerWrapper exo = (ExoPlayerWrapper) field(http, "player", "player");
        // Code 7's arg, set before the source, becomes ExoPlayerWrapper's cacheMode for the http
        // source.
        assertEquals(3000, field(exo, "cacheMode"));
    }

    @Test
    public void codeFiveKeyReachesNextSourceAfterReset() throws Exception {
        Player p = create();
        load(p, describe(app, "a.mp4", 1280, 720, 9000), "1280x720");
        p.reset();
        String key = new File(app.getFilesDir(), "k2.bin").getPath();
        // A key given by code 5 after reset reaches the next source, and it is used for the
        // encrypted e2.mp4 as well.
        p.transfer(5, 0, key);
        EncryptionScanTest.write("e2.mp4", EncryptionScanTest.cenc("encv", new byte[0]));
        load(p, describe(app, "e2.mp4", 1280, 720, 9000), "1280x720");
        assertEquals(key, options(p).get("1:welritor_encryption"));
    }

    @Test
    public void subtitlesDuringPlayback() throws Exception {
        Player p = create();
        load(p, describe(app, "a.mp4", 1280, 720, 9000), "1280x720");
        // CRLF line breaks and GBK bytes: the expected text is 你好 from 1 to 2 seconds and 再见 from
        // 3 to 4 seconds.
        String srt = "1\r\n00:00:01,000 --> 00:00:02,000\r\n你好\r\n\r\n2\r\n00:00:03,000 --> 00:00:04,000\r\n再见\r\n";
        File f = EncryptionScanTest.write("s.srt", srt.getBytes(Charset.forName("GBK")));
        p.seekTo(1500);
        p.setSubtitleSource(f.getPath());
        // Setting the source at 1500 ms reports the first cue straight away.
        assertEquals(p.getId() + ":11:0:你好", events.next());
        p.seekTo(2500);
        // 2500 ms falls between the two cues, so the poll reports null.
        assertEquals(p.getId() + ":11:0:null", nextPoll());
        p.seekTo(3500);
        assertEquals(p.getId() + ":11:0:再见", nextPoll());
        // Switching to "a.s" reports event 11 with null.
        p.setSubtitleSource("a.s");
        assertEquals(p.getId() + ":11:0:null", events.next());
    }

    @Test
    public void encryptedSourceFindsKeyFile() throws Exception {
        String path = EncryptionScanTest.write("e.mp4", EncryptionScanTest.cenc("encv", new byte[0])).getPath();
        describe(app, "e.mp4", 1280, 720, 9000);
        Player p = create();
        assertTrue(p.setDataSource("{\"uri\": \"" + path + "\"}"));
        // Without a key file, setDataSource still returns true but reports E7 "enc is not found".
        assertEquals(p.getId() + ":E7:0:enc is not found", events.next());

        // The key file is found by the KID's hex name under files/encryption, even when the file
        // is empty, and its path becomes the encryption option.
        File key = new File(app.getFilesDir(), "encryption/" + EncryptionScanTest.KID_HEX);
        key.getParentFile().mkdirs();
        key.createNewFile();
        load(p, path, "1280x720");
        assertEquals(key.getPath(), options(p).get("1:welritor_encryption"));
    }
}
