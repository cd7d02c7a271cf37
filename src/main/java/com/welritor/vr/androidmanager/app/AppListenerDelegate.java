/*
 * Turns an SvrCallback into AppListener.onAppCountChanged, reading the count as a decimal integer
 * from the first string argument and ignoring what and objs.
 */
package com.welritor.vr.androidmanager.app;

import android.os.RemoteException;

import com.welritor.vr.svrapi.SvrCallback;
import com.welritor.vr.svrapi.SvrParcel;

import java.util.List;

public class AppListenerDelegate extends SvrCallback {
    private AppUtils.AppListener listener;
    public AppListenerDelegate(AppUtils.AppListener listener){this.listener = listener;}
    @Override
    public void callback(int what, List<String> args, List<SvrParcel> objs) throws RemoteException {
        listener.onAppCountChanged(Integer.parseInt(args.get(0)));
    }
}
