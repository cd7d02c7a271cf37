/*
 * Adapts an ApkUtils.ApkListener to the SvrCallback type that SvrManager accepts, turning each
 * callback's string arguments into one onPackageEvent call.
 */
package com.welritor.vr.androidmanager.apk;

import android.os.RemoteException;

import com.welritor.vr.androidmanager.app.JAppInfo;
import com.welritor.vr.svrapi.SvrCallback;
import com.welritor.vr.svrapi.SvrParcel;

import java.util.List;

public class ApkListenerDelegate extends SvrCallback {

    private ApkUtils.ApkListener listener;

    public ApkListenerDelegate(ApkUtils.ApkListener listener) {
        this.listener = listener;
    }

    @Override
    public void callback(int what, List<String> args, List<SvrParcel> objs) throws RemoteException {
        // Reads args by position: state as a decimal integer, then message, then app info as JSON;
        // what and objs are not used.
        listener.onPackageEvent(Integer.parseInt(args.get(0)), args.get(1), JAppInfo.parseFromJson(args.get(2)));
    }
}
