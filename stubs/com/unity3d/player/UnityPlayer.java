package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for Unity's player, the host of the app's Unity part: it logs each message sent to a
 * game object.
 */
public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Only logs; Unity delivers the message.
        Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
    }
}
