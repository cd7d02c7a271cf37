/*
 * Runs a BasePlayer on its own HandlerThread and turns IPlayer calls into messages that the
 * calling thread then waits on for up to 3 seconds. dispatchMessage wraps each argument in a
 * MessageEnvelope with a fresh latch, posts it, and blocks until PlayerHandler has run the
 * matching case and counted the latch down. Queries read their answer from the envelope or fall
 * back to a default. When the wait runs out or is interrupted, handleTimeout drops the player and
 * thread and, unless release has been called, starts a new thread and player through initPlayer.
 */
package unnamed;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.welritor.vr.common.L;
import com.welritor.vr.playermanager.BasePlayer;
import com.welritor.vr.playermanager.player.IPlayer;
import com.welritor.vr.playermanager.player.PlayState;
import com.welritor.vr.playermanager.player.PlayerListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The BasePlayer is touched on the worker thread except in handleTimeout and the handler-less
 * branch of release. A call made on the worker thread itself cannot run until the current message
 * ends, so it waits the full 3 seconds and triggers handleTimeout.
 */
public class PlayerProxy implements IPlayer {
    /** Message codes handled by {@link PlayerHandler}. */
    private static final class Const {
        /**
         * Sent by initPlayer with the Application, so the BasePlayer is built on the worker
         * thread.
         */
        static final int INIT = 0;
        /**
         * Also sent by createPlayer; arg1 carries the local flag as 1 or 0, and createPlayer
         * always sends 0.
         */
        static final int SET_DATA_SOURCE = 1;
        static final int SEEK = 2;
        static final int PLAY = 3;
        static final int PAUSE = 4;
        static final int STOP = 5;
        static final int RESET = 6;
        static final int RELEASE = 7;
        static final int SET_SURFACE = 8;
        static final int SET_LOOP = 9;
        static final int SET_LISTENER = 10;
        static final int SET_UNITY_LISTENER = 11;
        static final int SET_SUBTITLE_SOURCE = 12;
        static final int SET_VOLUME = 13;
        /**
         * Codes from 100 up are queries, and their handler cases store the answer in result, which
         * goes back to the caller in the message's envelope.
         */
        static final int IS_PLAYING = 100;
        static final int GET_TOTAL = 101;
        static final int GET_CURRENT = 102;
        static final int GET_BUFFERED = 103;
        static final int GET_VIDEO_HEIGHT = 104;
        static final int GET_VIDEO_WIDTH = 105;
        static final int GET_BIT_RATE = 106;
        static final int GET_FRAME_RATE = 107;
        static final int GET_NET_SPEED = 108;
        static final int IS_RELEASED = 109;
        static final int GET_PLAYER_STATE = 110;
        /**
         * Sent by transfer() through dispatchMessage directly, so a null answer from the player
         * and a timeout both come back as null.
         */
        static final int TRANSFER = 112;
    }

    /**
     * Volatile because the worker thread writes player, while handleTimeout may replace player,
     * handler and playerThread from a caller's thread.
     */
    private volatile BasePlayer player;
    private volatile PlayerHandler handler;
    private volatile HandlerThread playerThread;
    /**
     * Set only by release() and never cleared; it stops initPlayer and the restart in
     * handleTimeout.
     */
    private volatile boolean released = false;

    private Application application;
    /**
     * Kept so that handleTimeout can hand the same listener to a replacement player.
     */
    private BasePlayer.VideoEventListener unityListener;

    /**
     * Starts the worker thread and waits up to 3 seconds for INIT to build the BasePlayer.
     */
    public PlayerProxy(Application application) {
        this.application = application;
        initPlayer();
    }

    @Override
    public void createPlayer(String url) {
        sendWithData(Const.SET_DATA_SOURCE, url);
    }

    /**
     * Returns true whether the message was handled or timed out; the player's own return value is
     * not passed back.
     */
    @Override
    public boolean setDataSource(String url, boolean local) {
        sendWithFlag(Const.SET_DATA_SOURCE, url, local);
        return true;
    }

    @Override
    public void setSurface(Surface surface) {
        sendWithData(Const.SET_SURFACE, surface);
    }

    @Override
    public void setLoop(boolean loop) {
        sendWithData(Const.SET_LOOP, loop);
    }

    @Override
    public void play() {
        sendCommand(Const.PLAY);
    }

    @Override
    public void pause() {
        sendCommand(Const.PAUSE);
    }

    @Override
    public void stop() {
        sendCommand(Const.STOP);
    }

    @Override
    public void setListener(PlayerListener listener) {
        sendWithData(Const.SET_LISTENER, listener);
    }

    /**
     * Stores the listener before sending, so handleTimeout reapplies it to every replacement
     * player.
     */
    public void setOnUnityEventForBaseListener(BasePlayer.VideoEventListener listener) {
        unityListener = listener;
        sendWithData(Const.SET_UNITY_LISTENER, listener);
    }

    @Override
    public void setSubtitleSource(String url) {
        sendWithData(Const.SET_SUBTITLE_SOURCE, url);
    }

    @Override
    public void seekTo(long time) {
        sendWithData(Const.SEEK, time);
    }

    /**
     * Each query casts the answer to the type its handler case stores. With no answer it returns
     * the fallback, so getTotalTime, for example, gives -1 after a 3 second timeout.
     */
    @Override
    public boolean isPlaying() {
        return (boolean) queryValue(Const.IS_PLAYING, false);
    }

    @Override
    public long getTotalTime() {
        return (long) queryValue(Const.GET_TOTAL, -1L);
    }

    @Override
    public long getCurrentTime() {
        return (long) queryValue(Const.GET_CURRENT, -1L);
    }

    @Override
    public long getBufferedTime() {
        return (long) queryValue(Const.GET_BUFFERED, 0L);
    }

    @Override
    public int getVideoWidth() {
        return (int) queryValue(Const.GET_VIDEO_WIDTH, -1);
    }

    @Override
    public int getVideoHeight() {
        return (int) queryValue(Const.GET_VIDEO_HEIGHT, -1);
    }

    @Override
    public long getBitRate() {
        return (long) queryValue(Const.GET_BIT_RATE, -1L);
    }

    @Override
    public float getFrameRate() {
        return (float) queryValue(Const.GET_FRAME_RATE, -1f);
    }

    @Override
    public long getNetSpeed() {
        return (long) queryValue(Const.GET_NET_SPEED, -1L);
    }

    /**
     * After release the handler is null, dispatchMessage returns null at once, and the fallback
     * released, now true, is returned.
     */
    @Override
    public boolean isReleased() {
        return (boolean) queryValue(Const.IS_RELEASED, released);
    }

    @Override
    public void setVolume(float volume) {
        dispatchMessage(Const.SET_VOLUME, 0, 0, volume);
    }

    @Override
    public String transfer(int type, int isScreen, String data) {
        return (String) dispatchMessage(Const.TRANSFER, type, isScreen, data);
    }

    /**
     * Gives PlayState.UNPREPARED when the worker does not answer.
     */
    public PlayState getPlayState() {
        return (PlayState) queryValue(Const.GET_PLAYER_STATE, PlayState.UNPREPARED);
    }

    @Override
    public void reset() {
        sendCommand(Const.RESET);
    }

    /**
     * released is set first so that a timeout on the RELEASE message does not start a new thread.
     * After RELEASE is handled, the queue is emptied and the looper is stopped. With no worker
     * thread, a player that is still held is released on the caller's thread.
     */
    @Override
    public synchronized void release() {
        L.d("PlayerProxy","release player_proxy start");
        released = true;
        if(handler != null) {
            sendCommand(Const.RELEASE);
            // A RELEASE that timed out has already quit the thread and cleared both fields.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                playerThread.quitSafely();
            }
            playerThread = null;
            handler = null;
        } else if(player != null) {
            player.release();
        }
        L.d("PlayerProxy","release player_proxy end");
    }

    /**
     * Drops the player that did not answer in time and, unless released,
     * starts a fresh worker thread with a new player.
     */
    private void handleTimeout(int type, String reason) {
        L.e("PlayerProxy","processMessageTimeout what="+type);
        // Runs on the caller's thread while the worker may still be inside the stuck call. The
        // player is reset, released unless the stuck message was RELEASE, sent
        // EXCEPTION_PROCESS_MSG_TIMEOUT with the message code, and dropped.
        if (player != null) {
            player.reset();
            if (type != Const.RELEASE) {
                player.release();
            }
            // Example: a timed-out PLAY, code 3, gives the text "process 3 timeout".
            player.onError(EXCEPTION_PROCESS_MSG_TIMEOUT, type, "process "+type+" "+ reason);
            player = null;
        }

        if(playerThread != null) {
            // quit discards any messages still queued for the old thread.
            playerThread.quit();
            playerThread = null;
            handler = null;

            if(released) return;

            // The new player starts with no data source or surface; only the unity listener is
            // sent again.
            initPlayer();
            setOnUnityEventForBaseListener(unityListener);
        }
    }

    /**
     * Synchronized with release(), so a release cannot slip between the released check and the new
     * thread being published. Sending INIT blocks the caller until the player exists or 3 seconds
     * pass.
     */
    private synchronized void initPlayer() {
        if(released) return;

        L.d("PlayerProxy","Init PlayerProxy.");

        playerThread = new HandlerThread("player_proxy");
        playerThread.start();
        // Bound to the new thread's looper, so PlayerHandler runs its cases there one message at a
        // time.
        handler = new PlayerHandler(playerThread.getLooper());

        sendWithData(Const.INIT, application);
    }

    class PlayerHandler extends Handler {

        public PlayerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            L.d("PlayerProxy", "handleMessage start what " + msg.what);

            MessageEnvelope envelope = (MessageEnvelope) msg.obj;
            // The cases below read the unwrapped payload, and the envelope is kept for its latch
            // and the answer.
            msg.obj = envelope.payload;
            Object result = null;
            switch (msg.what) {
                case Const.INIT:
                    if (msg.obj instanceof Application)
                        player = new BasePlayer((Application) msg.obj);
                    break;
                // The thread keeps running after this case, and release() stops it once the latch
                // is released.
                case Const.RELEASE:
                    player.release();
                    break;
                case Const.PLAY:
                    player.play();
                    break;
                case Const.PAUSE:
                    player.pause();
                    break;
                case Const.SEEK:
                    if (msg.obj instanceof Long)
                        player.seekTo((long) msg.obj);
                    break;
                case Const.STOP:
                    player.stop();
                    break;
                case Const.SET_SURFACE:
                    if (msg.obj instanceof Surface)
                        player.setSurface((Surface) msg.obj);
                    break;
                case Const.SET_LOOP:
                    if (msg.obj instanceof Boolean)
                        player.setLoop((boolean) msg.obj);
                    break;
                case Const.SET_LISTENER:
                    if (msg.obj instanceof PlayerListener)
                        player.setListener((PlayerListener) msg.obj);
                    break;
                case Const.SET_UNITY_LISTENER:
                    if (msg.obj instanceof BasePlayer.VideoEventListener)
                        player.setOnUnityEventForBaseListener((BasePlayer.VideoEventListener) msg.obj);
                    break;
                case Const.RESET:
                    player.reset();
                    break;
                // arg1 is 1 only when sendWithFlag got true.
                case Const.SET_DATA_SOURCE:
                    if (msg.obj instanceof String)
                        player.setDataSource((String) msg.obj, msg.arg1 == 1);
                    break;
                case Const.SET_SUBTITLE_SOURCE:
                    if (msg.obj instanceof String)
                        player.setSubtitleSource((String) msg.obj);
                    break;
                case Const.IS_PLAYING:
                    result = player.isPlaying();
                    break;
                case Const.IS_RELEASED:
                    result = player.isReleased();
                    break;
                case Const.GET_BUFFERED:
                    result = player.getBufferedTime();
                    break;
                case Const.GET_BIT_RATE:
                    result = player.getBitRate();
                    break;
                case Const.GET_FRAME_RATE:
                    result = player.getFrameRate();
                    break;
                case Const.GET_CURRENT:
                    result = player.getCurrentTime();
                    break;
                case Const.GET_NET_SPEED:
                    result = player.getNetSpeed();
                    break;
                case Const.GET_TOTAL:
                    result = player.getTotalTime();
                    break;
                case Const.GET_PLAYER_STATE:
                    result = player.getPlayState();
                    break;
                // Only setVolume sends this code, always with a boxed float.
                case Const.SET_VOLUME:
                    player.setVolume((Float) msg.obj);
                    break;
                // arg1 and arg2 carry transfer's type and isScreen.
                case Const.TRANSFER:
                    result = player.transfer(msg.arg1, msg.arg2, (String) msg.obj);
                    break;
                case Const.GET_VIDEO_HEIGHT:
                    result = player.getVideoHeight();
                    break;
                case Const.GET_VIDEO_WIDTH:
                    result = player.getVideoWidth();
                    break;
            }
            // Counted down only after the case finishes, so a caller reading the envelope's result
            // afterwards sees this message's answer.
            envelope.result = result;
            envelope.latch.countDown();
            L.d("PlayerProxy", "handleMessage end what " + msg.what);
        }
    }

    /**
     * Pairs a payload with the one-shot latch the caller waits on, and carries a query's answer
     * back. Each message gets its own envelope.
     */
    static class MessageEnvelope {
        /**
         * Created with count 1 and counted down once by the worker after its case runs.
         */
        CountDownLatch latch;
        Object payload;
        /**
         * Stays null for commands, and dispatchMessage returns that null as their answer.
         */
        Object result;

        MessageEnvelope(CountDownLatch latch, Object payload) {
            this.latch = latch;
            this.payload = payload;
        }

        static MessageEnvelope wrap(CountDownLatch latch, Object payload) {
            return new MessageEnvelope(latch, payload);
        }
    }

    // The handler thread stores each query's answer in that message's envelope.
    private Object queryValue(int what, Object fallback) {
        // A query that was not answered, because it timed out or came after release, gives the
        // fallback.
        Object answer = dispatchMessage(what, 0, 0, null);
        return answer != null ? answer : fallback;
    }

    /**
     * Commands also wait for the worker, so each one can block for up to 3 seconds.
     */
    private void sendCommand(int what) {
        dispatchMessage(what, 0, 0, null);
    }

    private void sendWithData(int what, Object data) {
        dispatchMessage(what, 0, 0, data);
    }

    /**
     * Encodes the flag in arg1 as 1 or 0 for the SET_DATA_SOURCE case.
     */
    private void sendWithFlag(int what, Object data, boolean flag) {
        dispatchMessage(what, flag ? 1 : 0, 0, data);
    }

    /**
     * Returns the message's answer, or null when it was not handled in time or there is no worker
     * thread, as after release.
     */
    private Object dispatchMessage(int what, int arg1, int arg2, Object data) {
        L.d("PlayerProxy","process msg "+what+" start");

        // Read once, since handleTimeout on another thread may clear the field.
        PlayerHandler handler = this.handler;
        if (handler == null) {
            return null;
        }
        // A new latch for each message, so a late countDown from a timed-out message cannot wake a
        // later caller.
        CountDownLatch latch = new CountDownLatch(1);
        MessageEnvelope envelope = MessageEnvelope.wrap(latch, data);
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = envelope;

        // Queued behind any earlier messages, and the 3 second wait starts only after posting, so
        // time spent on those messages counts against this one.
        handler.sendMessage(msg);

        boolean complete = false;
        try {
            // Example: a worker stuck for 5 seconds in PLAY makes await return false after 3,
            // handleTimeout replaces the player and null is returned; the late countDown on this
            // envelope has no effect.
            complete = latch.await(3, TimeUnit.SECONDS);
            if (!complete) {
                handleTimeout(what, "timeout");
            }
        }catch (InterruptedException e) {
            // An interrupt is handled the same way as a timeout.
            L.e("PlayerProxy","process message interrupted",e);
            handleTimeout(what, "interrupted");
        }

        L.d("PlayerProxy","process msg "+what+" done");
        // The result is read only after a completed await, and because the worker counts down
        // after writing, its answer is visible here.
        return complete ? envelope.result : null;
    }
}
