// Stand-in for Unity's player: logs each message that would reach a game object.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.d("UnityPlayer", gameObject + "." + method + ": " + message);
    }
}
