/*
 * Logs each change of the current VR activity, as its flattened component name or null, and then
 * leaves handling to the base VrListenerService.
 */
package com.welritor.sdk;

import android.content.ComponentName;
import android.service.vr.VrListenerService;
import android.util.Log;

public class VrListener extends VrListenerService {
    final static String TAG="AvrAPI";

    @Override
    public void onCurrentVrActivityChanged(ComponentName vrActivity) {
        Log.d(TAG,"onCurrentVrActivityChanged:" + (vrActivity == null ? null : vrActivity.flattenToString()));
        super.onCurrentVrActivityChanged(vrActivity);
    }
}
