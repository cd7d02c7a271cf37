/*
 * Robolectric tests of NativeTestForPlayerManager addressed by player id, together with helpers
 * other tests import. Events turns each listener call into one string on a blocking queue, so
 * tests read events in order with a 5 s limit. describe registers shadow metadata for a stream,
 * and field reads private fields by reflection. setUp creates Events, which also initialises the
 * plugin. tearDown destroys any player still held in id before removing the listener.
 */
package com.welritor.vr.playermanager.jni;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.welritor.vr.playermanager.dmr.MediaControlBroadcastFactory;
import com.welritor.vr.playermanager.player.PlayState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NativeTestForPlayerManagerTest {
    private Application app;
    private Events events;
    /**
     * -1 means there is no player for tearDown to destroy; a test resets it after destroying its
     * player itself.
     */
    private long id = -1;

    /** The plugin's events, each as "player:type:arg:msg"; exceptions have type "E" + type. */
    public static class Events implements NativeTestForPlayerManager.PlayerManagerListener {
        /**
         * An unbounded queue, so add never blocks the thread that calls the listener.
         */
        private final BlockingQueue<String> queue = new LinkedBlockingQueue<>();

        public Events(Application app) {
            // The listener is added on the result of init, so constructing Events both initialises
            // the plugin and subscribes.
            NativeTestForPlayerManager.getInstance().init(app).addListener(this);
        }

        @Override
        public void onVideoEvent2(int player, int type, int arg, String msg) {
            queue.add(player + ":" + type + ":" + arg + ":" + msg);
        }

        @Override
        public void onExceptionEvent2(int player, int type, int arg, String msg) {
            // The E before the type keeps exceptions apart from video events with the same number,
            // for example 3:E8:3:msg against 3:8:3:msg.
            queue.add(player + ":E" + type + ":" + arg + ":" + msg);
        }

        @Override
        public void onVolumeChanged(int volume) {
            // Volume events carry no player id, so they start with "volume:" instead.
            queue.add("volume:" + volume);
        }

        public String next() throws InterruptedException {
            // poll returns null after 5 s without an event, which fails the test with "no event".
            String e = queue.poll(5, TimeUnit.SECONDS);
            assertNotNull("no event", e);
            return e;
        }

        /** Waits up to ms for an event; null when none came. */
        public String poll(long ms) throws InterruptedException {
            return queue.poll(ms, TimeUnit.MILLISECONDS);
        }

        /** Skips events until one starting with prefix. */
        public String await(String prefix) throws InterruptedException {
            String e;
            // Events that do not match are consumed and lost. Each round waits up to 5 s, so the
            // loop ends only on a match or a failed assertion.
            while (!(e = next()).startsWith(prefix)) {
            }
            return e;
        }

        /** After the players are gone: the plugin's list must not change while it sends. */
        public void remove() {
            NativeTestForPlayerManager.getInstance().removeListener(this);
        }
    }

    /** Describes a video stream at files/name, or at name when it is a URL; returns its path. */
    public static String describe(Application app, String name, int w, int h, long ms) {
        // A colon marks a URL, which is used as given. Any other name is placed under files/; for
        // example a.mp4 becomes the absolute path of filesDir/a.mp4.
        String path = name.contains(":") ? name : new File(app.getFilesDir(), name).getAbsolutePath();
        // Numbers are stored as decimal strings, the form in which the retriever returns metadata.
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_DURATION, "" + ms);
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_WIDTH, "" + w);
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_HEIGHT, "" + h);
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_HAS_VIDEO, "yes");
        return path;
    }

    /** Follows a chain of (private) fields. */
    public static Object field(Object o, String... names) throws Exception {
        // Each name is looked up from the runtime class of the current object upward through its
        // superclasses, and that field's value becomes the object for the next name.
        for (String name : names) {
            Class<?> c = o.getClass();
            while (true) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    o = f.get(o);
                    break;
                } catch (NoSuchFieldException e) {
                    // If no class declares the name, getSuperclass finally returns null and the
                    // next lookup throws NullPointerException rather than NoSuchFieldException.
                    c = c.getSuperclass();
                }
            }
        }
        return o;
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        events = new Events(app);
    }

    @After
    public void tearDown() {
        if (id != -1) {
            // The player is destroyed before the listener is removed, as Events.remove requires.
            NativeTestForPlayerManager.getInstance().destroyVideoPlayer(id);
        }
        events.remove();
    }

    @Test
    public void playerById() throws Exception {
        NativeTestForPlayerManager n = NativeTestForPlayerManager.getInstance();
        id = n.createVideoPlayer();
        // On success, initVideoPlayer returns the same id.
        assertEquals(id, n.initVideoPlayer(id, describe(app, "a.mp4", 1280, 720, 9000)));
        // After onRenderEvent, the texture id is positive and the texture, e0 and e12 events
        // arrive in exactly this order.
        n.onRenderEvent((int) id);
        int texture = n.getExternalSurfaceTextureId(id);
        assertTrue(texture > 0);
        assertEquals(id + ":6:" + texture + ":texture created", events.next());
        assertEquals(id + ":0:0:null", events.next());
        assertEquals(id + ":12:0:1280x720", events.next());
        // The event base reported for a player equals its id.
        assertEquals(id, n.getVideoPlayerEventBase(id));
        assertEquals(1280, n.getWidth(id));
        assertEquals(720, n.getHeight(id));
        assertEquals(9000, n.getDuration(id));
        // A position set while not playing reads back unchanged, 2500.
        n.setCurrentPosition(id, 2500);
        assertEquals(2500, n.getCurrentPosition(id));
        n.playVideo(id);
        assertEquals(PlayState.PLAYING.ordinal(), n.getPlayerState(id));
        n.pauseVideo(id);
        assertEquals(PlayState.PAUSE.ordinal(), n.getPlayerState(id));

        n.setCurrentVolume(id, 7);
        assertEquals(7, n.getCurrentVolume(id));
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast reports the volume that was set on the player, 7.
        assertEquals("volume:7", events.await("volume"));

        Intent play = new Intent(MediaControlBroadcastFactory.MEDIA_SERVER_CMD_PLAY);
        // While the player exists, exactly one receiver answers the play command, and destroying
        // the player unregisters it.
        assertEquals(1, shadowOf(app).getReceiversForIntent(play).size());
        n.destroyVideoPlayer(id);
        id = -1;
        assertTrue(shadowOf(app).getReceiversForIntent(play).isEmpty());
    }
}
