/*
 * Controls the WFD feature through the SvrManager singleton. resume and pause send bare commands,
 * and isConnectWfd queries the connection state. Connection changes can go to a Java WFDListener
 * through WFDListenerDelegate, or to a Unity object and method through UnityListenerDelegate. The
 * two register under separate callback ids.
 */
package com.welritor.vr.androidmanager;

import com.welritor.vr.svrapi.C;
import com.welritor.vr.svrapi.SvrCallback;
import com.welritor.vr.svrapi.SvrManager;
import com.welritor.vr.svrapi.SvrParcel;

import java.util.List;

public class WFDUtils {
    public void resume() {
        SvrManager.getInstance().doCommand(C.RESUME_WFD);
    }

    public void pause() {
        SvrManager.getInstance().doCommand(C.PAUSE_WFD);
    }

    public void setListener(WFDListener l) {
        SvrManager.getInstance().setCallback(C.SET_WFD_LISTENER, new WFDListenerDelegate(l));
    }

    public void setOnConnectListener(String objName, String funName) {
        SvrManager.getInstance().setCallback(C.SET_WFD_CONNECTION_LISTENER, new UnityListenerDelegate(new UnityListener(objName,funName)));
    }

    public boolean isConnectWfd() {
        return SvrManager.getInstance().doBooleanCommand(C.IS_WFD_CONNECTED);
    }

    public static final class WFDListenerDelegate extends SvrCallback {

        WFDListener listener;

        WFDListenerDelegate(WFDListener l) {
            listener = l;
        }

        @Override
        public void callback(int cmd, List<String> result, List<SvrParcel> parcels) {
            // Only "true", in any letter case, makes isConnected true; any other first result
            // string makes it false.
            listener.onConnectChanged(Boolean.parseBoolean(result.get(0)));
        }
    }

    public interface WFDListener {
        void onConnectChanged(boolean isConnected);
    }
}
