/*
 * Stand-in for the on-screen keyboard service of the device's server app (com.welritor.vr.server,
 * action com.welritor.ACTION.ISSNWTKeyboardService): not the real keyboard, a plain replacement so
 * the SDK's code can run here. It speaks InputMethodApi's messages over a Messenger: it keeps the
 * client's Messenger on PREPARE, answers SHOW_KEYBOARD, SET_SELECTION and HIDE_KEYBOARD, and
 * records every message it receives.
 */
package com.welritor.vr.svrservice;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class KeyboardService extends Service {

    private static final String TAG = "KeyboardService";

    public static final String ACTION = "com.welritor.ACTION.ISSNWTKeyboardService";

    private static final int MSG_TO_SERVER_PREPARE = 100;
    private static final int MSG_TO_SERVER_SHOW_KEYBOARD = 106;
    private static final int MSG_TO_SERVER_HIDE_KEYBOARD = 107;
    private static final int MSG_TO_SERVER_SET_SELECTION = 110;

    private static final int MSG_TO_CLIENT_SHOW_KEYBOARD = 1000;
    private static final int MSG_TO_CLIENT_UPDATE_KEYBOARD_SIZE = 1001;
    private static final int MSG_TO_CLIENT_TEXT_CHANGED = 1002;
    private static final int MSG_TO_CLIENT_HIDE_KEYBOARD = 1003;

    /**
     * The keyboard's size, sent with UPDATE_KEYBOARD_SIZE.
     */
    public static final int KEYBOARD_WIDTH = 1000;
    public static final int KEYBOARD_HEIGHT = 400;

    private final List<Message> received = new CopyOnWriteArrayList<>();
    private Messenger client;
    private String text = "";

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A copy is kept: the message itself is recycled after this returns.
            received.add(Message.obtain(msg));
            Log.d(TAG, "received what=" + msg.what + ", arg1=" + msg.arg1 + ", arg2=" + msg.arg2);
            switch (msg.what) {
                case MSG_TO_SERVER_PREPARE:
                    client = msg.replyTo;
                    break;
                case MSG_TO_SERVER_SHOW_KEYBOARD: {
                    String shown = msg.getData().getString("text");
                    text = shown != null ? shown : "";
                    reply(MSG_TO_CLIENT_SHOW_KEYBOARD, 0, 0, null);
                    reply(MSG_TO_CLIENT_UPDATE_KEYBOARD_SIZE, KEYBOARD_WIDTH, KEYBOARD_HEIGHT, null);
                    reply(MSG_TO_CLIENT_TEXT_CHANGED, text.length(), text.length(), text);
                    break;
                }
                case MSG_TO_SERVER_SET_SELECTION:
                    reply(MSG_TO_CLIENT_TEXT_CHANGED, msg.arg1, msg.arg2, text);
                    break;
                case MSG_TO_SERVER_HIDE_KEYBOARD:
                    reply(MSG_TO_CLIENT_HIDE_KEYBOARD, 0, 0, null);
                    break;
                default:
            }
        }
    });

    /**
     * Sends a message to the client kept on PREPARE; the text, if any, goes in the data bundle
     * under "text".
     */
    private void reply(int what, int arg1, int arg2, String replyText) {
        if (client == null) {
            Log.w(TAG, "no client for what=" + what);
            return;
        }
        Message msg = Message.obtain(null, what, arg1, arg2);
        if (replyText != null) {
            Bundle bundle = new Bundle();
            bundle.putString("text", replyText);
            msg.setData(bundle);
        }
        try {
            client.send(msg);
        } catch (RemoteException e) {
            Log.w(TAG, "send fail! what=" + what);
        }
    }

    /**
     * The messages received so far, in order (copies).
     */
    public List<Message> getReceived() {
        return received;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
