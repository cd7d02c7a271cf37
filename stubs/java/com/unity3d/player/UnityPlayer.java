/*
 * Stand-in for the Unity engine's UnityPlayer: not the real engine, a plain replacement so the
 * SDK's code can run here. It holds the current activity and logs each message sent to the
 * engine's scripts, since no engine is here to receive them.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    private static final String TAG = "Unity";

    /**
     * The running UnityPlayerActivity, set when it is created.
     */
    public static Activity currentActivity;

    /**
     * Logs the message under the tag "Unity" as "object.method(message)".
     */
    public static void UnitySendMessage(String object, String method, String message) {
        Log.d(TAG, object + "." + method + "(" + message + ")");
    }
}
