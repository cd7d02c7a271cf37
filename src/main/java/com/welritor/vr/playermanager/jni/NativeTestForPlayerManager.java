/*
 * Exposes the svr_plugin_player native player API directly to Java, with each playback call naming
 * a player by a long id. Loading the class loads the library. init runs the native environment
 * setup and returns the singleton. Java listeners are held in one list on that singleton. They
 * receive video, exception and volume events through three private dispatch methods, each looping
 * over the list.
 */
package com.welritor.vr.playermanager.jni;

import android.app.Application;

import com.welritor.vr.common.L;

import java.util.ArrayList;

public class NativeTestForPlayerManager {
    private static final String TAG = "NativeTestForPlayerManager";
    private static NativeTestForPlayerManager nativeTestForPlayerManager;

    static {
        L.d(TAG, "System.loadLibrary svr_plugin_player");
        System.loadLibrary("svr_plugin_player");
    }

    /**
     * Plain ArrayList without locking. Duplicates are kept and each copy is notified, and a null
     * may be added and is skipped at dispatch. The list must not change while a dispatch loop
     * iterates, or the iterator throws ConcurrentModificationException.
     */
    private ArrayList<PlayerManagerListener> mPlayerManagerListenerList = new ArrayList<>();

    private NativeTestForPlayerManager() {
        L.d(TAG, "create NativeTestForPlayerManager");
    }

    public static NativeTestForPlayerManager getInstance() {
        if (nativeTestForPlayerManager == null) {
            synchronized (NativeTestForPlayerManager.class) {
                if (nativeTestForPlayerManager == null) {
                    nativeTestForPlayerManager = new NativeTestForPlayerManager();
                }
            }
        }
        return nativeTestForPlayerManager;
    }

    /**
     * Runs the native initEnvironment with the given Application, then returns the singleton so
     * the call can be chained; the Application is not kept on the Java side.
     */
    public NativeTestForPlayerManager init(Application application) {
        initEnvironment(application);
        return getInstance();
    }

    public void addListener(PlayerManagerListener listener) {
        mPlayerManagerListenerList.add(listener);
    }

    public void removeListener(PlayerManagerListener listener) {
        // ArrayList.remove(Object) drops only the first entry equal to the argument, so a listener
        // added twice is still notified once after one removal.
        mPlayerManagerListenerList.remove(listener);
    }

    /**
     * Forwards each video event to onVideoEvent2 of every non-null listener in registration order;
     * with no listeners the event is dropped.
     */
    private void onVideoEvent(int playerId, int type, int arg1, String msg) {
        for (PlayerManagerListener listener : mPlayerManagerListenerList) {
            if (listener != null) {
                listener.onVideoEvent2(playerId, type, arg1, msg);
            }
        }
    }

    /**
     * Same loop as onVideoEvent, but routed to onExceptionEvent2.
     */
    private void onExceptionEvent(int playerId, int type, int arg1, String msg) {
        for (PlayerManagerListener listener : mPlayerManagerListenerList) {
            if (listener != null) {
                listener.onExceptionEvent2(playerId, type, arg1, msg);
            }
        }
    }

    /**
     * Only the volume value reaches listeners; no player id is passed.
     */
    private void onVolumeChangedEvent(int volume) {
        for (PlayerManagerListener listener : mPlayerManagerListenerList) {
            if (listener != null) {
                listener.onVolumeChanged(volume);
            }
        }
    }

    /*
     * 数据交换
     */
    public native String transfer(long playerId, int what, int arg1, String json);

    /*
     * 获取视频播放器事件基数
     */
    public native int getVideoPlayerEventBase(long playerId);

    /*
     * 获取视频播放器状态
     */
    public native int getPlayerState(long playerId);

    /*
     * 获取视频宽度
     */
    public native int getWidth(long playerId);

    /*
     * 获取视频高度
     * @return video height
     */
    public native int getHeight(long playerId);

    /*
     * 暂停视频
     */
    public native void pauseVideo(long playerId);

    public native long getDuration(long playerId);

    /*
     * @return 视频播放的当前位置
     */
    public native long getCurrentPosition(long playerId);

    /*
     *
     * @param msec 视频跳转到的位置
     */
    public native void setCurrentPosition(long playerId, long msec);

    /*
     * 设置循环播放标志位
     */
    public native void setLoop(long playerId, boolean isLoop);

    /*
     * 释放播放器
     */
    public native void destroyVideoPlayer(long playerId);

    /*
     * 重置播放器
     */
    public native void resetPlayer(long playerId);

    /*
     * 初始化环境
     */
    private native void initEnvironment(Application application);

    /*
     * 设置字幕路径
     */
    public native void setSubtitleSource(long playerId, String path);

    /*
     * 释放环境
     */
    public native void releaseEnvironment();

    /*
     * 创建播放器
     */
    public native long createVideoPlayer();

    /*
     * 初始化播放器
     * @param playerId
     * @param videoPath
     */
    public native long initVideoPlayer(long playerId, String videoPath);

    public native void stopVideo(long playerId);


    //<editor-fold desc="音量相关">

    /**
     * 获取当前音量
     *
     * @param playerId 播放器id
     * @return 当前音量
     */
    public native int getCurrentVolume(long playerId);

    /**
     * 获取最大音量
     *
     * @param playerId 播放器id
     * @return 最大音量
     */
    public native int getMaxVolume(long playerId);

    /**
     * 设置音量
     *
     * @param playerId 播放器id
     * @param volume   音量
     */
    public native void setCurrentVolume(long playerId, int volume);
    //</editor-fold>

    /*
     * 获取视频矩阵
     * @param index
     * @return
     */
    public native float[] getVideoMatrix(long playerId, int index);

    /*
     * 获取立体模式
     * @return 立体模式
     */
    public native int getStereoMode(long playerId);

    public native int getExternalSurfaceTextureId(long playerId);

    /*
     * 获取渲染事件通知
     */
    public native void onRenderEvent(int key);

    public native void clearCache();

    public native void playVideo(long playerId);


    /*
     * java端所需要实现的接口
     */
    public interface PlayerManagerListener {
        /**
         * Listener callbacks take the player id as an int, while the native control methods take a
         * long id.
         */
        void onVideoEvent2(int playerId, int type, int arg1, String msg);

        void onExceptionEvent2(int playerId, int type, int arg1, String msg);

        void onVolumeChanged(int volume);
    }
}
