/*
 * Routes the four server control actions to one IMediaControlListener and compares action names
 * without regard to case. A broadcast is dropped if it arrives before a listener is set, carries
 * no action, or carries any other action.
 */
package com.welritor.vr.playermanager.dmr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 播放控制广播接收类
 */

public class MediaControlBroadcastReceiver extends BroadcastReceiver {
    private MediaControlBroadcastFactory.IMediaControlListener listener = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null && listener != null) {
            if (action
                    .equalsIgnoreCase(MediaControlBroadcastFactory.MEDIA_SERVER_CMD_PLAY)) {
                listener.onPlayCommand();
            } else if (action
                    .equalsIgnoreCase(MediaControlBroadcastFactory.MEDIA_SERVER_CMD_PAUSE)) {
                listener.onPauseCommand();
            } else if (action
                    .equalsIgnoreCase(MediaControlBroadcastFactory.MEDIA_SERVER_CMD_STOP)) {
                listener.onStopCommand();
            } else if (action
                    .equalsIgnoreCase(MediaControlBroadcastFactory.MEDIA_SERVER_CMD_SEEKPS)) {
                // A seek broadcast without the time extra reports 0.
                int time = intent
                        .getIntExtra(MediaControlBroadcastFactory.PARAM_CMD_TIME, 0);
                listener.onSeekCommand(time);
            }
        }
    }

    /**
     * Replaces the listener; passing null makes onReceive ignore every broadcast.
     */
    public void setMediaControlListener(
            MediaControlBroadcastFactory.IMediaControlListener listener) {
        this.listener = listener;
    }
}
