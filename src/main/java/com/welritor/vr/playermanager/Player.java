/*
 * Feeds a base media player's video into an OpenGL external texture and passes its events to one
 * listener. initTexture runs on a thread with a current GL context and calls onTextureCreated,
 * which wraps the texture in a SurfaceTexture and Surface given to the player. setDataSource
 * starts playback from another thread. playerCreatedLatch holds onTextureCreated until
 * setDataSource returns, and textureReadyLatch holds other video events until a texture exists.
 * onFrameAvailable raises a flag that updateTexImage consumes, and reset frees the surfaces so the
 * cycle can run again.
 */
package com.welritor.vr.playermanager;

import android.app.Application;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.Surface;

import com.welritor.vr.common.L;
import com.welritor.vr.mediacommon.Utils;
import com.welritor.vr.mediacommon.bean.VideoInfo;

import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.opengles.GL10;

import unnamed.PlayerProxy;

/**
 * Player 实现类
 */
public class Player extends PlayerProxy
        implements SurfaceTexture.OnFrameAvailableListener, BasePlayer.VideoEventListener {
    private static int idCounter = 1;
    /**
     * Ids step by 100 per instance, so the first player gets 100 and the second 200; getEventBase
     * hands out the same value.
     */
    private final int id = idCounter++ * 100; // 指定 id 规整一点
    /**
     * firstFrameUpdated gates getVideoMatrix; frameAvailable is set by onFrameAvailable and
     * cleared by updateTexImage. Volatile makes these writes visible across the threads that make
     * those calls.
     */
    private volatile boolean firstFrameUpdated = false;
    /**
     * -1 means no texture yet; onVideoEvent and setDataSource test for it, and reset restores it.
     */
    private int externalTextureId = -1;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private volatile boolean frameAvailable;
    private AudioManager audioManager;

    private PlayerEventListener unityEventListener;
    /**
     * 纹理就绪前，除纹理创建事件外的事件在此等待
     */
    private volatile CountDownLatch textureReadyLatch;
    /**
     * setDataSource 完成后放行 onTextureCreated
     */
    private volatile CountDownLatch playerCreatedLatch;

    public Player(Application app) {
        super(app);
        setOnUnityEventForBaseListener(this);
        audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    }


    public int getId() {
        return id;
    }

    @Override
    public String transfer(int type, int arg, String msg) {
        return super.transfer(type, arg, msg);
    }

    /**
     * Returns false without touching the player when the JSON parses to nothing or carries neither
     * uri nor path; otherwise returns the base call's result.
     */
    public boolean setDataSource(final String mediaPlayInfo) {
        VideoInfo videoInfo = Utils.jsonToVideoInfo(mediaPlayInfo);
        if (mediaPlayInfo == null
                || videoInfo == null
                || (videoInfo.getUri() == null && videoInfo.getPath() == null)) {
            return false;
        }

        // Either field stands in for the other: if only the path is set, the uri becomes that
        // path, and the reverse.
        if (videoInfo.getUri() == null) {
            videoInfo.setUri(videoInfo.getPath());
        }

        if (videoInfo.getPath() == null) {
            videoInfo.setPath(videoInfo.getUri());
        }

        // Cleared so updateTexImage waits for a fresh onFrameAvailable after the new source is
        // set.
        frameAvailable = false;

        if (externalTextureId == -1) {
            // 只有第一次需要初始化这个
            textureReadyLatch = new CountDownLatch(1);
        }

        // Reuses a latch that initTexture may already have made, so a GL thread waiting in
        // onTextureCreated is released by the countDown below.
        if (playerCreatedLatch == null) {
            playerCreatedLatch = new CountDownLatch(1);
        }

        boolean accepted = super.setDataSource(videoInfo.getUri(), videoInfo.isLive());

        // Counted down even when the base call returns false, so onTextureCreated does not stay
        // blocked after a rejected source.
        if (playerCreatedLatch != null) {
            playerCreatedLatch.countDown();
        }
        L.d("Player", "mPlayerCreatedLatch.countDown isLive?" + videoInfo.isLive());

        return accepted;
    }

    @Override
    public void reset() {
        super.reset();

        // The Surface is released before its SurfaceTexture, and the frame listener is removed so
        // no late callback sets frameAvailable.
        if (surface != null) {
            surface.release();
            surface = null;
        }

        if (surfaceTexture != null) {
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
            surfaceTexture = null;
        }

        // Back to -1 so the next setDataSource makes a fresh textureReadyLatch and events wait for
        // the new texture again.
        externalTextureId = -1;
    }

    /**
     * Opens textureReadyLatch without setting externalTextureId. The Surface made here replaces
     * the one in the surface field, which is released, and reset releases it.
     */
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        if (textureReadyLatch != null) {
            textureReadyLatch.countDown();
        }
        Surface previous = surface;
        surface = new Surface(surfaceTexture);
        setSurface(surface);
        if (previous != null) {
            previous.release();
        }
    }

    /**
     * Blocks until setDataSource has counted playerCreatedLatch down, then drops the latch so a
     * later call makes a new one; an interrupt is only printed and the method goes on.
     */
    public void onTextureCreated(int externalTextureId) {
        if (playerCreatedLatch != null) {
            L.d("Player", "mPlayerCreatedLatch await");
            try {
                playerCreatedLatch.await();
                playerCreatedLatch = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

        // Sent before externalTextureId is set; its type skips the wait in onVideoEvent, so this
        // call cannot block on textureReadyLatch.
        onVideoEvent(VIDEO_TEXTURE_CREATED, externalTextureId, "texture created");
        if (textureReadyLatch != null) {
            textureReadyLatch.countDown();
        }

        this.externalTextureId = externalTextureId;

        // A -1 id still opens textureReadyLatch and stores -1, but creates no SurfaceTexture.
        if (externalTextureId != -1) {
            firstFrameUpdated = false;
            surfaceTexture = new SurfaceTexture(externalTextureId);

            surfaceTexture.setOnFrameAvailableListener(this);

            surface = new Surface(surfaceTexture);
            setSurface(surface);
        }
    }

    /**
     * Must run on a thread with a current GL context. Makes one OES texture with linear filtering
     * and edge clamping and returns its name; onTextureCreated may block this thread until
     * setDataSource returns.
     */
    public int initTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);

        int texture = textures[0];
        if (texture >= 0) {
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
            GLES20.glTexParameteri(
                    GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                    GL10.GL_TEXTURE_MIN_FILTER,
                    GL10.GL_LINEAR);
            GLES20.glTexParameteri(
                    GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                    GL10.GL_TEXTURE_MAG_FILTER,
                    GL10.GL_LINEAR);
            GLES20.glTexParameteri(
                    GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                    GL10.GL_TEXTURE_WRAP_S,
                    GL10.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(
                    GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                    GL10.GL_TEXTURE_WRAP_T,
                    GL10.GL_CLAMP_TO_EDGE);

            // Created here when initTexture runs before setDataSource, so onTextureCreated waits
            // for it.
            if (playerCreatedLatch == null) {
                playerCreatedLatch = new CountDownLatch(1);
            }
            onTextureCreated(texture);
        }

        return texture;
    }

    public int getPlayStateToInt() {
        // The int is the enum ordinal, so it changes if the base play-state constants are
        // reordered.
        return getPlayState().ordinal();
    }

    /**
     * Call on the GL thread that owns the texture. The flag is cleared before the update, so a
     * frame arriving during it sets the flag again and is latched on the next call.
     */
    public void updateTexImage() {
        if (surfaceTexture != null && frameAvailable) {
            frameAvailable = false;
            synchronized (this) {
                surfaceTexture.updateTexImage();
            }

            if (!firstFrameUpdated) {
                L.d("Player", "firstFrameUpdated");
                firstFrameUpdated = true;
            }
        }
    }

    public int getExternalSurfaceTextureId() {
        return externalTextureId;
    }

    public int getStereoMode() {
        return 1;
    }

    /**
     * Returns an empty array until the first frame is latched, then the SurfaceTexture's 4x4
     * column-major transform, or identity when there is no SurfaceTexture.
     */
    public float[] getVideoMatrix() {
        float[] transformMatrix = new float[16];

        Matrix.setIdentityM(transformMatrix, 0);
        if (surfaceTexture != null) {
            surfaceTexture.getTransformMatrix(transformMatrix);
        }

        return !firstFrameUpdated ? new float[0] : transformMatrix;
    }

    public int getEventBase() {
        return getId();
    }

    public int getMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public int getCurrentVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public void setCurrentVolume(int currentVolume) {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_VIBRATE);
    }

    @Override
    public void onVideoEvent(int type, int arg, String data) {
        // Only non-texture events wait, and only while no texture is set and a latch exists; after
        // an interrupt is printed the event is still delivered.
        if (type != VIDEO_TEXTURE_CREATED && externalTextureId == -1 && textureReadyLatch != null) {
            try {
                textureReadyLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (unityEventListener != null) {
            unityEventListener.onPlayerEvent(this, type, arg, data);
        }
    }

    @Override
    public void onExceptionEvent(int type, int arg, String data) {
        if (unityEventListener != null) {
            unityEventListener.onPlayerException(this, type, arg, data);
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Only sets the flag; the texture itself is updated by updateTexImage on the GL thread.
        frameAvailable = true;
    }

    public void setOnUnityEventListener(PlayerEventListener listener) {
        this.unityEventListener = listener;
    }

    public interface PlayerEventListener {
        void onPlayerEvent(Player player, int type, int arg, String data);

        void onPlayerException(Player player, int type, int arg, String data);
    }
}
