/*
 * Connects a client app to a separate keyboard service through a bound-service Messenger link and
 * relays traffic in both directions. connect asks to bind the service. Once onServiceConnected
 * runs, it builds two Messengers, sends a prepare message that hands the client Messenger to the
 * service, and sets the connected flag, which opens sendMsg to the public senders such as show,
 * hide, setSurface and the pointer updates. Messages from the service arrive on the Handler, which
 * caches the keyboard size and forwards events to the KeyboardListener. If the bind fails, an
 * activity in the service package is launched, and a broadcast receiver waits for the started
 * action to call connect again with the saved arguments.
 */
package com.welritor.vr.inputmethod;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.Surface;

import java.util.concurrent.atomic.AtomicBoolean;

public class InputMethodApi {

    private static final String TAG = InputMethodApi.class.getSimpleName();

    static {
        Log.d(TAG, "InputMethod branch: master, version code: 1, version name: 1.0.0");
    }

    /**
     * Each callback is made from MessengerHandler.handleMessage, on the handler's Looper thread,
     * and is skipped while no listener is set.
     */
    public interface KeyboardListener {
        void onUpdateKeyboardSize(int width, int height);

        void onShowKeyboard();

        /**
         * text is never null here, because an absent "text" bundle entry becomes ""; start and end
         * are passed on unchanged from arg1 and arg2.
         */
        void onTextChanged(String text, int start, int end);

        void onHideKeyboard();

        void onMoveStart();

        void onMoveEnd();
    }

    private KeyboardListener mKeyboardListener;

    /**
     * onConnected follows a successful onServiceConnected, onError a null binder, and
     * onDisconnected a lost service connection; unbinding through disconnect reports none of them.
     */
    public interface BindResult {
        void onConnected();

        void onError();
        
        void onDisconnected();
    }

    /**
     * mSavedBindResult survives for the receiver-driven retry, while mBindResult is cleared once
     * onServiceDisconnected has reported through it.
     */
    private BindResult mSavedBindResult;
    private BindResult mBindResult;

    public void setShowKeyboardListener(KeyboardListener listener) {
        this.mKeyboardListener = listener;
    }

    /**
     * Handler() with no Looper argument binds to the constructing thread's Looper, so this object
     * must be created on a thread that has one, and incoming messages are handled there.
     */
    private MessengerHandler mMessengerHandler = new MessengerHandler();
    private MessengerConnection mMessengerConnection;
    private Messenger toService;
    private Messenger toClient;
    /**
     * connecting is true from the bind request until onServiceConnected or a failed bind;
     * connected is true only between a successful onServiceConnected and disconnect or service
     * loss, and sendMsg checks it.
     */
    private AtomicBoolean connecting = new AtomicBoolean(false);
    private AtomicBoolean connected = new AtomicBoolean(false);

    private boolean bSystemKeyboard;
    public void connect(Context context, boolean systemKeyboard, BindResult result) {
        // The flag is stored before the early return, so a repeated call while a bind is pending
        // still changes the value pushed once the connection is made.
        bSystemKeyboard = systemKeyboard;
        // A duplicate call keeps the first BindResult; the new one is ignored.
        if (connected.get() || connecting.get()) {
            Log.d(TAG, "Connecting or connected, hold on!");
            return;
        }
        mSavedBindResult = result;
        Log.d(TAG, "connect systemKeyboard?" + systemKeyboard);
        connecting.set(true);
        connected.set(false);
        mBindResult = result;
        if (mMessengerConnection == null) {
            mMessengerConnection = new MessengerConnection();
        }

        // bindService rejects implicit service intents, so the package is set; the pid extra gives
        // the service the caller's process id.
        Intent intent = new Intent(SERVER_ACTION);
        intent.setPackage(SERVER_PACKAGE);
        intent.putExtra("pid", android.os.Process.myPid());
        // BIND_AUTO_CREATE starts the service if it is not running; false means the system could
        // not bind it.
        boolean res = context.bindService(intent, mMessengerConnection, Context.BIND_AUTO_CREATE);
        if (!res) {
            // Clearing connecting lets the broadcast-driven retry, or a later call, start a new
            // bind instead of returning early.
            connecting.set(false);
            Log.e(TAG, "bind service error");
            final Intent activityIntent = new Intent();
            activityIntent.setComponent(
                    new ComponentName(SERVER_PACKAGE, SERVER_ACTIVITY_CLASS));
            activityIntent.putExtra("package", context.getPackageName());
            activityIntent.putExtra("action", SERVER_ACTION);
            // FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity.
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If no activity resolves, connect returns with both flags false and no BindResult
            // callback is made.
            if (activityIntent.resolveActivity(context.getPackageManager()) != null) {
                // The receiver is registered at most once until disconnect unregisters it, however
                // many times binding fails.
                if (!bReceived) {
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(ACTION_SERVICE_STARTED);
                    context.registerReceiver(receiver, intentFilter);
                    bReceived = true;
                }

                // Any exception from startActivity reaches the caller as a NullPointerException.
                try {
                    context.startActivity(activityIntent);
                } catch (Exception e) {
                    throw new NullPointerException("Please install server, server is null.");
                }
            }

        }
    }
    private boolean bReceived = false;

    /**
     * Because connect returns early while connecting or connected, a repeated broadcast does not
     * start a second bind.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive " + intent.getAction());
            if (ACTION_SERVICE_STARTED.equals(intent.getAction())) {
                connect(context, bSystemKeyboard, mSavedBindResult);
            }
        }
    };

    public boolean isConnected() {
        return connected.get();
    }

    public void disconnect(Context context) {
        // This acts when connected, and also after the service died or binding failed, as the
        // connection stays bound then. A call made while a bind is still pending does nothing.
        // unbindService does not trigger onServiceDisconnected, so BindResult.onDisconnected is
        // not called from here.
        if (connected.compareAndSet(true, false) || !connecting.get() && mMessengerConnection != null) {
            Log.d(TAG, "disconnect");
            if (mMessengerConnection != null) {
                context.unbindService(mMessengerConnection);
            }
            // With the connection nulled, a second disconnect does nothing and the next connect
            // builds a new ServiceConnection.
            mMessengerConnection = null;
            if (bReceived) {
                context.unregisterReceiver(receiver);
                bReceived = false;
            }
        }
    }

    /**
     * Codes 100 to 110 go to the service through sendMsg, and codes 1000 to 1005 arrive from it in
     * handleMessage; both sides must use the same numbers.
     */
    private class MessengerHandler extends Handler {
        private static final int MSG_TO_SERVER_PREPARE               = 100;
        private static final int MSG_TO_SERVER_UPDATE_FOCUS_POSITION = 101;
        private static final int MSG_TO_SERVER_UPDATE_CLICK_DOWN     = 102;
        private static final int MSG_TO_SERVER_UPDATE_CLICK_UP       = 103;
        private static final int MSG_TO_SERVER_SET_KEYBOARD_SURFACE  = 104;
        private static final int MSG_TO_SERVER_SHOW_KEYBOARD         = 106;
        private static final int MSG_TO_SERVER_HIDE_KEYBOARD         = 107;
        private static final int MSG_TO_SERVER_CHECK_INPUT_METHOD    = 108;
        private static final int MSG_TO_SERVER_SYSTEM_KEYBOARD       = 109;
        private static final int MSG_TO_SERVER_SET_SELECTION         = 110;

        private static final int MSG_TO_CLIENT_SHOW_KEYBOARD         = 1000;
        private static final int MSG_TO_CLIENT_UPDATE_KEYBOARD_SIZE  = 1001;
        private static final int MSG_TO_CLIENT_TEXT_CHANGED          = 1002;
        private static final int MSG_TO_CLIENT_HIDE_KEYBOARD         = 1003;
        private static final int MSG_TO_CLIENT_MOVE_START            = 1004;
        private static final int MSG_TO_CLIENT_MOVE_END              = 1005;

        @Override
        public void handleMessage(Message msg) {
            printMessage("handleMessage:", msg);
            switch(msg.what) {
                case MSG_TO_CLIENT_SHOW_KEYBOARD: {
                    if (mKeyboardListener != null) {
                        mKeyboardListener.onShowKeyboard();
                    }
                }
                break;
                case MSG_TO_CLIENT_UPDATE_KEYBOARD_SIZE: {
                    // The size is cached before the listener runs, so the getters return it even
                    // with no listener set; they return 0 until this message first arrives.
                    mKeyboardWidth = msg.arg1;
                    mKeyboardHeight = msg.arg2;
                    Log.d(TAG, "Keyboard size(" + mKeyboardWidth + ", " + mKeyboardHeight + ").");
                    if (mKeyboardListener != null) {
                        mKeyboardListener.onUpdateKeyboardSize(mKeyboardWidth, mKeyboardHeight);
                    }
                }
                break;
                case MSG_TO_CLIENT_TEXT_CHANGED: {
                    String text = null;
                    if (msg.getData() != null) {
                        // The key "text" matches the one sendMsg uses for outgoing String
                        // payloads.
                        text = msg.getData().getString("text");
                    }
                    Log.d(TAG, "Text:" + text + ", (" + msg.arg1 + ", " + msg.arg2 + ").");
                    if (text == null) text = "";
                    if (mKeyboardListener != null) {
                        mKeyboardListener.onTextChanged(text, msg.arg1, msg.arg2);
                    }
                }
                break;
                case MSG_TO_CLIENT_HIDE_KEYBOARD:
                    if (mKeyboardListener != null) {
                        mKeyboardListener.onHideKeyboard();
                    }
                    break;
                case MSG_TO_CLIENT_MOVE_START:
                    if (mKeyboardListener != null) {
                        mKeyboardListener.onMoveStart();
                    }
                    break;
                case MSG_TO_CLIENT_MOVE_END:
                    if (mKeyboardListener != null) {
                        mKeyboardListener.onMoveEnd();
                    }
                    break;
                default:
            }
        }

        /**
         * Focus and click messages are filtered out, so the log covers only the other codes.
         */
        private void printMessage(String prefix, Message msg) {
            if (msg.what == MSG_TO_SERVER_UPDATE_FOCUS_POSITION
                    || msg.what == MSG_TO_SERVER_UPDATE_CLICK_DOWN
                    || msg.what == MSG_TO_SERVER_UPDATE_CLICK_UP) {
                return;
            }
            StringBuilder builder = new StringBuilder();
            builder.append(prefix).append(":what=").append(msgToString(msg.what))
                    .append(", ").append("arg1=").append(msg.arg1).append(", ")
                    .append("arg2=").append(msg.arg2);
            if (msg.obj != null) {
                builder.append(", obj=").append(msg.obj);
            }
            Log.d(TAG, builder.toString());
        }

        /**
         * Sends are dropped, not queued, while unconnected, so calls made before onConnected are
         * lost.
         */
        public void sendMsg(int what, int arg1, int arg2, Object msgObj) {
            if (!connected.get()) {
                return;
            }
            if (toService == null) {
                return;
            }
            Message msg = Message.obtain();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;

            // A String goes into a Bundle under "text", and anything else, including null, goes
            // into obj. Example: show("ab") gives data text="ab" with obj null, while
            // setSurface(s) gives obj=s with no data. Objects crossing processes in obj must be
            // Parcelable.
            if (msgObj instanceof String) {
                Bundle bundle = new Bundle();
                bundle.putString("text", (String) msgObj);
                msg.setData(bundle);
            } else {
                msg.obj = msgObj;
            }

            // replyTo lets the service answer on this client's handler.
            msg.replyTo = toClient;
            printMessage("sendMsg", msg);
            try {
                toService.send(msg);
            } catch (RemoteException e) {
                Log.w(TAG, "toService.send fail! msg=" + what);
            }
        }

        private String msgToString(int msg) {
            switch (msg) {
                case MSG_TO_SERVER_PREPARE : return "MSG_TO_SERVER_PREPARE";
                case MSG_TO_SERVER_UPDATE_FOCUS_POSITION : return "MSG_TO_SERVER_UPDATE_FOCUS_POSITION";
                case MSG_TO_SERVER_UPDATE_CLICK_DOWN : return "MSG_TO_SERVER_UPDATE_CLICK_DOWN";
                case MSG_TO_SERVER_UPDATE_CLICK_UP: return "MSG_TO_SERVER_UPDATE_CLICK_UP";
                case MSG_TO_SERVER_SET_KEYBOARD_SURFACE : return "MSG_TO_SERVER_SET_KEYBOARD_SURFACE";
                case MSG_TO_SERVER_SHOW_KEYBOARD : return "MSG_TO_SERVER_SHOW_KEYBOARD";
                case MSG_TO_SERVER_HIDE_KEYBOARD : return "MSG_TO_SERVER_HIDE_KEYBOARD";
                case MSG_TO_SERVER_CHECK_INPUT_METHOD : return "MSG_TO_SERVER_CHECK_INPUT_METHOD";
                case MSG_TO_SERVER_SYSTEM_KEYBOARD : return "MSG_TO_SERVER_SYSTEM_KEYBOARD";
                case MSG_TO_SERVER_SET_SELECTION : return "MSG_TO_SERVER_SET_SELECTION";

                case MSG_TO_CLIENT_SHOW_KEYBOARD : return "MSG_TO_CLIENT_SHOW_KEYBOARD";
                case MSG_TO_CLIENT_UPDATE_KEYBOARD_SIZE : return "MSG_TO_CLIENT_UPDATE_KEYBOARD_SIZE";
                case MSG_TO_CLIENT_TEXT_CHANGED : return "MSG_TO_CLIENT_TEXT_CHANGED";
                case MSG_TO_CLIENT_HIDE_KEYBOARD : return "MSG_TO_CLIENT_HIDE_KEYBOARD";
                case MSG_TO_CLIENT_MOVE_START : return "MSG_TO_CLIENT_MOVE_START";
                case MSG_TO_CLIENT_MOVE_END : return "MSG_TO_CLIENT_MOVE_END";
            }
            // Codes not listed above, including any from the service that handleMessage ignores,
            // print as "unknown".
            return "unknown";
        }
    }

    private class MessengerConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A null binder resets both Messengers and flags and reports onError, leaving the
            // connection bound for disconnect to undo.
            if (service == null) {
                toService = null;
                toClient = null;
                connecting.set(false);
                connected.set(false);
                if (mBindResult != null) mBindResult.onError();
                return;
            }
            toService = new Messenger(service);
            toClient = new Messenger(mMessengerHandler);
            // The prepare message is sent directly because connected is still false here, and
            // sendMsg would drop it. toClient travels both as obj and as replyTo.
            Message msg = Message.obtain();
            msg.what = MessengerHandler.MSG_TO_SERVER_PREPARE;
            msg.obj = toClient;
            msg.replyTo = toClient;
            try {
                toService.send(msg);
            } catch (RemoteException e) {
                Log.e(TAG, "send MSG_TO_SERVER_PREPARE", e);
            }
            // The flags must be set before the next two calls so their sendMsg calls pass the
            // connected check; the stored keyboard mode is therefore pushed before
            // checkInputMethod, and onConnected comes last.
            connecting.set(false);
            connected.set(true);
            enableSystemKeyboard(bSystemKeyboard);
            checkInputMethod();
            if (mBindResult != null) mBindResult.onConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            toService = null;
            toClient = null;
            connecting.set(false);
            connected.set(false);
            if (mBindResult != null) mBindResult.onDisconnected();
            // A later onServiceConnected on this connection reports to no BindResult unless
            // connect has set one again.
            mBindResult = null;
        }
    }

    private static final String SERVER_PACKAGE = "com.welritor.vr.server";
    private static final String SERVER_ACTIVITY_CLASS = "com.compat.svrservice.MainActivity";
    private static final String SERVER_ACTION = "com.welritor.ACTION.ISSNWTKeyboardService";
    private static final String ACTION_SERVICE_STARTED = "com.welritor.svrservice.SERVICE_STARTED";

    /**
     * Both are 0 until the service sends its first size message.
     */
    private int mKeyboardWidth;
    private int mKeyboardHeight;
    public int getKeyboardWidth() {
        return mKeyboardWidth;
    }

    public int getKeyboardHeight() {
        return mKeyboardHeight;
    }

    /**
     * x and y travel as arg1 and arg2; like the click messages, these are not logged.
     */
    public void updateFocusPosition(int x, int y) {
        mMessengerHandler.sendMsg(MessengerHandler.MSG_TO_SERVER_UPDATE_FOCUS_POSITION, x, y, null);
    }

    public void performClickDown(int action, int buttonState) {
        // action and buttonState are passed through unchanged as arg1 and arg2.
        mMessengerHandler.sendMsg(MessengerHandler.MSG_TO_SERVER_UPDATE_CLICK_DOWN, action, buttonState, null);
    }

    public void performClickUp(int action, int buttonState) {
        mMessengerHandler.sendMsg(MessengerHandler.MSG_TO_SERVER_UPDATE_CLICK_UP, action, buttonState, null);
    }

    public void setSurface(Surface surface) {
        mMessengerHandler.sendMsg(MessengerHandler.MSG_TO_SERVER_SET_KEYBOARD_SURFACE, 0, 0, surface);
    }

    public void show(String text) {
        mMessengerHandler.sendMsg(MessengerHandler.MSG_TO_SERVER_SHOW_KEYBOARD, 0, 0, text);
    }

    /**
     * Sends null as obj with no text bundle.
     */
    public void show() {
        show(null);
    }

    public void setTextSelection(int selStart, int selEnd) {
        mMessengerHandler.sendMsg(MessengerHandler.MSG_TO_SERVER_SET_SELECTION, selStart, selEnd, null);
    }

    public void hide() {
        mMessengerHandler.sendMsg(MessengerHandler.MSG_TO_SERVER_HIDE_KEYBOARD, 0, 0, null);
    }

    public void enableSystemKeyboard(boolean enable) {
        // The flag is stored even when unconnected, so it is pushed to the service on the next
        // successful connection; true is sent as arg1=1 and false as 0.
        bSystemKeyboard = enable;
        mMessengerHandler.sendMsg(MessengerHandler.MSG_TO_SERVER_SYSTEM_KEYBOARD, enable ? 1 : 0, 0, null);
    }

    public void checkInputMethod() {
        // Nothing is sent unless the stored system-keyboard flag is true, and sendMsg also
        // requires a connection.
        if (bSystemKeyboard) {
            mMessengerHandler.sendMsg(MessengerHandler.MSG_TO_SERVER_CHECK_INPUT_METHOD, 0, 0, null);
        }
    }
}
