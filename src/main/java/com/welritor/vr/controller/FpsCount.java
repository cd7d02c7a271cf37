package com.welritor.vr.controller;

import android.util.Log;

public class FpsCount {
    private static final int MIN_FPS = 20;
    private static final int TOTAL_TIME = 10; // in second
    private int count = 0;
    private long lastTime = 0;
    private long currTime = 0;

    public void updateFps(String tag, String message) {
        currTime = System.currentTimeMillis();
        count++;
        // lastTime starts at 0, so the first log waits only for more than 200 calls and counts them
        // over ten seconds; later logs use the seconds since the last log. Example: 450 calls over
        // 10 s logs fps:45.
        if (currTime - lastTime > 1000 * TOTAL_TIME && count > MIN_FPS * TOTAL_TIME) {
            long seconds = lastTime == 0 ? TOTAL_TIME : (currTime - lastTime) / 1000;
            Log.d(tag, message + " fps:" + (count / seconds));
            lastTime = currTime;
            count = 0;
        }
    }
}
