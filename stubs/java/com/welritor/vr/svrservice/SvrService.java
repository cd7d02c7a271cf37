/*
 * Stand-in for the SVR service of the device's server app (com.welritor.vr.server): not the real
 * service, a plain replacement so the SDK's code can run here. It answers each command from a
 * table that the host fills (no answer is built in), records every command it receives in order,
 * keeps the callback handed in with a command number and lets the host fire it.
 */
package com.welritor.vr.svrservice;

import android.os.RemoteException;
import android.util.Log;

import com.welritor.vr.svrapi.ISvrCallback;
import com.welritor.vr.svrapi.ISvrService;
import com.welritor.vr.svrapi.SvrParcel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SvrService extends ISvrService.Stub {

    private static final String TAG = "SvrService";

    private static SvrService sInstance;

    /**
     * One command as received: its number and its string and parcel arguments (each may be null).
     */
    public static final class Command {
        public final int command;
        public final List<String> args;
        public final List<SvrParcel> parcels;

        Command(int command, List<String> args, List<SvrParcel> parcels) {
            this.command = command;
            this.args = args;
            this.parcels = parcels;
        }

        @Override
        public String toString() {
            return command + " " + args + " " + parcels;
        }
    }

    private final Map<Integer, Object> answers = new ConcurrentHashMap<>();
    private final List<Command> commands = new CopyOnWriteArrayList<>();
    private final Map<Integer, ISvrCallback> callbacks = new ConcurrentHashMap<>();

    public SvrService() {
        sInstance = this;
    }

    /**
     * The instance made last, or null.
     */
    public static SvrService getInstance() {
        return sInstance;
    }

    /**
     * Sets the answer to a command: an Integer for doIntCommand, a Boolean for doBooleanCommand,
     * a String for doStringCommand, a SvrParcel for doParcelCommand. A command without an answer
     * gets 0, false or null.
     */
    public void setAnswer(int command, Object answer) {
        answers.put(command, answer);
    }

    /**
     * The commands received so far, in order.
     */
    public List<Command> getCommands() {
        return commands;
    }

    /**
     * The callback kept for a command number, or null.
     */
    public ISvrCallback getCallback(int command) {
        return callbacks.get(command);
    }

    /**
     * Calls the callback kept for the command number with the event code, strings and parcels.
     * Returns false when no callback is kept for it.
     */
    public boolean fireCallback(int command, int event, List<String> strings, List<SvrParcel> parcels)
            throws RemoteException {
        ISvrCallback callback = callbacks.get(command);
        if (callback == null) {
            Log.w(TAG, "no callback for " + command);
            return false;
        }
        callback.callback(event, strings, parcels);
        return true;
    }

    /**
     * Records the command and keeps its callback, if any.
     */
    private void receive(int command, List<String> args, List<SvrParcel> parcels, ISvrCallback callback) {
        Log.d(TAG, "command " + command + " " + args + " " + parcels + (callback != null ? " with callback" : ""));
        commands.add(new Command(command, args, parcels));
        if (callback != null) {
            callbacks.put(command, callback);
        }
    }

    @Override
    public void doCommand(int command, List<String> args, List<SvrParcel> parcels, ISvrCallback callback) {
        receive(command, args, parcels, callback);
    }

    @Override
    public int doIntCommand(int command, List<String> args, List<SvrParcel> parcels, ISvrCallback callback) {
        receive(command, args, parcels, callback);
        Object answer = answers.get(command);
        return answer != null ? (Integer) answer : 0;
    }

    @Override
    public boolean doBooleanCommand(int command, List<String> args, List<SvrParcel> parcels, ISvrCallback callback) {
        receive(command, args, parcels, callback);
        Object answer = answers.get(command);
        return answer != null && (Boolean) answer;
    }

    @Override
    public String doStringCommand(int command, List<String> args, List<SvrParcel> parcels, ISvrCallback callback) {
        receive(command, args, parcels, callback);
        return (String) answers.get(command);
    }

    @Override
    public SvrParcel doParcelCommand(int command, List<String> args, List<SvrParcel> parcels, ISvrCallback callback) {
        receive(command, args, parcels, callback);
        return (SvrParcel) answers.get(command);
    }
}
