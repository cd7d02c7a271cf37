// Stand-in for ExoPlayer's class ab (the player), as the SDK's code names it: not the real library,
// a plain replacement with no decoding, so the SDK's code can run here.
package unnamed;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays a source without decoding it: preparing reads the stream's duration and video format
 * through {@link MediaMetadataRetriever}, and the position runs on {@link SystemClock#uptimeMillis()}
 * while ready and playing. Listeners are called on the looper of the thread that made the player.
 */
public class ab {
    /** Duration before a source is read. */
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Handler handler;
    private final List<u.a> listeners = new CopyOnWriteArrayList<>();
    private final List<no> videoListeners = new CopyOnWriteArrayList<>();
    private final Runnable endOfStream = this::onEndOfStream;

    private gb source;
    private Format format;
    private Surface surface;
    private float volume = 1f;
    private int repeatMode;
    private boolean playWhenReady;
    private int state = 1;
    private long durationMs = TIME_UNSET;
    /** The position at positionTime, on the uptime clock. */
    private long positionMs;
    private long positionTime;
    /** Changed by prepare, stop and release; callbacks and reads of an older one are dropped. */
    private int generation;
    private boolean released;

    ab() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void a(u.a listener) {
        listeners.add(listener);
    }

    public void a(no listener) {
        videoListeners.add(listener);
    }

    public void b(no listener) {
        videoListeners.remove(listener);
    }

    /**
     * Prepares the source: reports state 2, reads the stream on the calling thread, then reports
     * the video size and state 3, or an {@link f} caused by a {@link gi} when it cannot be read.
     *
     * @param resetPosition whether to start from 0 rather than the current position.
     * @param resetState nothing else is kept between sources here.
     */
    public void a(gb mediaSource, boolean resetPosition, boolean resetState) {
        final int preparing;
        synchronized (this) {
            if (released) {
                return;
            }
            source = mediaSource;
            preparing = ++generation;
            setState(2);
            if (resetPosition) {
                positionMs = 0;
            }
        }

        Uri uri = mediaSource.uri;
        long duration = -1;
        Format read = null;
        RuntimeException failure = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            String scheme = uri.getScheme();
            if (scheme == null) {
                retriever.setDataSource(uri.toString());
            } else if ("file".equals(scheme)) {
                retriever.setDataSource(uri.getPath());
            } else {
                retriever.setDataSource(uri.toString(), new HashMap<>());
            }
            duration = (long) number(retriever, MediaMetadataRetriever.METADATA_KEY_DURATION);
            float frameRate = (float) number(retriever, MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
            double frameCount = number(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
            if (frameRate <= 0 && frameCount > 0 && duration > 0) {
                frameRate = (float) (frameCount * 1000 / duration);
            }
            read = new Format(
                    (int) number(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH),
                    (int) number(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT),
                    (int) number(retriever, MediaMetadataRetriever.METADATA_KEY_BITRATE),
                    frameRate);
        } catch (RuntimeException e) {
            failure = e;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
                // Nothing is left to free.
            }
        }

        synchronized (this) {
            if (released || generation != preparing) {
                return;
            }
            if (duration < 0) {
                final f error = new f(new gi("Cannot read a stream from " + uri, failure));
                post(() -> {
                    for (u.a listener : listeners) {
                        listener.a(error);
                    }
                });
                setState(1);
                return;
            }
            durationMs = duration;
            format = read;
            positionMs = Math.min(positionMs, durationMs);
            if (read.k > 0 && read.l > 0) {
                final int width = read.k;
                final int height = read.l;
                post(() -> {
                    for (no listener : videoListeners) {
                        listener.a(width, height, 0, 1f);
                        listener.a();
                    }
                });
            }
            setState(3);
        }
    }

    public synchronized void a(Surface surface) {
        this.surface = surface;
    }

    /**
     * Sets the repeat mode: non-zero starts again from 0 at the end instead of ending.
     */
    public synchronized void a(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    /**
     * Sets whether to play once ready.
     */
    public synchronized void a(boolean playWhenReady) {
        if (released || this.playWhenReady == playWhenReady) {
            return;
        }
        holdPosition();
        this.playWhenReady = playWhenReady;
        scheduleEnd();
    }

    /**
     * Returns whether it plays once ready.
     */
    public synchronized boolean a() {
        return playWhenReady;
    }

    /**
     * Seeks; after the end this makes it ready again.
     */
    public synchronized void a(long positionMs) {
        if (released) {
            return;
        }
        if (durationMs != TIME_UNSET) {
            positionMs = Math.min(positionMs, durationMs);
        }
        this.positionMs = Math.max(0, positionMs);
        positionTime = SystemClock.uptimeMillis();
        if (state == 4) {
            setState(3);
        } else {
            scheduleEnd();
        }
    }

    public synchronized void a(float volume) {
        this.volume = volume;
    }

    /**
     * Stops: drops the source and reports state 1. The duration and format stay.
     */
    public synchronized void h() {
        if (released) {
            return;
        }
        generation++;
        source = null;
        setState(1);
    }

    /**
     * Releases the player; no callback comes after this.
     */
    public synchronized void b() {
        released = true;
        generation++;
        source = null;
        handler.removeCallbacks(endOfStream);
        listeners.clear();
        videoListeners.clear();
    }

    /**
     * Returns the video format, or null before a source has been read.
     */
    public synchronized Format c() {
        return format;
    }

    /**
     * Returns the duration in ms, or {@code Long.MIN_VALUE + 1} before a source has been read.
     */
    public synchronized long e() {
        return durationMs;
    }

    /**
     * Returns the position in ms.
     */
    public synchronized long f() {
        return currentPosition();
    }

    /**
     * Returns the buffered position in ms: the whole stream once read.
     */
    public synchronized long g() {
        return durationMs != TIME_UNSET ? durationMs : currentPosition();
    }

    private long currentPosition() {
        if (state == 3 && playWhenReady) {
            return Math.min(positionMs + SystemClock.uptimeMillis() - positionTime, durationMs);
        }
        return positionMs;
    }

    private void holdPosition() {
        positionMs = currentPosition();
        positionTime = SystemClock.uptimeMillis();
    }

    /**
     * Moves to a state, reports it when it changed, and times the end.
     */
    private void setState(final int newState) {
        holdPosition();
        boolean changed = state != newState;
        state = newState;
        scheduleEnd();
        if (changed) {
            final boolean play = playWhenReady;
            post(() -> {
                for (u.a listener : listeners) {
                    listener.a(play, newState);
                }
            });
        }
    }

    /**
     * Times the end for the remaining duration while ready and playing; otherwise cancels it.
     * Call right after holdPosition() or setting positionTime.
     */
    private void scheduleEnd() {
        handler.removeCallbacks(endOfStream);
        if (state == 3 && playWhenReady) {
            handler.postDelayed(endOfStream, Math.max(0, durationMs - positionMs));
        }
    }

    private synchronized void onEndOfStream() {
        if (released || state != 3 || !playWhenReady) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (repeatMode != 0) {
            // Starts again from 0, keeping any time that passed since the end.
            long past = positionMs + now - positionTime - durationMs;
            positionMs = durationMs > 0 ? Math.max(0, past) % durationMs : 0;
            positionTime = now;
            scheduleEnd();
        } else {
            positionMs = durationMs;
            positionTime = now;
            setState(4);
        }
    }

    /**
     * Runs a callback on the player's looper, unless a prepare, stop or release came in between.
     */
    private void post(final Runnable callback) {
        final int current = generation;
        handler.post(() -> {
            synchronized (ab.this) {
                if (released || current != generation) {
                    return;
                }
            }
            callback.run();
        });
    }

    /**
     * Returns a number the retriever knows of the stream, or -1 when it does not.
     */
    private static double number(MediaMetadataRetriever retriever, int key) {
        String value = retriever.extractMetadata(key);
        if (value == null) {
            return -1;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The video format: width {@link #k}, height {@link #l}, bit rate {@link #b} and frame rate
     * {@link #m}, each -1 when unknown.
     */
    public static final class Format {
        public final int k;
        public final int l;
        public final int b;
        public final float m;

        Format(int width, int height, int bitrate, float frameRate) {
            k = width;
            l = height;
            b = bitrate;
            m = frameRate;
        }
    }
}
