/*
 * Stand-in for Unity's player (Unity is not served): holds the current activity and logs what the
 * plug-in tells Unity, under the tag "Unity".
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    /**
     * Logs only; Unity calls the GameObject's method.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
    }
}
