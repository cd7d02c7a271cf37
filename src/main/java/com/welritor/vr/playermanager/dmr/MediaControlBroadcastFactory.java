/*
 * Links this player with a DMR side through permission-guarded broadcasts. register attaches one
 * MediaControlBroadcastReceiver to the four server actions and gives it the listener, and
 * unregister detaches it. The static send methods need no instance; they broadcast client actions
 * and carry any time value as an int extra.
 */
package com.welritor.vr.playermanager.dmr;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.welritor.vr.common.L;

/**
 * 播放控制广播工厂类
 * 作为服务器接收play、pause、stop、seek广播命令，
 * 作为客户端发送play、pause、stop、duration、seek广播命令。
 */

public class MediaControlBroadcastFactory {
    // server
    public static final String MEDIA_SERVER_CMD_PLAY = "com.welritor.control.server.play_command";
    public static final String MEDIA_SERVER_CMD_PAUSE = "com.welritor.control.server.pause_command";
    public static final String MEDIA_SERVER_CMD_STOP = "com.welritor.control.server.stop_command";
    public static final String MEDIA_SERVER_CMD_SEEKPS = "com.welritor.control.server.seekps_command";

    // client
    public static final String MEDIA_CLIENT_CMD_PLAY = "com.welritor.control.client.play_command";
    public static final String MEDIA_CLIENT_CMD_PAUSE = "com.welritor.control.client.pause_command";
    public static final String MEDIA_CLIENT_CMD_STOP = "com.welritor.control.client.stop_command";
    public static final String MEDIA_CLIENT_CMD_DURATION = "com.welritor.control.client.duration_command";
    public static final String MEDIA_CLIENT_CMD_SEEKPS = "com.welritor.control.client.seekps_command";

    /**
     * The same key is used in both directions: senders write it as an int, and the receiver reads
     * it with a default of 0.
     */
    public static final String PARAM_CMD_TIME = "time";

    private Context context = null;

    private MediaControlBroadcastReceiver receiver = null;

    /**
     * unregister calls unregisterReceiver on this same context, which Android requires to match
     * the one used for registration.
     */
    public MediaControlBroadcastFactory(Context context) {
        this.context = context;
    }

    /**
     * A second register call is ignored and keeps the first listener. All four actions go to one
     * receiver instance, so a single unregisterReceiver removes them all. Only senders holding
     * the dmr_control permission reach it.
     */
    public void register(IMediaControlListener listener) {
        if (receiver == null) {
            receiver = new MediaControlBroadcastReceiver();
            receiver.setMediaControlListener(listener);
            // No scheduler is passed, so onReceive runs on the process's main thread.
            context.registerReceiver(receiver,
                    new IntentFilter(MEDIA_SERVER_CMD_PLAY), "com.android.permission.receiver.dmr_control", null);
            context.registerReceiver(receiver,
                    new IntentFilter(MEDIA_SERVER_CMD_PAUSE), "com.android.permission.receiver.dmr_control", null);
            context.registerReceiver(receiver,
                    new IntentFilter(MEDIA_SERVER_CMD_STOP), "com.android.permission.receiver.dmr_control", null);
            context.registerReceiver(receiver,
                    new IntentFilter(MEDIA_SERVER_CMD_SEEKPS), "com.android.permission.receiver.dmr_control", null);
        }
    }

    /**
     * The field is cleared so a second unregister does nothing and register can attach a new
     * receiver with a new listener.
     */
    public void unregister() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public static void sendPlayBroadcast(Context context) {
        L.d("PlayerBroadcast", "sendPlayBrocast from player to dmr");
        // Passing the permission limits delivery to receivers whose app holds it.
        context.sendBroadcast(new Intent(MEDIA_CLIENT_CMD_PLAY), "com.android.permission.receiver.dmr_control");
    }

    public static void sendPauseBroadcast(Context context) {
        L.d("PlayerBroadcast", "sendPauseBrocast from player to dmr");
        context.sendBroadcast(new Intent(MEDIA_CLIENT_CMD_PAUSE), "com.android.permission.receiver.dmr_control");
    }

    public static void sendStopBroadcast(Context context) {
        L.d("PlayerBroadcast", "sendStopBorocast from player to dmr");
        context.sendBroadcast(new Intent(MEDIA_CLIENT_CMD_STOP), "com.android.permission.receiver.dmr_control");
    }

    public static void sendDurationBroadcast(Context context, long time) {
        L.d("PlayerBroadcast", "sendDurationBrocast from player to dmr, " + time);
        Intent intent = new Intent(MEDIA_CLIENT_CMD_DURATION);
        // The long is narrowed to int, so values past the int range wrap: 2147483648 arrives as
        // -2147483648.
        intent.putExtra(PARAM_CMD_TIME, (int) time);
        context.sendBroadcast(intent, "com.android.permission.receiver.dmr_control"); // 这里控制指定的接收方
    }

    public static void sendSeekBroadcast(Context context, long time) {
        Intent intent = new Intent(MEDIA_CLIENT_CMD_SEEKPS);
        // Uses the same int narrowing as sendDurationBroadcast; unlike the other senders, this one
        // logs nothing.
        intent.putExtra(PARAM_CMD_TIME, (int) time);
        context.sendBroadcast(intent, "com.android.permission.receiver.dmr_control"); // 这里控制指定的接收方
    }

    /**
     * Callbacks come from MediaControlBroadcastReceiver.onReceive, on the main thread when
     * registered through register.
     */
    public interface IMediaControlListener {
        void onPlayCommand();

        void onPauseCommand();

        void onStopCommand();

        void onSeekCommand(int time);
    }
}
