/*
 * Stand-in for the Unity engine's UnityPlayer, which is not available here. It holds the activity
 * that the host sets and prints each message that would go to a Unity game object.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

    public static Activity currentActivity;

    /**
     * Only prints, unlike Unity, which delivers to the game object.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        System.out.println(gameObject + "." + methodName + ": " + message);
    }
}
