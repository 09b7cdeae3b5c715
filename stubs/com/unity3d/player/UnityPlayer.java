package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for Unity's UnityPlayer (Unity can't be had here): the activity that hosts the player,
 * and the messages that the plug-ins send to the game's scripts, each reported in the log under
 * the tag "Unity".
 */
public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * Only logs the call, unlike Unity's, which delivers the message to the named object's method
     * in the running game.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
    }
}
