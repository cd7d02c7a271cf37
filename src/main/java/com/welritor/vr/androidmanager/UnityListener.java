/*
 * Holds a Unity object name and method name and forwards string messages to them with
 * UnityPlayer.UnitySendMessage. When either name is null, nothing is sent and L.e is called
 * instead.
 */
package com.welritor.vr.androidmanager;

import com.welritor.vr.common.L;
import com.unity3d.player.UnityPlayer;

public class UnityListener {
    private static final String TAG = "UnityListener";
    private final String mObjName;
    private final String mFunName;

    public UnityListener(String objName, String funName){
        mObjName = objName;
        mFunName = funName;
    }

    public void sendMsgToUnity(String msg) {
        sendMsgToUnity(msg, true);
    }

    /**
     * hasLog only decides whether L.d follows a send; the one-argument overload passes true.
     */
    public void sendMsgToUnity(String msg, boolean hasLog) {
        if(mObjName != null && mFunName != null) {
            UnityPlayer.UnitySendMessage(mObjName, mFunName, msg);
            if(hasLog) {
                L.d(TAG, "ObjName:" + mObjName + ", FunName:" + mFunName + ", Msg:" + msg);
            }
        }else {
            L.e(TAG, "ObjName or FunName is null.");
        }
    }
}
