package com.welritor.vr.playermanager.player;

/**
 * Reordering the constants changes ordinal() and compareTo results for any code that relies on
 * them.
 */
public enum PlayState {
    /**
     * 未准备
     */
    UNPREPARED,
    /**
     * 准备中
     */
    PREPARING,
    /**
     * 缓冲中
     */
    BUFFERING,
    /**
     * 已经准备好的
     */
    PREPARED,
    /**
     * 播放中
     */
    PLAYING,
    /**
     * 暂停中
     */
    PAUSE,
    /**
     * 已完成
     */
    COMPLETED
}
