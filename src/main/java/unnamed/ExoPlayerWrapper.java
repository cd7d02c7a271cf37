/*
 * Wraps the player object built in createPlayer behind the IPlayer interface and turns the
 * callbacks it receives into PlayerListener events. The exoPlayer field is null until createPlayer
 * runs and again after release, and the IPlayer calls that use the player act on whatever instance
 * it holds. setDataSource clears the prepared flag, reports onPrepareStart and passes the URL to
 * loadSource, which builds the media source on a background thread. The overrides named a then
 * report buffering, first readiness, completion, errors and size changes to the listener stored by
 * setListener.
 */
package unnamed;

import android.app.Application;
import android.net.Uri;
import android.view.Surface;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.welritor.vr.common.L;
import com.welritor.vr.playermanager.player.IPlayer;
import com.welritor.vr.playermanager.player.PlayerListener;

/**
 * Events go only to the one listener set through setListener, and each report checks it for null,
 * so with no listener the callbacks only update prepared and log.
 */
public class ExoPlayerWrapper extends DefaultPlayerListener implements IPlayer, no {
    private ab exoPlayer;
    private PlayerListener listener;
    private Application application;
    /**
     * Copied by loadSource at each call; it stays 0 until setCacheMode changes it.
     */
    private int cacheMode;
    /**
     * Cleared by setDataSource and set by the first state-3 callback after that, so
     * onPrepareFinish fires once per source.
     */
    private boolean prepared;
    private boolean localSource;
    /**
     * Counts loadSource() calls, so that only the newest source is handed to the player.
     */
    private int loadCount;


    /**
     * Keeps the application for building renderers and media sources; no player exists until
     * createPlayer is called.
     */
    public ExoPlayerWrapper(Application application) {
        L.d("ExoPlayer", "init");
        this.application = application;
        this.localSource = false;
        this.cacheMode = 0;
    }

    /**
     * Must run before any method that uses exoPlayer. The wrapper is registered through two
     * overloads of a, cast once as u.a and once as no, and release() unregisters it with b(this).
     */
    @Override
    public void createPlayer(String url) {
        lf bandwidthMeter = new lf();
        kl.a trackSelectorFactory = new kl.a(bandwidthMeter);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectorFactory);
        e renderersFactory = new e(application, 1);
        exoPlayer = h.a(renderersFactory, trackSelector, new c.a()
                .a(null)
                .a(-1)
                .a(true)
                .a(4000, 6000, 2000, 2000)
                .a());
        exoPlayer.a((u.a) this);
        exoPlayer.a((no) this);
    }

    /**
     * Loading is asynchronous, so true only means the load was started, and readiness arrives
     * later as onPrepareFinish. localSource is assigned before loadSource because loadSource
     * copies it at call time.
     */
    @Override
    public boolean setDataSource(String url, boolean local) {
        prepared = false;
        if (listener != null) {
            listener.onPrepareStart(this);
        }

        localSource = local;

        loadSource(url);

        return true;

    }

    public void setCacheMode(int cacheMode) {
        this.cacheMode = cacheMode;
    }


    @Override
    public void setSubtitleSource(String url) {

    }

    /**
     * Builds the source and hands it over on a new thread for each call, with the flags as they
     * were at the call. A local source ignores cacheMode. A source built after a newer call or
     * after release() is dropped.
     */
    private synchronized void loadSource(final String url) {
        final boolean local = localSource;
        final int cache = cacheMode;
        // Example: two setDataSource calls in a row take load 1 and load 2; when the first thread
        // finishes, 1 differs from loadCount 2, so only the second source reaches the player.
        final int load = ++loadCount;
        new Thread(new Runnable() {
            @Override
            public void run() {
                gb mediaSource;
                if (local) {
                    mediaSource = MediaSourceBuilder.createMediaSource(application, Uri.parse(url));
                } else {
                    mediaSource = MediaSourceBuilder.createMediaSource(application, Uri.parse(url), cache);
                }
                // Uses the same monitor as release(), so this check and handover cannot interleave
                // with exoPlayer being set to null.
                synchronized (ExoPlayerWrapper.this) {
                    if (load == loadCount && exoPlayer != null) {
                        exoPlayer.a(mediaSource, false, false);
                    }
                }
            }
        }).start();
    }

    /**
     * These calls dereference exoPlayer directly, so before createPlayer or after release they
     * throw NullPointerException.
     */
    @Override
    public void setSurface(Surface surface) {
        exoPlayer.a(surface);
    }

    @Override
    public void setLoop(boolean enable) {
        exoPlayer.a(enable ? 1 : 0);
    }

    @Override
    public void play() {
        exoPlayer.a(true);
    }

    @Override
    public void pause() {
        exoPlayer.a(false);
    }

    @Override
    public void stop() {
        exoPlayer.h();
    }

    /**
     * Makes the same call as stop(); prepared and loadCount keep their values.
     */
    @Override
    public void reset() {
        exoPlayer.h();
    }

    /**
     * Synchronized so that a loader thread in loadSource cannot hand a source over while the
     * player is torn down; the wrapper is unregistered before b() and the field is cleared last.
     */
    @Override
    public synchronized void release() {
        exoPlayer.b(this);
        exoPlayer.b();
        exoPlayer = null;
    }

    /**
     * Always 0; no speed is measured here.
     */
    @Override
    public long getNetSpeed() {
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return exoPlayer.a();
    }

    @Override
    public void seekTo(long time) {
        exoPlayer.a(time);
    }

    @Override
    public long getTotalTime() {
        return exoPlayer.e();
    }

    @Override
    public long getCurrentTime() {
        return exoPlayer.f();
    }

    @Override
    public long getBufferedTime() {
        return exoPlayer.g();
    }

    @Override
    public int getVideoWidth() {
        // Reads field k of what c() returns, or -1 when c() gives null; the height, bit rate and
        // frame rate getters follow the same pattern with l, b and m.
        return exoPlayer.c() != null ? exoPlayer.c().k : -1;
    }

    @Override
    public int getVideoHeight() {
        return exoPlayer.c() != null ? exoPlayer.c().l : -1;
    }

    @Override
    public long getBitRate() {
        return exoPlayer.c() != null ? exoPlayer.c().b : -1;
    }

    /**
     * Always returns null, whatever the type.
     */
    @Override
    public String transfer(int type, int isScreen, String data) {
        return null;
    }

    @Override
    public float getFrameRate() {
        return exoPlayer.c() != null ? exoPlayer.c().m : -1;
    }

    @Override
    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isReleased() {
        // True until createPlayer has run, and again after release.
        return exoPlayer == null;
    }

    @Override
    public void setVolume(float volume) {
        exoPlayer.a(volume);
    }

    /**
     * Only states 1 to 4 are handled, and other values are ignored. A source that buffers again
     * later, say state 2 then 3, reports onBufferingStart and onBufferingFinish again but no
     * second onPrepareFinish.
     */
    @Override
    public void a(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case 1:
                L.d("ExoPlayer", "onPlayerStateChanged::net is pool.");
                break;
            case 2:
                if (listener != null) {
                    listener.onBufferingStart(this);
                }
                break;
            case 3:
                if (listener != null) {
                    listener.onBufferingFinish(this);
                }
                if (!prepared) {
                    prepared = true;
                    if (listener != null) {
                        listener.onPrepareFinish(this);
                    }
                }
                break;

            case 4:
                if (listener != null) {
                    listener.onCompletion(this);
                }
                break;
        }
    }

    /**
     * A null error, or one whose a() gives null, is reported as EXCEPTION_OTHER without logging.
     * Other errors are logged and reported as EXCEPTION_NO_FOUNT_SOURCE_FOR_NET, unless the cause
     * is a gi or an ll.e, which gives EXCEPTION_NO_AVAILABLE_EXTRACTORS. The text is always "other
     * error" with extra 0.
     */
    @Override
    public void a(f error) {
        try {
            if (error == null || error.a() == null) {
                if (listener != null) {
                    listener.onError(this, EXCEPTION_OTHER, 0, "other error");
                }
                return;
            }
            L.e("ExoPlayer", "onPlayerError", error);

            if (listener != null) {
                int errorType = EXCEPTION_NO_FOUNT_SOURCE_FOR_NET;
                if ((error.getCause() != null && error.getCause() instanceof gi)
                        || (error.getCause() != null && error.getCause() instanceof ll.e)) {
                    errorType = EXCEPTION_NO_AVAILABLE_EXTRACTORS;
                }
                listener.onError(this, errorType, 0, "other error");
            }
        } catch (Exception e) {
            // Any exception thrown while classifying, including one from the listener itself, ends
            // in one EXCEPTION_OTHER report, so a throwing listener is called a second time.
            if (listener != null) {
                listener.onError(this, EXCEPTION_OTHER, 0, "other error");
            }
        }
    }


    /**
     * Passes width and height on unchanged; rotationDegrees and pixelRatio are dropped.
     */
    @Override
    public void a(int width, int height, int rotationDegrees, float pixelRatio) {
        if (listener != null) {
            listener.onVideoSizeChanged(this, width, height);
        }
    }

    /**
     * Only logs; no listener event is raised.
     */
    @Override
    public void a() {
        L.d("ExoPlayer", "onRenderedFirstFrame");
    }
}
