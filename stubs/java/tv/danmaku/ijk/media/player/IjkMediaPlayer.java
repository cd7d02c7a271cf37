/*
 * Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer: not the real native decoder,
 * a plain replacement so the SDK's code can run here. It decodes nothing: preparing reads the
 * stream's duration, size, bit rate, frame rate and MIME type through
 * android.media.MediaMetadataRetriever (under Robolectric, what
 * ShadowMediaMetadataRetriever.addMetadata describes), and playback is a position kept on
 * SystemClock.uptimeMillis(). Callbacks come on the looper of the thread that made the player, or
 * the main looper when that thread has none.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {
    private static final String TAG = "IjkMediaPlayer";

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    public static final int IJK_LOG_SILENT = 8;

    /** What onError reports for a source that cannot be opened. */
    private static final int MEDIA_ERROR_IJK_PLAYER = -10000;

    private static int logLevel = 0;

    private final Handler handler;
    private final Map<String, String> options = new HashMap<>();
    private boolean logEnabled = true;

    private Context context;
    private Uri uri;
    private boolean prepared;
    private boolean looping;
    private MediaInfo mediaInfo = new MediaInfo();
    private long duration;
    private int videoWidth;
    private int videoHeight;
    private long bitRate;
    private float fps;
    private String mimeType;

    private boolean playing;
    /** Position at startedAt, in ms. */
    private long basePosition;
    /** SystemClock.uptimeMillis() when playback last started or seeked. */
    private long startedAt;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;
    private OnMediaCodecSelectListener onMediaCodecSelectListener;

    /**
     * Runs at the duration: restarts when looping, otherwise ends playback and reports completion.
     */
    private final Runnable endOfStream = new Runnable() {
        @Override
        public void run() {
            OnCompletionListener l;
            synchronized (IjkMediaPlayer.this) {
                if (!playing) {
                    return;
                }
                if (looping) {
                    basePosition = 0;
                    startedAt = SystemClock.uptimeMillis();
                    scheduleEnd();
                    return;
                }
                basePosition = duration;
                playing = false;
                l = onCompletionListener;
            }
            if (l != null) {
                l.onCompletion(IjkMediaPlayer.this);
            }
        }
    };

    public IjkMediaPlayer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public static void native_setLogLevel(int level) {
        logLevel = level;
    }

    public void setLogEnabled(boolean enable) {
        logEnabled = enable;
    }

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, long value) {
        setOption(category, name, String.valueOf(value));
    }

    /**
     * Remembers the source; prepareAsync() opens it.
     */
    public void setDataSource(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    /**
     * Reads the source on the player's looper, then reports onPrepared (and the size when the
     * stream has video) or onError(-10000, 0), followed by onCompletion when onError returns
     * false. Starts at once unless the player option "start-on-prepared" is 0.
     */
    public void prepareAsync() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!readSource()) {
                    if (logEnabled && logLevel < IJK_LOG_SILENT) {
                        Log.w(TAG, "cannot open " + uri);
                    }
                    OnErrorListener l = onErrorListener;
                    if (l == null || !l.onError(IjkMediaPlayer.this, MEDIA_ERROR_IJK_PLAYER, 0)) {
                        OnCompletionListener c = onCompletionListener;
                        if (c != null) {
                            c.onCompletion(IjkMediaPlayer.this);
                        }
                    }
                    return;
                }
                if (mediaInfo.mVideoDecoder != null && videoWidth > 0 && videoHeight > 0) {
                    // Queued before onPrepared so that a reset() inside onPrepared drops it.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            OnVideoSizeChangedListener l = onVideoSizeChangedListener;
                            if (l != null) {
                                l.onVideoSizeChanged(IjkMediaPlayer.this, videoWidth, videoHeight, 1, 1);
                            }
                        }
                    });
                }
                OnMediaCodecSelectListener s = onMediaCodecSelectListener;
                if (s != null && mediaInfo.mVideoDecoder != null) {
                    s.onMediaCodecSelect(IjkMediaPlayer.this, mimeType, 0, 0);
                }
                OnPreparedListener l = onPreparedListener;
                if (l != null) {
                    l.onPrepared(IjkMediaPlayer.this);
                }
                if (prepared && !"0".equals(options.get(OPT_CATEGORY_PLAYER + ":start-on-prepared"))) {
                    start();
                }
            }
        });
    }

    /**
     * Local paths and file: URIs are read by path, content URIs through the context, anything else
     * as a network URL. False when the retriever fails or knows neither a duration nor a size.
     */
    private boolean readSource() {
        if (uri == null) {
            return false;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            String scheme = uri.getScheme();
            if (scheme == null) {
                retriever.setDataSource(uri.toString());
            } else if ("file".equals(scheme)) {
                retriever.setDataSource(uri.getPath());
            } else if ("content".equals(scheme) || "android.resource".equals(scheme)) {
                retriever.setDataSource(context, uri);
            } else {
                retriever.setDataSource(uri.toString(), new HashMap<String, String>());
            }
            String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String widthText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            if (durationText == null && widthText == null) {
                return false;
            }
            long d = parseLong(durationText);
            int w = (int) parseLong(widthText);
            int h = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            long rate = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            float frameRate = parseFloat(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE));
            long frames = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT));
            if (frameRate <= 0 && frames > 0 && d > 0) {
                frameRate = frames * 1000f / d;
            }
            boolean hasVideo = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO)) || w > 0;
            boolean hasAudio = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
            String mime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            MediaInfo info = new MediaInfo();
            info.mVideoDecoder = hasVideo ? "stub-video" : null;
            info.mAudioDecoder = hasAudio ? "stub-audio" : null;
            synchronized (this) {
                duration = d;
                videoWidth = w;
                videoHeight = h;
                bitRate = rate;
                fps = frameRate;
                mimeType = mime;
                mediaInfo = info;
                basePosition = 0;
                prepared = true;
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static long parseLong(String text) {
        try {
            return text == null ? 0 : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static float parseFloat(String text) {
        try {
            return text == null ? 0 : Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Queues endOfStream for the time left to the duration; a stream without one never ends.
     */
    private void scheduleEnd() {
        handler.removeCallbacks(endOfStream);
        if (duration > 0) {
            handler.postDelayed(endOfStream, Math.max(0, duration - basePosition));
        }
    }

    public synchronized void start() {
        if (!prepared || playing) {
            return;
        }
        if (duration > 0 && basePosition >= duration) {
            basePosition = 0;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        scheduleEnd();
    }

    public synchronized void pause() {
        basePosition = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(endOfStream);
    }

    public synchronized void seekTo(long msec) {
        basePosition = duration > 0 ? Math.min(Math.max(0, msec), duration) : Math.max(0, msec);
        startedAt = SystemClock.uptimeMillis();
        if (playing) {
            scheduleEnd();
        }
    }

    public synchronized void stop() {
        basePosition = getCurrentPosition();
        playing = false;
        prepared = false;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Back to a new player's state: source, stream values and options are dropped; listeners stay
     * until resetListeners().
     */
    public synchronized void reset() {
        stop();
        uri = null;
        context = null;
        looping = false;
        options.clear();
        mediaInfo = new MediaInfo();
        duration = 0;
        videoWidth = 0;
        videoHeight = 0;
        bitRate = 0;
        fps = 0;
        basePosition = 0;
    }

    public void release() {
        reset();
        resetListeners();
    }

    public void resetListeners() {
        onPreparedListener = null;
        onCompletionListener = null;
        onVideoSizeChangedListener = null;
        onErrorListener = null;
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public synchronized long getCurrentPosition() {
        if (!playing) {
            return basePosition;
        }
        long position = basePosition + SystemClock.uptimeMillis() - startedAt;
        if (duration <= 0) {
            return position;
        }
        return looping ? position % duration : Math.min(position, duration);
    }

    public synchronized long getDuration() {
        return duration;
    }

    public synchronized void setLooping(boolean looping) {
        this.looping = looping;
    }

    public synchronized int getVideoWidth() {
        return videoWidth;
    }

    public synchronized int getVideoHeight() {
        return videoHeight;
    }

    public synchronized long getBitRate() {
        return bitRate;
    }

    public synchronized float getFPS() {
        return fps;
    }

    /**
     * Nothing is downloaded here, so no bytes per second.
     */
    public long getTcpSpeed() {
        return 0;
    }

    /**
     * No frames are decoded, so none are dropped.
     */
    public float getDropFrameRate() {
        return 0;
    }

    @Override
    public synchronized MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    /**
     * Nothing is drawn or played here, so the surface and volume have no effect.
     */
    public void setSurface(Surface surface) {
    }

    public void setVolume(float leftVolume, float rightVolume) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    /**
     * The whole stream counts as read once prepared: no buffering updates or buffering info are
     * sent, so these two listeners are never called.
     */
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    }

    public void setOnInfoListener(OnInfoListener listener) {
    }

    /**
     * Called once while preparing a stream with video, before onPrepared, with the stream's MIME
     * type (null when its description has none); the decoder it picks is not used.
     */
    public void setOnMediaCodecSelectListener(OnMediaCodecSelectListener listener) {
        onMediaCodecSelectListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    /**
     * Picks the decoder for a video MIME type; returns a codec name or null.
     */
    public interface OnMediaCodecSelectListener {
        String onMediaCodecSelect(IMediaPlayer mp, String mimeType, int profile, int level);
    }

    /**
     * Takes the first platform decoder that lists the MIME type.
     */
    public static class DefaultMediaCodecSelector implements OnMediaCodecSelectListener {
        @Override
        public String onMediaCodecSelect(IMediaPlayer mp, String mimeType, int profile, int level) {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                if (info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(mimeType)) {
                        return info.getName();
                    }
                }
            }
            return null;
        }
    }
}
