/*
 * Adapts an IjkMediaPlayer to the IPlayer interface. createPlayer() must run first;
 * setDataSource() then resets per-source state, and prepareSource() sets decoder, buffering,
 * channel, encryption and network options before an asynchronous prepare. Prepare and error
 * callbacks are reattached on every prepare, while the other callbacks reach the PlayerListener
 * only after a prepare finds a video decoder. For encrypted sources the surface is detached, and
 * after play() a main-looper VolumeHandler polls the position every 20 ms. It keeps audio muted
 * until startup settles, then seeks to 0, reattaches the surface and restores the stored volume.
 */
package unnamed;

import android.app.Application;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.welritor.vr.mediacommon.EncryptionScan;
import com.welritor.vr.common.L;
import com.welritor.vr.mediacommon.MediaFile;
import com.welritor.vr.mediacommon.Utils;
import com.welritor.vr.playermanager.player.IPlayer;
import com.welritor.vr.playermanager.player.PlayerListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.SoftReference;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.MediaInfo;

public class IjkPlayer implements IPlayer {
    private IjkMediaPlayer player;
    private PlayerListener listener;
    private Application context;
    private String dataSource;
    private Surface surface;
    /**
     * Codec MIME type reported by the codec selector during prepare. It is not cleared between
     * sources, and checkVideoSize and onPrepared treat null as non-HEVC.
     */
    private String mimeType = null;
    private String encryptionPath = null;
    private String channel = null;
    private boolean thumbnailMode = false;
    /**
     * Drop-frame rate at the last logged change; getCurrentTime logs only rises of more than 0.02
     * above it, and setDataSource resets it to 0.
     */
    private float lastDropFrameRate;

    /**
     * While true, setSurface only stores the surface instead of handing it to the player; volatile
     * since checkStartup changes it on the main looper.
     */
    private volatile boolean surfaceBlocked = false;
    /**
     * Affects only network sources (extra low-latency options) and whether read-packet info events
     * are forwarded.
     */
    private boolean lowLatency;
    //countdown before open the volume
    private VolumeHandler volumeHandler;
    /**
     * Startup steps already done by checkStartup for the current source; setDataSource clears both
     * so each new source repeats the sequence.
     */
    private boolean seekedToStart = false, volumeOpened = false;
    /**
     * Set once a source without a video decoder is prepared a second time; setDataSource() clears
     * it.
     */
    private boolean reprepared = false;
    /**
     * Volume last requested through setVolume; the mute in play() does not change it, so
     * checkStartup and cancelPendingVolume restore this value.
     */
    private float volume = 1;

    /**
     * Only stores the context; the native player exists after createPlayer(), and methods such as
     * setSurface, play and prepareSource use it without a null check.
     */
    public IjkPlayer(Application context) {
        L.d("IjkPlayer", "init");

        this.context = context;
        dataSource = null;
        lowLatency = false;
    }

    /**
     * Runs on the main looper for each VolumeHandler message and reschedules itself every 20 ms
     * until both startup steps are done. It returns at once after cancelPendingVolume has cleared
     * the handler, so a stale message cannot act on a stopped or released player.
     */
    private void checkStartup() {
        if (volumeHandler == null) {
            return;
        }
        // Reschedule first so the poll continues whichever branch runs below; cancelPendingVolume
        // removes this message once startup is finished.
        volumeHandler.sendDelayed();
        long currentPos = getCurrentTime();
        // Position between 1 and 99 ms spreads the steps over two ticks. For example, at 40 ms the
        // first tick seeks to 0 and reattaches the surface, and a later tick still under 100 ms
        // opens the volume. At position 0 nothing happens but the reschedule.
        if (currentPos > 0 && currentPos < 100) {
            if (!seekedToStart) {
                L.d("IjkPlayer", "seek to 0");
                seekedToStart = true;
                seekTo(0);
                surfaceBlocked = false;
                if (surface != null) {
                    setSurface(surface);
                }
            } else if (!volumeOpened) {
                L.d("IjkPlayer", "open volume");
                volumeOpened = true;
                setVolumes(volume, volume);
            }
        } else if (currentPos >= 100) {
            seekedToStart = true;
            volumeOpened = true;
            surfaceBlocked = false;
            if (surface != null) {
                setSurface(surface);
            }
            setVolumes(volume, volume);
        }
        // Both steps done: stop polling. cancelPendingVolume also nulls volumeHandler, so play()
        // no longer mutes.
        if (volumeOpened && seekedToStart) {
            cancelPendingVolume();
        }
    }

    /**
     * Creates a fresh native player with logging silenced; the codec selector only records the
     * MIME type it is asked about and keeps the default codec choice.
     */
    @Override
    public void createPlayer(String instanceName) {
        player = new IjkMediaPlayer();
        player.setLogEnabled(false);
        player.setOnMediaCodecSelectListener(new IjkMediaPlayer.DefaultMediaCodecSelector() {
            @Override
            public String onMediaCodecSelect(IMediaPlayer mp, String mimeType, int profile, int level) {
                IjkPlayer.this.mimeType = mimeType;
                L.e("IjkPlayer", "mMimeType=" + mimeType);
                return super.onMediaCodecSelect(mp, mimeType, profile, level);
            }
        });
        IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_SILENT);
    }

    /**
     * On one device product, a non-HEVC stream above 4096*2048 = 8,388,608 pixels is reported as
     * EXCEPTION_NOT_SUPPORT_SIZE, and false stops onPrepared before onPrepareFinish. For example
     * 3840x2160 (8,294,400) passes while 4096x2160 (8,847,360) fails; other products always get
     * true.
     */
    private boolean checkVideoSize(String mime, int width, int height) {
        if (!"video/hevc".equals(mime) && Build.PRODUCT.equalsIgnoreCase("neptune_y2")
                && width * height > 4096 * 2048) {
            if (listener != null) {
                listener.onError(this, EXCEPTION_NOT_SUPPORT_SIZE, 0, mime + " max size(4096x2048)");
            }
            return false;
        }
        return true;
    }

    /**
     * Moves a short text value from src to dst. src is deleted once read, whatever it holds, and
     * dst is written only when the text is 4 to 19 characters long; otherwise an existing dst is
     * left as it was. A missing or non-regular src does nothing.
     */
    private void copyConfigFile(String src, String dst) {
        File file = new File(src);
        if (!file.exists() || !file.isFile()){
            return;
        }

        String value = readFile(src);
        file.delete();

        if(value != null && value.length() > 3 && value.length()<20){
            writeFile(dst, value);
        }
    }

    /**
     * Replaces the file content with value; I/O errors are only printed, so callers get no sign of
     * failure.
     */
    private void writeFile(String path, String value){
        if(value == null) return;
        File configFile = new File(path);
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(configFile);
            fileWriter.write(value);
            fileWriter.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileWriter != null)
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Returns at most the first 128 characters from a single read, or null when the file is
     * missing, is empty (read gives -1) or the read fails (count stays 0).
     */
    private String readFile(String path){
        File file = new File(path);
        if (!file.exists()) return null;

        FileReader fileReader = null;
        char[] buffer = null;
        int count  = 0;
        try {
            fileReader = new FileReader(file);
            buffer = new char[128];
            count = fileReader.read(buffer);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileReader != null)
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        if(count > 0){
            return new String(buffer, 0, count);
        }
        return null;
    }


    /**
     * Clears per-source startup state and prepares with hardware decoding mode 1. True is also
     * returned when an error was already reported to the listener and no prepare started, as for a
     * local file under 1 MiB.
     */
    @Override
    public boolean setDataSource(String path, boolean isLowLatency) {
        lastDropFrameRate = 0;
        dataSource = path;
        lowLatency = isLowLatency;
        seekedToStart = false;
        volumeOpened = false;
        reprepared = false;
        if (!prepareSource(path, 1)) {
            L.e("IjkPlayer", "setDataSource fail!");
            return false;
        }
        return true;
    }

    /**
     * Applies volume directly without storing it, so temporary mutes here do not change the value
     * restored later; ignored once released.
     */
    public void setVolumes(float leftVolume, float rightVolume){
        if(player != null){
            player.setVolume(leftVolume, rightVolume); //IJKPlayer(FFMpeg)动态设置播放音量
        }
    }

    /**
     * Takes precedence over the key scan in prepareSource and stays in effect for later sources
     * until replaced.
     */
    public void setEncryptionPath(String path){
        encryptionPath = path;
    }

    public void setChannel(String channelName){
        channel = channelName;
    }

    /**
     * Read by prepareSource and blockSurfaceUntilReady, so it must be set before setDataSource to
     * affect that source.
     */
    public void setThumbnailMode(boolean enabled){
        thumbnailMode = enabled;
    }

    /**
     * Builds the full option set for one source, then starts an asynchronous prepare.
     * mediacodec_mode drives AVC, HEVC and MPEG-4 hardware decoding and the related codec options,
     * while MPEG-2 always gets 0.
     */
    private boolean prepareSource(String path, int mediacodec_mode){
        // Drops any handler and surface block left from the previous source before encryption is
        // decided anew; listeners are reattached because reset() clears them.
        cancelPendingVolume();
        attachListeners();
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-avc", mediacodec_mode);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", mediacodec_mode);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-mpeg4", mediacodec_mode);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-mpeg2", 0);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-sync", mediacodec_mode);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", mediacodec_mode);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", mediacodec_mode);

        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 1);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "fast", 1);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 0);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "video-pictq-size", 3);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 0);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
        // 3 * 256 * 1024 * 1024 = 805,306,368 bytes, below Integer.MAX_VALUE, so the int product
        // does not overflow.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 3 * 256 * 1024 * 1024);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 60);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1);
        //设置播放前的最大探测时间
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", "5000000");
        // 200 * 1024 = 204,800 bytes.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 200 * 1024);	//200kb

        if(thumbnailMode){
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "play_for_thumbnail", "TRUE");
        }else{
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "play_for_thumbnail", "FALSE");
        }

        // set datachannel
        copyConfigFile("/storage/emulated/0/ch_detail.cfg", "/data/system/ch_detail.cfg");
        // A value moved into the system file wins when it has at least 2 characters; otherwise the
        // setChannel value is used, and with neither the option is left unset.
        String user_channel = readFile("/data/system/ch_detail.cfg");
        if(user_channel == null || user_channel.length() < 2) user_channel = channel;

        L.d("IjkPlayer", "user : ch : " + user_channel);
        if(user_channel != null) player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "welritor_channel", user_channel);
        else
            L.d("IjkPlayer", "no channel");

        // check localfile inner storage
        String filePath = MediaFile.getPathByUri(context, path);
        // Local files under /storage/ smaller than 1,048,576 bytes are rejected before any data
        // source is set: the listener gets EXCEPTION_OTHER and true is returned, so setDataSource
        // logs no failure. A file that does not exist skips this check.
        if(filePath.startsWith("/storage/")){
            File file = new File(filePath);
            if(file.exists()){
                if(file.length() < 1 * 1024 * 1024){
                    L.e("IjkPlayer", "Invalid mp4, file size=" + file.length() + ", path=" + filePath);
                    if(listener != null){
                        listener.onError(this, EXCEPTION_OTHER, 0, "file size too small");
                    }
                    return true;
                }
            }
        }

        // for encryption
        if(encryptionPath != null) {
            // Either branch blocks the surface before setting the key option, so startup of an
            // encrypted source runs through VolumeHandler.
            L.d("IjkPlayer", "user : setOption " + encryptionPath);
            blockSurfaceUntilReady();
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "welritor_encryption", encryptionPath);
        }else {
            // Without an explicit path the file is scanned for a key id; no id means no encryption
            // option at all.
            String kid = EncryptionScan.getInstance().getKidFromVideo2(MediaFile.getPathByUri(context, path));
            if(kid != null) {
                // This local variable shadows the field, so the field stays null and every later
                // source is scanned again.
                String encryptionPath = EncryptionScan.getInstance().getEncryptionPath(context, kid);
                if(encryptionPath != null) {
                    L.d("IjkPlayer", "auto : setOption " + encryptionPath);
                    blockSurfaceUntilReady();
                    player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "welritor_encryption", encryptionPath);
                }else{
                    // A key id without a known path is reported as EXCEPTION_PERMISSION_IJK and
                    // stops here; with no listener set, preparation continues without the
                    // encryption option.
                    if(listener != null){
                        listener.onError(this, EXCEPTION_PERMISSION_IJK, 0, "enc is not found");
                        return true;
                    }
                }
            }
        }

        // for network
        if(Utils.isNetWorkVideo(path)){
            // Network sources turn packet buffering on and enable reconnect. These options are set
            // after the defaults so they take their place, and the RTSP and low-latency blocks
            // below override them in turn.
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 1);
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1);

            // RTSP turns packet buffering back off and forces TCP transport.
            if(Utils.isRtspVideo(path)){
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp");
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_flags", "prefer_tcp");
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1);
            }

            // Low latency applies only to network sources: frame dropping on, cached duration
            // capped at 3000, no format buffering, and the probe time cut from 5,000,000 to
            // 500,000 (FFmpeg counts it in microseconds).
            if(lowLatency){
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 1);
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-fps", 0);
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-cached-duration", 3000);
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "drop-ratio", "0.5");
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "nobuffer");
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", "500000");
            }
        }

        // Only a failure to set the data source returns false; the prepare itself reports through
        // the prepared and error listeners.
        try {
            L.d("IjkPlayer", "Play local video!");
            player.setDataSource(context, Uri.parse(path));
        } catch (Exception e) {
            L.e("IjkPlayer", "setDataSource Exception", e);
            return false;
        }
        // setSurface still honours surfaceBlocked, so an encrypted source only stores the surface
        // until checkStartup attaches it.
        startPrepare();
        if (surface != null) {
            setSurface(surface);
        }

        return true;
    }

    @Override
    public void setSurface(Surface surface) {
        // The surface is always remembered so checkStartup and prepareSource can attach it later,
        // even while blocked.
        this.surface = surface;
        if(!surfaceBlocked){
            player.setSurface(surface);
        }
    }

    /**
     * Subtitles are not handled; the call has no effect.
     */
    @Override
    public void setSubtitleSource(String path) {
    }

    /// Convenience methods
    @Override
    public void setLoop(boolean isLoop) {
        player.setLooping(isLoop);
    }

    /**
     * The remaining listeners are installed only after a prepare that found a video decoder.
     * Without one, the source is stopped, reset and prepared once more from dataSource; a second
     * prepare without one is reported as error 1.
     */
    private void attachListeners() {
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                int width = getVideoWidth();
                int height = getVideoHeight();
                MediaInfo mediaInfo = mp.getMediaInfo();
                L.d("IjkPlayer", "VideoDecoder:" + mediaInfo.mVideoDecoder + ", AudioDecoder:" + mediaInfo.mAudioDecoder + ", size(" + width + ", " + height + "), bit rate:" + getBitRate() + ", fps:" + getFrameRate());

                // A size rejected for this product has already reported its error, so the prepare
                // is left unfinished and no further listeners are added.
                if(!checkVideoSize(mimeType, width, height)){
                    return;
                }

                // On the same product, B-frames are dropped when the frame exceeds 2,332,800
                // pixels and also runs above 30 fps, is non-HEVC above 7,372,800 pixels, or
                // exceeds 30,000,000 bit/s. For example, non-HEVC 3840x2160 (8,294,400) qualifies
                // at any frame rate, while HEVC at that size needs the fps or bit rate.
                if(Build.PRODUCT.equalsIgnoreCase("neptune_y2")){
                    int size = width * height;
                    if(size > 2332800
                            && (getFrameRate() > 30 ||
                            (!("video/hevc".equals(mimeType)) && size > 7372800)
                            || getBitRate() > 30000*1000)){
                        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "drop-b-frame", 1);
                    }
                }

                // With a video decoder, prepare is reported finished and only then are the
                // completion, buffering, size and info listeners installed, so none fire for a
                // source about to be reprepared.
                if (mediaInfo.mVideoDecoder != null) {
                    if (listener != null){
                        listener.onPrepareFinish(IjkPlayer.this);
                    }

                    player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(IMediaPlayer mp) {
                            if (listener != null){
                                listener.onCompletion(IjkPlayer.this);
                            }
                        }
                    });
                    player.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
                        @Override
                        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                            if (listener != null){
                                listener.updateBufferedTime(IjkPlayer.this, percent);
                            }
                        }
                    });
                    player.setOnVideoSizeChangedListener(
                            new IMediaPlayer.OnVideoSizeChangedListener() {
                                @Override
                                public void onVideoSizeChanged(IMediaPlayer mediaPlayer,
                                                               final int width, final int height,
                                                               int sarNum, int sarDen) {
                                    if (listener != null){
                                        listener.onVideoSizeChanged(IjkPlayer.this, width, height);
                                    }
                                }
                            });
                    player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                            switch (what) {
                                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                                    {
                                        if(listener != null) {
                                            listener.onBufferingStart(IjkPlayer.this);
                                        }
                                    }
                                    break;
                                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                                    {
                                        if(listener != null){
                                            listener.onBufferingFinish(IjkPlayer.this);
                                        }
                                    }
                                    break;
                                // Forwarded only in low-latency mode, with extra reduced to 0 or 1.
                                case EVENT_IJK_READ_PKT:
                                    if(listener != null) {
                                        if(lowLatency)
                                            listener.onEvent(IjkPlayer.this, EVENT_IJK_READ_PKT, extra == 0 ? 0 : 1, 0, null);
                                    }
                                    break;
                            }
                            return false;
                        }
                    });
                }else{
                    // No video decoder: stop and reset, which also clears every listener, then
                    // prepare the same source once more.
                    stop();
                    reset();

                    // reprepared is set after the call because setDataSource clears it; a second
                    // prepare without a decoder then reaches the error branch. With no stored
                    // dataSource the error is reported at once.
                    if(dataSource != null && !reprepared) {
                        setDataSource(dataSource, lowLatency);
                        reprepared = true;
                    } else if (listener != null) {
                        listener.onError(IjkPlayer.this, EXCEPTION_NOT_SUPPORT_FORMAT, 0, "no video decoder");
                    }
                }
            }
        });

        // Errors are forwarded from the start of every prepare with the player's codes unchanged
        // and no message.
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                if(listener != null){
                    listener.onError(IjkPlayer.this, what, extra, null);
                }
                return false;
            }
        });
    }

    /**
     * Notifies onPrepareStart before the async prepare; the outcome arrives through onPrepared or
     * onError.
     */
    private void startPrepare(){
        if(listener != null){
            listener.onPrepareStart(this);
        }
        player.prepareAsync();
    }

    /**
     * For an encrypted startup, output is muted and an immediate checkStartup is queued, which
     * later restores the stored volume.
     */
    @Override
    public void play() {
        player.start();
        if(volumeHandler != null){
            volumeHandler.sendNow();
            L.d("IjkPlayer", "close volume");
            setVolumes(0,0);
        }
    }

    @Override
    public void pause() {
        player.pause();
    }

    /**
     * Each teardown call first cancels the startup poll, which also unblocks the surface and
     * reapplies the stored volume while the player still exists.
     */
    @Override
    public void stop() {
        cancelPendingVolume();
        player.stop();
    }

    /**
     * The player's listeners are cleared too, which is why prepareSource calls attachListeners
     * each time.
     */
    @Override
    public void reset() {
        cancelPendingVolume();
        player.reset();
        player.resetListeners();
    }

    /**
     * Afterwards isReleased() is true and methods using player must not be called; cancelling
     * first lets a queued poll message find no handler and return.
     */
    @Override
    public void release() {
        cancelPendingVolume();
        player.release();
        player = null;
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    /// Status request methods
    @Override
    public void seekTo(long time) {
        player.seekTo((int)time);
    }

    /**
     * Always -1; buffering progress is delivered as a percentage through updateBufferedTime
     * instead.
     */
    @Override
    public long getBufferedTime() {
        return -1;
    }

    @Override
    public long getTotalTime() {
        return player.getDuration();
    }

    /**
     * Returns the position in ms and logs when the drop-frame rate has risen by more than 0.02
     * since the last log: from 0.10, a reading of 0.13 logs and is stored, while 0.11 is not.
     * checkStartup calls this on every poll.
     */
    @Override
    public long getCurrentTime() {
        float dropFrameRate = player.getDropFrameRate();
        if(dropFrameRate - lastDropFrameRate > 0.02){
            lastDropFrameRate = dropFrameRate;
            L.d("IjkPlayer", (float)player.getCurrentPosition() / 1000 + ", " + lastDropFrameRate);
        }
        return player.getCurrentPosition();
    }

    @Override
    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isReleased() {
        return player == null;
    }

    /**
     * Always null: no transfer type is handled.
     */
    @Override
    public String transfer(int type, int isScreen, String data){
        return null;
    }

    /**
     * Stores the value for later restoration and applies it at once, so a call during the muted
     * startup phase unmutes immediately.
     */
    @Override
    public void setVolume(float volume){
        this.volume = volume;
        setVolumes(volume, volume);
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    @Override
    public long getBitRate() {
        return player.getBitRate();
    }

    @Override
    public float getFrameRate() {
        return player.getFPS();
    }

    @Override
    public long getNetSpeed() {
        return player.getTcpSpeed();
    }

    /**
     * Clears any earlier handler; unless in thumbnail mode, it then detaches the surface and
     * creates the VolumeHandler that play() and checkStartup depend on. In thumbnail mode no
     * handler exists, so play() neither mutes nor polls.
     */
    private void blockSurfaceUntilReady(){
        cancelPendingVolume();
        if(!thumbnailMode) {
            L.d("IjkPlayer", "initBlockSurfaceHandler");
            player.setSurface(null);
            surfaceBlocked = true;
            volumeHandler = new VolumeHandler(this);
        }
    }

    /**
     * Ends encrypted-startup handling: unblocks the surface without reattaching it, drops the
     * pending poll and the handler, and reapplies the stored volume. Called at every prepare and
     * teardown.
     */
    private void cancelPendingVolume(){
        surfaceBlocked = false;
        if(volumeHandler != null){
            volumeHandler.cancel();
            volumeHandler = null;
        }
        setVolume(volume);
    }

    /**
     * Messages go to the main looper, so checkStartup runs on the main thread; a cleared
     * SoftReference makes a message a no-op. Both send methods remove any queued message first, so
     * at most one poll is pending.
     */
    static class VolumeHandler extends Handler {
        private SoftReference<IjkPlayer> playerRef;
        public VolumeHandler(IjkPlayer player) {
            super(Looper.getMainLooper());
            playerRef = new SoftReference<>(player);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0){
                if(playerRef.get() != null){
                    playerRef.get().checkStartup();
                }
            }
        }

        public void sendNow(){
            removeMessages(0);
            sendEmptyMessage(0);
        }

        public void sendDelayed(){
            removeMessages(0);
            sendEmptyMessageDelayed(0, 20);
        }

        public void cancel(){
            removeMessages(0);
        }
    }
}
