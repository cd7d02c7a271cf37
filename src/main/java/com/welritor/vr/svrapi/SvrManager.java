/*
 * Keeps one process-wide binding to a remote AIDL service in a separate server package and
 * forwards integer command ids to it, with optional string or parcel argument lists and callbacks.
 * init stores the application context, adds a listener and binds. onServiceConnected links a death
 * recipient, sets the connected flag, replays cached callbacks and then notifies listeners. If
 * binding fails, it launches the server's activity and registers a receiver that retries the bind
 * when the server announces it has started. Every command method checks the connected flag first
 * and falls back to -1, false or null when not connected or on RemoteException.
 */
package com.welritor.vr.svrapi;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.welritor.vr.common.L;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @Description：调用SVR服务的命令接口管理类
 *
 */
public class SvrManager {
    private static final String TAG = SvrManager.class.getSimpleName();

    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully built
     * instance to other threads.
     */
    private static volatile SvrManager sInstance;

    /**
     * Application context set by init; bindService dereferences it, so init must run before any
     * bind attempt.
     */
    private Context context;

    /**
     * CopyOnWriteArrayList lets the listener loops iterate while init or release changes the list.
     * A listener added twice is notified twice.
     */
    private List<ConnectListener> connectListeners = new CopyOnWriteArrayList<>();

    /**
     * Replaced on each connect and not cleared on unbind, so the connected flag, not a null check,
     * decides whether it may be used.
     */
    private ISvrService iSvrService;

    /**
     * Keyed by command id, so a later setCallback for the same id replaces the earlier callback.
     * Entries are never removed, and release keeps them.
     */
    private ConcurrentHashMap<Integer, ISvrCallback> cachedCallbacks = new ConcurrentHashMap<>();

    /**
     * Flipped to true on connect; unBindService uses compareAndSet so only one teardown path
     * unlinks and unbinds.
     */
    private AtomicBoolean connected = new AtomicBoolean(false);

    private static final String SERVER_PACKAGE = "com.welritor.vr.server";

    private static final String SERVER_CLASS = "com.welritor.vr.svrservice.SvrService";

    /**
     * Activity in the server package started when the service cannot be bound, to bring the server
     * up.
     */
    private static final String SERVER_ACTIVITY_CLASS = "com.compat.svrservice.MainActivity";

    /**
     * Runs when the server process dies. It drops the stale binding, tells listeners, then binds
     * again; the next onServiceConnected replays cached callbacks.
     */
    IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            L.e(TAG, "binderDied");
            // Clears connected before rebinding, so commands issued in the meantime are rejected
            // instead of reaching the dead binder.
            unBindService();

            for (ConnectListener listener : connectListeners) {
                listener.onConnectError();
            }

            bindService();
        }
    };

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            L.d(TAG, "onServiceConnected");
            // Wraps the binder in a proxy, or returns the local object if the service runs in this
            // process.
            iSvrService = ISvrService.Stub.asInterface(service);
            try {
                // If this throws, connected is never set, so every command stays rejected and
                // listeners get onConnectError instead of onConnected.
                iSvrService.asBinder().linkToDeath(deathRecipient, 0);
                connected.set(true);

                // This runs after connected is set on purpose: setCallback sends only when
                // checkService passes. Every connect re-sends the cache, so callbacks set before
                // the first connect, after a release or before a death reach this service.
                // Re-putting the same keys while iterating is allowed by ConcurrentHashMap.
                for (Map.Entry<Integer, ISvrCallback> entry: cachedCallbacks.entrySet()) {
                    setCallback(entry.getKey(), entry.getValue());
                }
                // Listeners hear onConnected only after cached callbacks are registered.
                for (ConnectListener listener : connectListeners) {
                    listener.onConnected(iSvrService);
                }

            } catch (RemoteException e) {
                L.e(TAG, "linkToDeath failed", e);
                for (ConnectListener listener : connectListeners) {
                    listener.onConnectError();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            L.d(TAG, "onServiceDisconnected");
            // Acts only if connected is still true, so a death already handled by binderDied does
            // not unbind a second time.
            unBindService();
            for (ConnectListener listener : connectListeners) {
                listener.onDisconnected();
            }
        }
    };

    /**
     * Whether receiver is registered, so bindService registers it at most once and release
     * unregisters only when registered.
     */
    private boolean bReceived = false;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            L.d(TAG, "onReceive " + intent.getAction());
            // Retries the bind when the server broadcasts that it has started. The receiver stays
            // registered until release.
            bindService();
        }
    };

    private SvrManager() {
    }

    /**
     * Lazy singleton; the lock is taken only while sInstance is still null.
     */
    public static SvrManager getInstance() {
        if (sInstance == null) {
            synchronized (SvrManager.class) {
                if (sInstance == null) {
                    sInstance = new SvrManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 服务连接监听器
     */
    public interface ConnectListener {
        void onConnected(ISvrService iSvrService);
        void onConnectError();
        void onDisconnected();
    }

    /**
     * 初始化,绑定服务
     * @param context
     * @param listener 服务连接结果监听器,绑定结果获取
     */
    public void init(Context context, ConnectListener listener) {
        // A later init overwrites the stored context with that caller's application context.
        this.context = context.getApplicationContext();
        connectListeners.add(listener);
        // When already connected, only the new listener gets onConnected, synchronously, and no
        // second bind is issued.
        if (!connected.get()) {
            bindService();
        } else {
            listener.onConnected(iSvrService);
        }
    }

    /**
     * Listeners are cleared, but the singleton and cached callbacks remain, so a later init
     * rebinds and replays them. Before init, this only notifies listeners, because unBindService
     * and the receiver branch both skip.
     */
    public void release() {
        unBindService();
        if(bReceived){
            context.unregisterReceiver(receiver);
            bReceived = false;
        }

        // Listeners hear onDisconnected even if no connection existed, then are removed so later
        // events no longer reach them.
        for (ConnectListener listener : connectListeners) {
            listener.onDisconnected();
        }
        connectListeners.clear();
    }

    /**
     * 执行无参命令
     * @param commandId
     */
    public void doCommand(int commandId) {
        // Without a connection, the command is dropped after a warning log.
        if (checkService()) {
            try {
                // Slots are command id, string list, parcel list and callback; unused slots are
                // null.
                iSvrService.doCommand(commandId, null,null, null);
            } catch (RemoteException e) {
                L.e(TAG, "doCommand commandId=" + commandId, e);
            }
        }
    }

    /**
     * 设置回调
     * @param commandId
     * @param callback
     */
    public void setCallback(int commandId, ISvrCallback callback) {
        // Cached even when not connected. The cache is re-sent on every connect.
        cachedCallbacks.put(commandId, callback);
        if (checkService()) {
            try {
                // Sent with no arguments, only the callback in the fourth slot.
                iSvrService.doCommand(commandId, null,null, callback);
            } catch (RemoteException e) {
                L.e(TAG, "setCallback commandId=" + commandId, e);
            }
        }
    }

    /**
     * 执行无参命令返回int
     * @param commandId
     * @return 返回值，没有执行成功，返回-1
     */
    public int doIntCommand(int commandId) {
        // -1 is returned both when not connected and on RemoteException, so callers cannot tell
        // these apart from a real -1 result.
        if (checkService()) {
            try {
                return iSvrService.doIntCommand(commandId,null, null, null);
            } catch (RemoteException e) {
                L.e(TAG, "doIntCommand commandId=" + commandId, e);
            }
        }
        return -1;
    }

    /**
     * 执行无参命令返回boolean
     * @param commandId
     * @return
     */
    public boolean doBooleanCommand(int commandId) {
        // A failed call returns false, the same as a genuine false result.
        if (checkService()) {
            try {
                return iSvrService.doBooleanCommand(commandId,null, null, null);
            } catch (RemoteException e) {
                L.e(TAG, "doBooleanCommand commandId=" + commandId, e);
            }
        }
        return false;
    }

    /**
     * 执行无参命令返回String
     * @param commandId
     * @return 返回值，没有执行成功，返回null
     */
    public String doStringCommand(int commandId) {
        // null covers both the not-connected case and a RemoteException.
        if (checkService()) {
            try {
                return iSvrService.doStringCommand(commandId,null, null, null);
            } catch (RemoteException e) {
                L.e(TAG, "doStringCommand commandId=" + commandId, e);
            }
        }
        return null;
    }

    /**
     * 执行无参命令返回Parcel
     * @param commandId
     * @return
     */
    public SvrParcel doParcelCommand(int commandId) {
        if (checkService()) {
            try {
                return iSvrService.doParcelCommand(commandId, null, null, null);
            } catch (RemoteException e) {
                L.e(TAG, "doStringCommand commandId=" + commandId, e);
            }
        }
        return null;
    }

    /**
     * 执行带参命令
     * @param commandId
     * @param params
     */
    public void doCommandWithParams(int commandId, String... params) {
        if (checkService()) {
            try {
                // Arrays.asList wraps the varargs array. A call with no params sends an empty
                // list, not null.
                iSvrService.doCommand(commandId, Arrays.asList(params),null, null);
            } catch (RemoteException e) {
                L.e(TAG, "doCommandWithParams commandId=" + commandId + "params=" + params, e);
            }
        }
    }

    /**
     * 执行带参命令返回int
     * @param commandId
     * @param params
     * @return 返回值，没有执行成功，返回-1
     */
    public int doIntCommandWithParams(int commandId, String... params) {
        if (checkService()) {
            try {
                return iSvrService.doIntCommand(commandId, Arrays.asList(params),null, null);
            } catch (RemoteException e) {
                L.e(TAG, "doIntCommandWithParams commandId=" + commandId + "params=" + params, e);
            }
        }
        return -1;
    }

    /**
     * 执行带参命令返回boolean
     * @param commandId
     * @param params
     * @return
     */
    public boolean doBooleanCommandWithParams(int commandId, String... params) {
        if (checkService()) {
            try {
                return iSvrService.doBooleanCommand(commandId, Arrays.asList(params),null, null);
            } catch (RemoteException e) {
                L.e(TAG, "doBooleanCommandWithParams commandId=" + commandId + "params=" + params, e);
            }
        }
        return false;
    }

    /**
     * 执行带参命令返回String
     * @param commandId
     * @param params
     * @return
     */
    public String doStringCommandWithParams(int commandId, String... params) {
        if (checkService()) {
            try {
                return iSvrService.doStringCommand(commandId, Arrays.asList(params),null, null);
            } catch (RemoteException e) {
                L.e(TAG, "doStringCommandWithParams commandId=" + commandId + "params=" + params, e);
            }
        }
        return null;
    }

    /**
     * 执行带参命令返回Parcel
     * @param commandId
     * @param params
     * @return
     */
    public SvrParcel doParcelCommandWithParams(int commandId, String... params) {
        if (checkService()) {
            try {
                return iSvrService.doParcelCommand(commandId, Arrays.asList(params), null, null);
            } catch (RemoteException e) {
                L.e(TAG, "doStringCommandWithParams commandId=" + commandId + "params=" + params, e);
            }
        }
        return null;
    }

    /**
     * 执行带Parcel参数的命令
     * @param commandId
     * @param params
     */
    public void doCommandWithParcelParams(int commandId, SvrParcel... params) {
        if (checkService()) {
            try {
                // Parcel arguments go in the third slot and the string slot is null.
                iSvrService.doCommand(commandId, null, Arrays.asList(params),null);
            } catch (RemoteException e) {
                L.e(TAG, "doCommandWithParcelParams commandId=" + commandId + "params=" + params, e);
            }
        }
    }

    /**
     * 执行带Parcel参数的命令返回int
     * @param commandId
     * @param params
     * @return
     */
    public int doIntCommandWithParcelParams(int commandId, SvrParcel... params) {
        if (checkService()) {
            try {
                return iSvrService.doIntCommand(commandId, null, Arrays.asList(params),null);
            } catch (RemoteException e) {
                L.e(TAG, "doCommandWithParcelParams commandId=" + commandId + "params=" + params, e);
            }
        }
        return -1;
    }

    /**
     * 执行带Parcel参数的命令返回boolean
     * @param commandId
     * @param params
     * @return
     */
    public boolean doBooleanCommandWithParcelParams(int commandId, SvrParcel... params) {
        if (checkService()) {
            try {
                return iSvrService.doBooleanCommand(commandId, null, Arrays.asList(params),null);
            } catch (RemoteException e) {
                L.e(TAG, "doCommandWithParcelParams commandId=" + commandId + "params=" + params, e);
            }
        }
        return false;
    }

    /**
     * 执行带参数命令，设置callback
     * @param commandId
     * @param params
     * @param callback
     */
    public void doCommandWithParcelParamsAndCallbacks(int commandId, List<SvrParcel> params, ISvrCallback callback){
        if (checkService()) {
            try {
                // params is passed as given, so a null list reaches the service as null. The
                // callback is not cached, so unlike setCallback it is not replayed on reconnect.
                iSvrService.doCommand(commandId, null, params, callback);
            } catch (RemoteException e) {
                L.e(TAG, "doCommandWithParcelParamsAndCallbacks commandId=" + commandId + "params=" + params, e);
            }
        }
    }

    private void unBindService() {
        if (connected.compareAndSet(true, false)) {
            // Unlinks before unbinding, so the death recipient cannot fire for a binding this side
            // has already given up.
            iSvrService.asBinder().unlinkToDeath(deathRecipient, 0);
            context.unbindService(connection);
        }
    }

    private void bindService() {
        // The action is the interface's fully qualified name, and the explicit component pins the
        // server's service class.
        Intent intent = new Intent(ISvrService.class.getName());
        intent.setComponent(new ComponentName(SERVER_PACKAGE, SERVER_CLASS));
        // BIND_AUTO_CREATE creates the service if it is not running. false means the system could
        // not bind the component at all.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            L.e(TAG, "bind service error");
            Intent activityIntent = new Intent();
            activityIntent.setComponent(new ComponentName(SERVER_PACKAGE,SERVER_ACTIVITY_CLASS));
            activityIntent.putExtra("package",context.getPackageName());
            // NEW_TASK is needed because the context is an application context, not an activity.
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // null means the server activity is not installed. Listeners then get onConnectError
            // and no retry is scheduled.
            if(context.getPackageManager().resolveActivity(activityIntent, 0) != null){
                if(!bReceived){
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("com.welritor.svrservice.SERVICE_STARTED");
                    context.registerReceiver(receiver, filter);
                    bReceived = true;
                }
                try {
                    context.startActivity(activityIntent);
                }catch (Exception e){
                    // Any exception from startActivity surfaces as a NullPointerException to
                    // whoever triggered the bind: init, binderDied or the receiver.
                    throw new NullPointerException("Please install server, server is null.");
                }
            }else{
                for (ConnectListener listener : connectListeners) {
                    listener.onConnectError();
                }
            }
        }
    }

    /**
     * Only the flag is consulted, never the iSvrService reference.
     */
    private boolean checkService() {
        if (!connected.get()) {
            L.w(TAG, "Proxy not attached to service", new Throwable());
            return false;
        }
        return true;
    }


}
