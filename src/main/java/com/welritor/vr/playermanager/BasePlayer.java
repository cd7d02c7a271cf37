/*
 * Wraps one playback backend, ExoPlayerWrapper or IjkPlayer, behind IPlayer and adds state gating,
 * timers, error mapping and live-stream restart. setDataSource builds a fresh backend, a
 * "player_process" HandlerThread and a DmrClient, so it must run before setSurface, play or
 * seeking. A PlayerStateManager decides which calls take effect, and backend callbacks arrive here
 * as PlayerListener and are passed on to an outer listener and a VideoEventListener. PlayerHandler
 * on that thread polls progress every 200 ms, subtitles every 500 ms and buffering every 1000 ms,
 * and runs a 3 s packet-read timeout. Remote-control commands come back through
 * IMediaControlListener, and release() tears down the backend and the thread.
 */
package com.welritor.vr.playermanager;

import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.welritor.vr.common.AppTaskManager;
import com.welritor.vr.common.L;
import com.welritor.vr.mediacommon.MediaFile;
import com.welritor.vr.mediacommon.Utils;
import com.welritor.vr.playermanager.dmr.DmrClient;
import com.welritor.vr.playermanager.dmr.MediaControlBroadcastFactory;
import com.welritor.vr.playermanager.player.IPlayer;
import com.welritor.vr.playermanager.player.PlayState;
import com.welritor.vr.playermanager.player.PlayerListener;

import java.lang.ref.SoftReference;

import unnamed.ExoPlayerWrapper;
import unnamed.IjkPlayer;
import unnamed.NetworkChecker;
import unnamed.NetworkUtils;
import unnamed.PlayerStateManager;
import unnamed.ProxyServerControl;
import unnamed.SrtSubtitleParser;
import unnamed.SubtitleCue;
import unnamed.SubtitleParser;

public class BasePlayer implements MediaControlBroadcastFactory.IMediaControlListener, IPlayer, PlayerListener {

    /**
     * Bytes in one mebibyte, used to scale the bit-rate scores and the free-memory threshold in
     * onPrepareFinish.
     */
    private static final long MB = 1024 * 1024;

    // Playback limits; lowered for neptune_y2 devices in the constructor.
    private static long bestPixels = 29491200L;
    /**
     * A frame whose width times height exceeds this is rejected in onPrepareFinish; for example
     * 8192x4096 gives exactly 33554432 and still passes.
     */
    private static long maxPixels = 33554432L;
    /**
     * Compared with bit rate times pixel count: 120 * 29491200 * 1048576 is about 3.7e15, well
     * inside long range.
     */
    private static long bestBitRateScore = 120L * 29491200L * MB;
    private static long bestFrameScore = 29491200L * 30L;
    /**
     * Frame score is pixel count times frame rate, so 29491200 pixels at 30 fps is the best case
     * and 33554432 at 30 fps the ceiling.
     */
    private static double maxFrameScore = 33554432L * 30L;
    private static double maxBitRateScore = bestBitRateScore * 1.4;

    private static final String TAG = "BasePlayer";

    /**
     * Message codes for PlayerHandler; each has its own stop method that removes only that code,
     * so the timers run independently.
     */
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_SUBTITLE = 2;
    private static final int MSG_BUFFER = 3;
    private static final int MSG_READ_TIMEOUT = 4;
    /**
     * A completion reported within this many milliseconds of prepare is treated as an unsupported
     * format, not a real end.
     */
    private static final long SWITCH_INTERVAL = 100;
    /**
     * Stays V901 unless the constructor detects neptune_y2; it only changes the size check for
     * live streams.
     */
    private DeviceModel deviceModel = DeviceModel.V901;
    private Application application;
    private PlayerHandler handler;
    private HandlerThread processThread;
    private PlayerListener listener;
    private IPlayer player;
    private DmrClient dmrClient;
    /**
     * Set while a live stream is being reloaded by rePrepare. It hides progress updates and the
     * outer prepare-start callback, and makes onPrepareFinish resume playback by itself.
     */
    private volatile boolean replaying;
    /**
     * The URL the current backend plays. It may differ from the caller's path, being either a
     * resolved content path or a local proxy URL.
     */
    private String playUrl;
    private PlayerStateManager stateMachine;
    private SubtitleCue lastSubtitle;
    private SubtitleParser<SubtitleCue> subtitleParser;
    private String encryptionPath;
    private String channel;
    private int bufferSize;
    private Surface surface;
    /**
     * Wall-clock time of the last prepare, checked by onCompletion against SWITCH_INTERVAL.
     */
    private long lastPrepareTime = 0;
    private boolean isLiveStream;
    /**
     * True after the first successful prepare of the current source; a rePrepare only seeks and
     * resumes when this is set.
     */
    private boolean hasPrepared = false;
    /**
     * Cleared when a source is loaded and set only when prepare passes the size checks; rePrepare
     * requires it, so a restart cannot start again while one is already running.
     */
    private boolean prepareFinished = false;
    private boolean preferIjkPlayer = false;
    /**
     * Per instance: once a video of at least 29491200 pixels has prepared, the free-memory check
     * is not repeated.
     */
    private boolean memoryCleared = false;
    private NetworkChecker networkMonitor;
    /**
     * Only a failed check is reported; a successful one does nothing.
     */
    private NetworkChecker.InternetCheckCallback networkListener = result -> {
        if (!result) {
            notifyError(player, EXCEPTION_NETWORK_ERROR, 0, "No internet access");
        }
    };
    /**
     * The seek target applied on the next prepare; it is set by seekTo, switchResolution and
     * progress ticks, and reset to 0 when a new source loads.
     */
    private int lastPosition;
    private VideoEventListener videoEventListener;

    public BasePlayer(Application app) {
        L.d(TAG, "new BasePlayer");
        application = app;
        // These fields are static, so once one instance is built on this device every BasePlayer
        // in the process uses the lower limits. Example: bestFrameScore becomes 8388608 * 30 =
        // 251658240, so 3840x2160 at 60 fps (497664000) is flagged as not best but stays under
        // maxFrameScore of 796262400.
        if (Build.PRODUCT.equalsIgnoreCase("neptune_y2")) {
            bestPixels = 8388608L;
            bestBitRateScore = 50L * 8388608L * MB;
            bestFrameScore = 8388608L * 30L;
            maxPixels = 26542080L;
            maxFrameScore = 30L * 26542080L;
            maxBitRateScore = 26542080L * 100L * MB;
            deviceModel = DeviceModel.V801;
        }
        stateMachine = new PlayerStateManager();
        subtitleParser = new SrtSubtitleParser();
        isLiveStream = false;
    }

    /**
     * Always returns null. The encryption path, channel and buffer size are only stored here and
     * applied by the next setDataSource, so they must be sent before it.
     */
    @Override
    public String transfer(int what, int arg1, String arg2) {
        switch (what) {
            case TRANSFER_ENCRY_FILE:
                encryptionPath = arg2;
                break;
            case TRANSFER_CHANNEL:
                channel = arg2;
                break;
            case TRANSFER_MAX_BUFFER:
                bufferSize = arg1;
                break;
            case TRANSFER_VOLUME_PLAYER:
                if (player != null) {
                    // arg1 is a percentage: 50 becomes volume 0.5f.
                    player.setVolume(arg1 / 100f);
                }
                break;
            case TRANSFER_SWITCH_RESOLUTION:
                switchResolution(arg2, arg1);
                break;
        }
        return null;
    }

    private void switchResolution(String url, int time) {
        L.d(TAG, "switch resolution time=" + time);
        // An empty or null URL is only logged; the current source keeps playing.
        if (url == null || url.length() < 1) {
            L.d(TAG, "switch resolution fail, path=" + url);
            return;
        }
        // Only takes effect when the state machine allows a stop, meaning a source is loaded.
        if (player == null || !stateMachine.canStop()) {
            return;
        }
        // The new URL goes to the existing player, so the player instance and handler thread are
        // kept. lastPosition is the seek target applied when that source prepares, and playUrl
        // the source that a live restart or rebuild loads.
        pause();
        hasPrepared = false;
        player.setDataSource(url, isLiveStream);
        playUrl = url;
        lastPosition = time;
    }

    private void initPlayerDefault(String path, boolean hasCrashed) {
        initPlayer(path, hasCrashed, false);
    }

    private void initPlayer(String inputPath, boolean hasCrashed, boolean isThumbnail) {
        // A backend left from an earlier source is reset and released first, which also quits its
        // HandlerThread, so each source gets a new thread and handler.
        if (player != null) {
            reset();
            release();
        }
        processThread = new HandlerThread("player_process");
        processThread.start();
        handler = new PlayerHandler(this, processThread.getLooper());
        // Local .m3u8 files are served through the local proxy on port 8999 and played by
        // ExoPlayerWrapper. Other HTTP sources use ExoPlayerWrapper unless hasCrashed or
        // preferIjkPlayer is set; everything else uses IjkPlayer.
        if (inputPath.startsWith("/storage/") && inputPath.endsWith(".m3u8")) {
            ProxyServerControl.startServer();
            playUrl = "http://127.0.0.1:8999" + inputPath;
            player = new ExoPlayerWrapper(application);
        } else if (Utils.isHttpVideo(inputPath) && !hasCrashed && !preferIjkPlayer) {
            player = new ExoPlayerWrapper(application);
        } else {
            player = new IjkPlayer(application);
        }

        player.setListener(this);
        player.createPlayer(inputPath);
        if (dmrClient != null) {
            dmrClient.release();
            dmrClient = null;
        }
        // A new DmrClient is bound to each new backend, and the old one is released first.
        dmrClient = new DmrClient(application, this);
    }

    private boolean setDataSourceInternal(String inputPath, boolean isLiveSource, boolean hasCrashed) {
        return setDataSourceFull(inputPath, isLiveSource, hasCrashed, false);
    }

    private boolean setDataSourceFull(String inputPath, boolean isLiveSource, boolean hasCrashed, boolean isThumbnail) {
        // Loading a source discards the previous seek target and replay state, so a rebuild
        // through this path starts from position 0.
        lastPosition = 0;
        replaying = false;
        hasPrepared = false;
        prepareFinished = false;
        boolean success = false;

        if (inputPath != null) {
            isLiveStream = (Utils.isRtmpVideo(inputPath) || isLiveSource);
            if (Utils.isRemoteNetWorkVideo(inputPath)) {
                // A remote source with no connection fails early: the error goes out through
                // notifyError, no backend is built, and the path-error event below is skipped
                // because of the return.
                if (!NetworkUtils.isNetworkConnected(application)) {
                    notifyError(player, EXCEPTION_NETWORK_ERROR, 0, "No network is available");
                    return false;
                }
            }
            // Copied before initPlayer, because initPlayer's reset() of the old backend sets
            // encryptionPath to null.
            String encPath = encryptionPath;
            playUrl = MediaFile.getPathByUri(application, inputPath);
            initPlayer(inputPath, hasCrashed, isThumbnail);
            // Started after initPlayer(), whose reset() of the old player cancels any check.
            if (Utils.isRemoteNetWorkVideo(inputPath)) {
                startNetworkCheck(inputPath, isLiveSource);
            }
            // The encryption path and channel apply only to IjkPlayer, and the cache size only to
            // ExoPlayerWrapper; each is ignored by the other backend.
            if (encPath != null && (player instanceof IjkPlayer)) {
                ((IjkPlayer) player).setEncryptionPath(MediaFile.getPathByUri(application, encPath));
            }

            if (channel != null && (player instanceof IjkPlayer)) {
                ((IjkPlayer) player).setChannel(channel);
            }
            if (bufferSize > 0 && (player instanceof ExoPlayerWrapper)) {
                ((ExoPlayerWrapper) player).setCacheMode(bufferSize);
            }

            if (isThumbnail && player instanceof IjkPlayer) {
                ((IjkPlayer) player).setThumbnailMode(true);
            }
            success = player.setDataSource(playUrl, isLiveSource);
            setLoop(false);
        }

        // Also reached when inputPath is null, in which case playUrl still holds the previous
        // source's URL.
        if (videoEventListener != null && !success) {
            videoEventListener.onExceptionEvent(EXCEPTION_PATH_ERROR, 0, playUrl);
        }
        return success;
    }

    @Override
    public void createPlayer(String path) {
        initPlayerDefault(path, false);
    }

    @Override
    public boolean setDataSource(String path, boolean isLive) {
        return setDataSourceInternal(path, isLive, false);
    }

    public boolean setDataSourceForThumbnail(String path) {
        // hasCrashed is true so that HTTP sources go to IjkPlayer, which is the backend that gets
        // thumbnail mode.
        return setDataSourceFull(path, false, true, true);
    }

    /**
     * Restarts only a live stream that finished preparing. The backend is stopped and reset, then
     * after 1 s the same playUrl is loaded again on the handler thread, and onPrepareFinish seeks
     * to lastPosition and plays because replaying is set. It returns false in every other case so
     * that callers fall back to normal completion or error handling.
     */
    private boolean rePrepare() {
        L.d(TAG, "rePrepare video!");
        if (!isLiveStream || playUrl == null || !prepareFinished) {
            return false;
        }
        // Cleared first so a second trigger, such as a read timeout during the 1 s wait, returns
        // false instead of scheduling a second reload.
        prepareFinished = false;
        // Reports buffering so listeners see a stall instead of an end or an error.
        onBufferingStart(player);
        stop();
        reset();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                replaying = true;
                if (player != null) {
                    player.setDataSource(playUrl, isLiveStream);
                }
            }
        }, 1000L);
        return true;
    }

    /**
     * Rebuilds the whole backend with hasCrashed set, so an HTTP source moves to IjkPlayer. The
     * last surface is given to the new backend because the new instance has none, and the playback
     * position starts again from 0.
     */
    private void rePrepareWithoutExtractors() {
        L.d(TAG, "rePrepare video when exo do not have extractors!");
        if (player == null || playUrl == null) {
            return;
        }
        setDataSourceInternal(playUrl, isLiveStream, true);
        if (surface != null) {
            setSurface(surface);
        }
    }

    @Override
    public void setSurface(Surface surface) {
        // When no backend is ready the surface is not stored either, so it is not reapplied later
        // by a rebuild.
        if (!isPlayerReady()) {
            return;
        }
        this.surface = surface;
        player.setSurface(surface);
    }

    @Override
    public void setLoop(boolean val) {
        if (!isPlayerReady()) {
            return;
        }
        L.d(TAG, "setLoop " + val);
        player.setLoop(val);
    }

    @Override
    public void play() {
        // Starts progress, subtitle and buffer polling only after the state machine accepts the
        // start. Pause stops progress and subtitles but leaves buffer polling running.
        if (!isPlayerReady() || !stateMachine.canStart()) {
            return;
        }
        stateMachine.setState(PlayState.PLAYING);
        player.play();
        startProgressTimer();
        startSubtitleTimer();
        startBufferPolling();
        MediaControlBroadcastFactory.sendPlayBroadcast(application);
    }

    @Override
    public void pause() {
        if (!isPlayerReady() || !stateMachine.canPause()) {
            return;
        }
        stateMachine.setState(PlayState.PAUSE);
        player.pause();
        stopProgressTimer();
        stopSubtitleTimer();
        stopTimeoutTimer();
        MediaControlBroadcastFactory.sendPauseBroadcast(application);
    }

    @Override
    public void stop() {
        stopInternal(true);
    }

    /**
     * Moves the state back to PREPARED instead of a stopped state. sendBroadcast is false only for
     * a stop command received through IMediaControlListener.
     */
    private void stopInternal(boolean sendBroadcast) {
        L.d(TAG, "stop player state=" + stateMachine.getState());
        if (!isPlayerReady() || !stateMachine.canStop()) {
            return;
        }
        stateMachine.setState(PlayState.PREPARED);
        player.stop();
        stopProgressTimer();
        stopSubtitleTimer();
        stopBufferPolling();
        stopTimeoutTimer();
        if (sendBroadcast) {
            MediaControlBroadcastFactory.sendStopBroadcast(application);
        }
    }

    @Override
    public void reset() {
        L.d(TAG, "reset player state=" + stateMachine.getState());
        // Skipped unless the state is playable. Otherwise it clears the encryption path, stops the
        // proxy server, stops every timer and cancels the network check before asking for garbage
        // collection.
        if (!isPlayerReady() || !stateMachine.isPlayable()) {
            return;
        }
        encryptionPath = null;
        stateMachine.setState(PlayState.UNPREPARED);
        player.reset();
        ProxyServerControl.stopServer();
        stopProgressTimer();
        stopSubtitleTimer();
        stopBufferPolling();
        releaseNetworkMonitor();
        stopTimeoutTimer();
        Runtime.getRuntime().gc();
    }

    /**
     * Works in any state: the DmrClient, the backend and the handler thread are torn down where
     * present, and player is set to null even if the backend had already released itself.
     */
    @Override
    public void release() {
        L.d(TAG, "release player state=" + stateMachine.getState());
        if (dmrClient != null) {
            dmrClient.release();
            dmrClient = null;
        }
        if (isPlayerReady()) {
            stateMachine.setState(PlayState.UNPREPARED);
            player.release();
            player.setListener(null);
        }
        player = null;

        L.d(TAG, "release player_process");
        encryptionPath = null;
        ProxyServerControl.stopServer();
        releaseNetworkMonitor();
        if (handler != null) {
            // Queued messages are dropped before the looper quits, so no tick runs after this
            // point.
            handler.removeCallbacksAndMessages(null);
            processThread.quitSafely();
            processThread.interrupt();
            processThread = null;
            handler = null;
        }
    }

    @Override
    public boolean isPlaying() {
        return stateMachine.isPlaying();
    }

    @Override
    public void seekTo(long position) {
        // The target is stored even when no seek is issued, as on a live stream or before prepare,
        // and onPrepareFinish then seeks to it.
        if (isPlayerReady() && stateMachine.isPlayable() && !isLiveStream) {
            MediaControlBroadcastFactory.sendSeekBroadcast(application, position);
            player.seekTo(position);
        }
        lastPosition = (int) position;
    }

    @Override
    public long getTotalTime() {
        // This getter and the ones below return -1 when there is no ready backend or the state is
        // not playable.
        if (isPlayerReady() && stateMachine.isPlayable()) {
            return player.getTotalTime();
        }
        return -1;
    }

    @Override
    public long getCurrentTime() {
        if (isPlayerReady() && stateMachine.isPlayable()) {
            return player.getCurrentTime();
        }
        return -1;
    }

    @Override
    public int getVideoWidth() {
        if (isPlayerReady() && stateMachine.isPlayable()) {
            return player.getVideoWidth();
        }
        return -1;
    }

    @Override
    public int getVideoHeight() {
        if (isPlayerReady() && stateMachine.isPlayable()) {
            return player.getVideoHeight();
        }
        return -1;
    }

    @Override
    public long getBufferedTime() {
        return 0;
    }

    @Override
    public long getBitRate() {
        if (isPlayerReady() && stateMachine.isPlayable()) {
            return player.getBitRate();
        }
        return -1;
    }

    @Override
    public float getFrameRate() {
        if (isPlayerReady() && stateMachine.isPlayable()) {
            return player.getFrameRate();
        }
        return -1;
    }

    @Override
    public long getNetSpeed() {
        if (isPlayerReady() && stateMachine.isPlayable()) {
            return player.getNetSpeed();
        }
        return -1;
    }

    @Override
    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSubtitleSource(String path) {
        // A path shorter than 5 characters, such as "a.sr", counts as no subtitle, which clears
        // the shown text through a null event.
        if (path != null && path.length() < 5) {
            path = null;
        }
        // Before a source and after release there is no handler; play() starts the timer then.
        if (handler != null) {
            stopSubtitleTimer();
        }
        lastSubtitle = null;
        if (path != null) {
            L.d(TAG, "start switch subtitle");
            subtitleParser.loadFile(path);
            L.d(TAG, "show subtitle has subtitle " + subtitleParser.hasSubtitles());
            if (handler != null) {
                startSubtitleTimer();
            }
        } else if (videoEventListener != null) {
            videoEventListener.onVideoEvent(VIDEO_UPDATE_SUBTITLE, 0, null);
        }
    }

    @Override
    public boolean isReleased() {
        // Reports false when no backend exists, as after release().
        return player != null ? player.isReleased() : false;
    }

    @Override
    public void setVolume(float value) {
        if (player != null) {
            player.setVolume(value);
        }
    }

    public PlayState getPlayState() {
        return stateMachine.getState();
    }

    @Override
    public void updatePlayingTime(IPlayer player, int position) {
        // Progress is ignored during a live restart and outside the playing state, so lastPosition
        // keeps the point reached before the stall.
        if (replaying || !isPlaying()) {
            return;
        }
        lastPosition = position;
        if (listener != null) {
            listener.updatePlayingTime(player, position);
        }
        if (videoEventListener != null) {
            videoEventListener.onVideoEvent(VIDEO_PLAYING_PROGRESS, position, null);
        }
    }

    @Override
    public void updateBufferedTime(IPlayer player, int bufferPosition) {
        if (listener != null) {
            listener.updateBufferedTime(player, bufferPosition);
        }
        String netSpeed = NetworkUtils.measureNetSpeed();
        if (videoEventListener != null) {
            videoEventListener.onVideoEvent(VIDEO_BUFFERED_TIME, bufferPosition, netSpeed);
        }
    }

    @Override
    public void onBufferingStart(IPlayer player) {
        L.d(TAG, "onBufferingStart");
        // Only acts while in a playback state. Each buffering stall starts a new internet check on
        // the current URL, and the progress timer pauses until buffering finishes.
        if (stateMachine.isInPlaybackState()) {
            stopProgressTimer();
            stateMachine.setState(PlayState.BUFFERING);
            if (listener != null) {
                listener.onBufferingStart(player);
            }
            if (videoEventListener != null) {
                videoEventListener.onVideoEvent(VIDEO_BUFFER_START, 0, null);
            }
            startNetworkCheck(playUrl, isLiveStream);
        }
    }

    @Override
    public void onBufferingFinish(IPlayer player) {
        L.d(TAG, "onBufferingFinish");
        if (!stateMachine.isBuffering()) {
            return;
        }
        startProgressTimer();
        // Returns to the state held before buffering, for example PAUSE if the stall began while
        // paused.
        stateMachine.setState(stateMachine.getLastStableState());
        if (listener != null) {
            listener.onBufferingFinish(player);
        }
        if (videoEventListener != null) {
            videoEventListener.onVideoEvent(VIDEO_BUFFER_FINISH, 0, null);
        }
    }

    @Override
    public void onCompletion(IPlayer player) {
        // Example: prepare at 1000 ms and completion at 1050 ms gives 50 < 100, which is reported
        // as an unsupported format. lastPrepareTime is zeroed so a later completion is not caught
        // the same way.
        if (System.currentTimeMillis() - lastPrepareTime < SWITCH_INTERVAL) {
            lastPrepareTime = 0;
            stop();
            reset();
            notifyError(player, EXCEPTION_NOT_SUPPORT_FORMAT, 0, "it do not support : complete");
            return;
        }
        if (!stateMachine.isPlayable()) {
            return;
        }
        // A live stream that reaches its end is reloaded instead of being reported as completed.
        if (rePrepare()) {
            return;
        }
        stateMachine.setState(PlayState.COMPLETED);
        MediaControlBroadcastFactory.sendStopBroadcast(application);
        stopProgressTimer();
        stopSubtitleTimer();
        stopBufferPolling();
        if (listener != null) {
            listener.onCompletion(player);
        }
        if (videoEventListener != null) {
            videoEventListener.onVideoEvent(VIDEO_ENDED, 0, null);
        }
    }

    @Override
    public void onPrepareFinish(IPlayer player) {
        lastPrepareTime = System.currentTimeMillis();
        stateMachine.setState(PlayState.PREPARED);
        // Pixel count is width times height, so 3840x2160 gives 8294400. Bit-rate score is that
        // times the bit rate, and frame score is that times the frame rate.
        int pixelCount = getVideoHeight() * getVideoWidth();
        long bitRateScore = getBitRate() * pixelCount;
        double frameScore = pixelCount * getFrameRate();
        L.w(TAG, "Prepared, w-h(" + getVideoWidth() + ", " + getVideoHeight() + "), total time=" + getTotalTime() + ", last position=" + lastPosition + ", isReplay=" + replaying + ", bps=" + getBitRate() + ", fps=" + getFrameRate());
        // Memory is cleared at most once per instance, and only when free memory is at or under
        // 900 * MB. memoryCleared is set even when no clearing was needed.
        if (pixelCount >= 29491200) {
            if (!memoryCleared && AppTaskManager.getInstance().getUnusedMemory(application) <= 900 * MB) {
                AppTaskManager.getInstance().clearMemory(application);
            }
            memoryCleared = true;
        }
        // Live streams on V801 are held to the best limits, not the maximums. Rejected sizes never
        // set prepareFinished or notify the outer listener.
        if (isLiveStream && deviceModel == DeviceModel.V801 && (pixelCount > bestPixels || frameScore > bestFrameScore)) {
            notifyError(player, EXCEPTION_NOT_SUPPORT_SIZE, 0, "Video size is not support.");
        } else if (pixelCount > maxPixels || frameScore > maxFrameScore) {
            notifyError(player, EXCEPTION_NOT_SUPPORT_SIZE, 0, "Video size is not support.");
        } else {
            // These two warnings do not stop preparation. When both bit rate and frame rate are
            // unknown (zero or below), pixel count above bestPixels alone triggers the not-best
            // warning.
            if (bitRateScore > maxBitRateScore) {
                notifyError(player, EXCEPTION_NOT_GOOD_SIZE, 0, "Video size is not good.");
            } else if (bitRateScore > bestBitRateScore || frameScore > bestFrameScore || (getBitRate() <= 0 && getFrameRate() <= 0 && pixelCount > bestPixels)) {
                notifyError(player, EXCEPTION_NOT_BEST_SIZE, 0, "Video size is not best.");
            }
            MediaControlBroadcastFactory.sendDurationBroadcast(application, getTotalTime());
            prepareFinished = true;
            // A live reload resumes by itself at the saved position without telling the outer
            // listener about prepare. A first prepare reports readiness and applies any pending
            // seek, such as the target from switchResolution.
            if (replaying && hasPrepared) {
                seekTo(lastPosition);
                replaying = false;
                play();
            } else {
                hasPrepared = true;
                if (listener != null) {
                    listener.onPrepareFinish(player);
                }
                seekTo(lastPosition);
                if (videoEventListener != null) {
                    videoEventListener.onVideoEvent(VIDEO_READY, 0, null);
                }
            }
        }
    }

    @Override
    public void onPrepareStart(IPlayer player) {
        stateMachine.setState(PlayState.PREPARING);
        // The outer listener is not told about preparing during a live reload.
        if (!replaying && listener != null) {
            listener.onPrepareStart(player);
        }
    }

    @Override
    public void onVideoSizeChanged(IPlayer player, int width, int height) {
        if (listener != null) {
            listener.onVideoSizeChanged(player, width, height);
        }
        if (videoEventListener != null) {
            videoEventListener.onVideoEvent(VIDEO_VIDEO_SIZE_CHANGED, 0, width + "x" + height);
        }
    }

    /**
     * Routes a backend-less error report through the full handler using the current backend.
     */
    public void onError(int what, int extra, String msg) {
        onError(player, what, extra, msg);
    }

    @Override
    public void onError(IPlayer player, int what, int extra, String msg) {
        stateMachine.setState(PlayState.PREPARED);
        // Backend-specific codes are mapped to common ones. A missing-extractor error rebuilds on
        // another backend, and a path error on a prepared live stream restarts it; both return
        // before stop, reset and notification.
        switch (what) {
            case EXCEPTION_NO_FOUNT_SOURCE_FOR_NET:
            case EXCEPTION_NO_FOUNT_SOURCE_IJK:
                what = EXCEPTION_PATH_ERROR;
                break;
            case EXCEPTION_NO_AVAILABLE_EXTRACTORS:
                rePrepareWithoutExtractors();
                return;
            case EXCEPTION_PERMISSION_IJK:
                what = EXCEPTION_PERMISSION;
                break;
            case EXCEPTION_PATH_ERROR:
                if (rePrepare()) {
                    return;
                }
                break;
        }
        if (networkMonitor != null) {
            networkMonitor.awaitResult();
            networkMonitor.getHasInternetAccess();
        }
        stop();
        reset();
        notifyError(player, what, extra, msg);
    }

    @Override
    public void onEvent(IPlayer player, int what, int extra, int extra2, Object obj) {
        // A read-packet event with extra 0 arms the 3 s read timeout, and any other extra disarms
        // it. If the timeout fires, rePrepare runs, which only acts on a prepared live stream.
        if (what == EVENT_IJK_READ_PKT) {
            if (extra == 0) {
                startTimeoutTimer();
            } else {
                stopTimeoutTimer();
            }
        }
    }

    /**
     * Sends to both listeners, whichever are set; it does not change state or stop the backend.
     */
    private void notifyError(IPlayer player, int what, int extra, String msg) {
        if (listener != null) {
            listener.onError(player, what, extra, msg);
        }
        if (videoEventListener != null) {
            videoEventListener.onExceptionEvent(what, extra, msg);
        }
    }

    private boolean isPlayerReady() {
        if (player == null || player.isReleased()) {
            // The Throwable is logged only to record the caller's stack; nothing is thrown.
            L.e(TAG, "player is null.", new Throwable());
            return false;
        }
        return true;
    }

    @Override
    public void onPlayCommand() {
        play();
        if (videoEventListener != null) {
            videoEventListener.onVideoEvent(VIDEO_DMR_PLAY, 0, null);
        }
    }

    @Override
    public void onPauseCommand() {
        pause();
        if (videoEventListener != null) {
            videoEventListener.onVideoEvent(VIDEO_DMR_PAUSE, 0, null);
        }
    }

    @Override
    public void onStopCommand() {
        // Stops without sending the stop broadcast, then reports the command as a DMR event.
        stopInternal(false);
        if (videoEventListener != null) {
            videoEventListener.onVideoEvent(VIDEO_DMR_STOP, 0, null);
        }
    }

    @Override
    public void onSeekCommand(int position) {
        seekTo(position);
        if (videoEventListener != null) {
            videoEventListener.onVideoEvent(VIDEO_DMR_SEEK, position, null);
        }
    }

    public IPlayer getPlayer() {
        return player;
    }

    /**
     * Receives every VIDEO_* and exception event raised by this class.
     */
    public void setOnUnityEventForBaseListener(VideoEventListener listener) {
        videoEventListener = listener;
    }

    private void stopProgressTimer() {
        handler.removeMessages(MSG_PROGRESS);
    }

    private void startProgressTimer() {
        stopProgressTimer();
        handler.sendEmptyMessageDelayed(MSG_PROGRESS, 0);
    }

    /**
     * Reposts MSG_PROGRESS 200 ms out. Each tick calls this before reading the position, so
     * polling continues until stopProgressTimer removes the message.
     */
    private void scheduleProgressTimer() {
        handler.sendEmptyMessageDelayed(MSG_PROGRESS, 200);
    }

    private void onProgressTick() {
        // Read once, since release() on another thread may clear the field.
        IPlayer player = this.player;
        if (player == null) {
            return;
        }
        scheduleProgressTimer();
        long currentPosition = player.getCurrentTime();
        if (currentPosition > 0) {
            updatePlayingTime(player, (int) currentPosition);
        }
        // Broadcast on every tick, including when the position is 0, which is not forwarded to
        // listeners.
        MediaControlBroadcastFactory.sendSeekBroadcast(application, currentPosition);
    }

    private void startBufferPolling() {
        stopBufferPolling();
        handler.sendEmptyMessage(MSG_BUFFER);
    }

    private void stopBufferPolling() {
        handler.removeMessages(MSG_BUFFER);
    }

    private void onBufferTick() {
        // Read once, since release() on another thread may clear the field.
        IPlayer player = this.player;
        if (player == null) {
            return;
        }
        // Rescheduled for 1 s before reading, and forwarded only when the backend reports a
        // buffered time of 0 or more.
        handler.sendEmptyMessageDelayed(MSG_BUFFER, 1000);
        long bufferPosition = player.getBufferedTime();
        if (bufferPosition >= 0) {
            updateBufferedTime(player, (int) bufferPosition);
        }
    }

    private void stopSubtitleTimer() {
        handler.removeMessages(MSG_SUBTITLE);
    }

    private void startSubtitleTimer() {
        stopSubtitleTimer();
        handler.sendEmptyMessageDelayed(MSG_SUBTITLE, 0);
    }

    private void scheduleSubtitleTimer() {
        handler.sendEmptyMessageDelayed(MSG_SUBTITLE, 500);
    }

    private void onSubtitleTick() {
        // Read once, since release() on another thread may clear the field.
        IPlayer player = this.player;
        if (player == null || subtitleParser == null) {
            return;
        }
        // A text event is sent only when the cue changes, and one null event when playback leaves
        // a cue. The check is rescheduled every 500 ms even while no subtitles are loaded.
        if (subtitleParser.hasSubtitles()) {
            long pos = player.getCurrentTime();
            SubtitleCue cue = subtitleParser.getCue(pos);
            if (cue != null) {
                if (lastSubtitle == null || !lastSubtitle.equals(cue)) {
                    if (videoEventListener != null) {
                        videoEventListener.onVideoEvent(VIDEO_UPDATE_SUBTITLE, 0, cue.getText());
                    }
                }
            } else if (lastSubtitle != null) {
                if (videoEventListener != null) {
                    videoEventListener.onVideoEvent(VIDEO_UPDATE_SUBTITLE, 0, null);
                }
            }
            lastSubtitle = cue;
        }
        scheduleSubtitleTimer();
    }

    private void startNetworkCheck(String path, boolean isLive) {
        // Local-server URLs and anything that is not HTTP, RTSP or RTMP get no check; otherwise
        // any earlier check is cancelled and replaced.
        if (Utils.isLocalServer(path) || !(Utils.isHttpVideo(path) || Utils.isRtspVideo(path) || Utils.isRtmpVideo(path))) {
            return;
        }
        releaseNetworkMonitor();
        networkMonitor = new NetworkChecker();
        networkMonitor.startCheck(application, networkListener, path, isLive);
    }

    private void releaseNetworkMonitor() {
        if (networkMonitor != null) {
            networkMonitor.cancel();
            networkMonitor = null;
        }
    }

    private void startTimeoutTimer() {
        stopTimeoutTimer();
        // Any pending timeout is removed first, so each new zero-extra read event restarts the 3 s
        // window.
        handler.sendEmptyMessageDelayed(MSG_READ_TIMEOUT, 3000);
    }

    private void stopTimeoutTimer() {
        handler.removeMessages(MSG_READ_TIMEOUT);
    }

    enum DeviceModel {
        V801,
        V901;

    }

    static class PlayerHandler extends Handler {

        /**
         * A soft reference lets the handler thread keep a message queued without keeping this
         * BasePlayer reachable. Each case checks it because get() may return null.
         */
        SoftReference<BasePlayer> playerRef;

        public PlayerHandler(BasePlayer player, Looper looper) {
            super(looper);
            playerRef = new SoftReference<>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PROGRESS:
                    if (playerRef.get() != null) {
                        playerRef.get().onProgressTick();
                    }
                    break;
                case MSG_SUBTITLE:
                    if (playerRef.get() != null) {
                        playerRef.get().onSubtitleTick();
                    }
                    break;
                case MSG_BUFFER:
                    if (playerRef.get() != null) {
                        playerRef.get().onBufferTick();
                    }
                    break;
                case MSG_READ_TIMEOUT:
                    L.d(TAG, "read frame time out");
                    if (playerRef.get() != null) {
                        playerRef.get().rePrepare();
                    }
                    break;
            }
        }
    }

    /**
     * Carries exception codes with their text, and event types with an int value and an optional
     * string such as a subtitle line, a "WxH" size or a net speed.
     */
    public interface VideoEventListener {

        void onExceptionEvent(int what, int extra, String msg);

        void onVideoEvent(final int eventType, final int intValue, final String strValue);
    }
}
