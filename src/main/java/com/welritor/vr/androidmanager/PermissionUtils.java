/*
 * Controls a permission service through the SvrManager singleton. bindAIDLService and
 * unbindService send resume and pause commands, and init passes a single string. togglePermission
 * returns the boolean reported for one permission name. Connection changes come back through
 * PermissionConnectionListenerDelegate, which maps cmd 1 to onServiceConnected and cmd 2 to
 * onServiceDisconnected.
 */
package com.welritor.vr.androidmanager;

import com.welritor.vr.svrapi.C;
import com.welritor.vr.svrapi.SvrCallback;
import com.welritor.vr.svrapi.SvrManager;
import com.welritor.vr.svrapi.SvrParcel;

import java.util.List;

public class PermissionUtils {
    public interface ServiceConnectionListener {
        void onServiceConnected();

        void onServiceDisconnected();
    }

    public static final class PermissionConnectionListenerDelegate extends SvrCallback {

        public static final int ON_CONNECTED = 1;
        public static final int ON_DISCONNECTED = 2;

        private ServiceConnectionListener listener;

        PermissionConnectionListenerDelegate(ServiceConnectionListener l) {
            listener = l;
        }

        @Override
        public void callback(int cmd, List<String> result, List<SvrParcel> parcels) {
            // Any cmd other than 1 or 2 reaches only the empty default branch.
            switch (cmd) {
                case ON_CONNECTED: {
                    listener.onServiceConnected();
                    break;
                }
                case ON_DISCONNECTED: {
                    listener.onServiceDisconnected();
                }
                default: {
                    //Do nothing.
                }
            }
        }
    }

    public void bindAIDLService() {
        SvrManager.getInstance().doCommand(C.RESUME_PERMISSION);
    }

    public void unbindService() {
        SvrManager.getInstance().doCommand(C.PAUSE_PERMISSION);
    }

    public void init(String context) {
        // The string is sent unchanged as the only argument of the init command.
        SvrManager.getInstance().doCommandWithParams(C.INIT_PERMISSION, context);
    }

    public String getPermissionGroups() {
        return SvrManager.getInstance().doStringCommand(C.GET_PERMISSION_GROUPS);
    }

    public boolean togglePermission(String permission) {
        // The boolean is whatever the command reports; this class does not decide whether it means
        // the new state or success.
        return SvrManager.getInstance().doBooleanCommandWithParams(C.TOGGLE_PERMISSION, permission);
    }

    public void setServiceConnectionListener(ServiceConnectionListener listener) {
        SvrManager.getInstance().setCallback(C.SET_PERMISSION_SERVICE_CONNECT_LISTENER, new PermissionConnectionListenerDelegate(listener));
    }
}
