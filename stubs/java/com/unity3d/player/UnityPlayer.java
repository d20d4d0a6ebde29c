// Stand-in for Unity's player class (the engine is not part of this build): it holds the
// current activity and prints each message that Java sends to the game's C# objects.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    /** One line a message: the game object, the method and the message. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
    }
}
