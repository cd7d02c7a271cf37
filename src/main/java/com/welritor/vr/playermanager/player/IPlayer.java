/*
 * Declares the contract every player implementation offers: playback control, queries for time,
 * size and network figures, a setListener hook, and a transfer call taking an int type, an int arg
 * and a string. Interface constants supply the numeric codes for events, exceptions and transfer
 * types, which travel as plain ints.
 */
package com.welritor.vr.playermanager.player;

import android.view.Surface;

/**
 * 说明:所有播放器的接口
 */
public interface IPlayer {
    /**
     * Sentinel -1 lies outside both the event range 0 to 12 and the exception range 0 to 8.
     */
    int UNSET = -1;

    // player event types
    int VIDEO_READY = 0;
    int VIDEO_ENDED = 1;
    int VIDEO_BUFFERED_TIME = 2;// 缓存进度
    int VIDEO_BUFFER_START = 3;
    int VIDEO_BUFFER_FINISH = 4;
    int VIDEO_PLAYING_PROGRESS = 5;
    int VIDEO_TEXTURE_CREATED = 6;
    int VIDEO_DMR_PLAY = 7;
    int VIDEO_DMR_PAUSE = 8;
    int VIDEO_DMR_STOP = 9;
    int VIDEO_DMR_SEEK = 10;
    int VIDEO_UPDATE_SUBTITLE = 11;
    int VIDEO_VIDEO_SIZE_CHANGED = 12;


    // player exception types
    int EXCEPTION_PATH_ERROR = 0;     // 视频地址未设置 0
    /**
     * Exception codes reuse the event values 0 to 8, e.g. 1 is both VIDEO_ENDED and
     * EXCEPTION_NOT_SUPPORT_FORMAT. A code therefore means nothing without knowing which channel
     * carried it.
     */
    int EXCEPTION_NOT_SUPPORT_FORMAT = 1; // 文件格式不支持 1
    int EXCEPTION_NOT_SUPPORT_SIZE = 2; // 分辨率不支持 2
    int EXCEPTION_OTHER = 3; // 其他异常 3
    int EXCEPTION_NOT_BEST_SIZE = 4; // 解码分辨率大于显示分辨率 4
    int EXCEPTION_NETWORK_ERROR = 5; // 网络异常 5
    int EXCEPTION_NOT_GOOD_SIZE = 6;
    int EXCEPTION_PERMISSION = 7;
    int EXCEPTION_PROCESS_MSG_TIMEOUT = 8; // Handler消息执行超时 8

    int EXCEPTION_NO_DECODE = 100;
    int EXCEPTION_NO_FOUNT_SOURCE_FOR_NET = 101;
    int EXCEPTION_NO_AVAILABLE_EXTRACTORS = 102;

    // IJK错误码
    int EXCEPTION_NO_FOUNT_SOURCE_IJK = -10000; // 播放中找不到视频源
    int EXCEPTION_PERMISSION_IJK = 10100; // 10100

    // ijk-player read_pkts event
    int EVENT_IJK_READ_PKT = 20001;

    // player transfer event types
    int TRANSFER_CHANNEL = 6;
    /**
     * Transfer types 5 to 9 collide with event values too, e.g. 6 is also VIDEO_TEXTURE_CREATED.
     */
    int TRANSFER_MAX_BUFFER = 7;
    int TRANSFER_VOLUME_PLAYER = 8;
    int TRANSFER_SWITCH_RESOLUTION = 9;
    int TRANSFER_ENCRY_FILE = 5;

    /**
     * 获取视频时长
     *
     * @return 返回视频时长
     */
    long getTotalTime();

    long getBitRate();

    float getFrameRate();

    long getCurrentTime();

    long getBufferedTime();

    long getNetSpeed();

    int getVideoWidth();

    int getVideoHeight();

    void setVolume(float volume);

    boolean isPlaying();

    void play();

    void pause();

    void stop();

    void seekTo(long time);

    void reset();

    void release();

    boolean isReleased();

    void setListener(PlayerListener listener);

    void setSurface(Surface surface);

    boolean setDataSource(String path, boolean isLive);

    void setLoop(boolean isLoop);

    void createPlayer(String path);

    void setSubtitleSource(String path);

    String transfer(int type, int arg, String msg);
}
