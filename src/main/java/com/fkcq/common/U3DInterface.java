/*
 * Sends messages from the shell to the game. SendMessage targets the SDKCallback object with a
 * MessageType as the method; Call targets any game object and method.
 */
package com.fkcq.common;

import com.unity3d.player.UnityPlayer;

public class U3DInterface {

    public static void SendMessage(String type, String msg) {
        // A null payload reaches the game as an empty string.
        UnityPlayer.UnitySendMessage("SDKCallback", type, msg == null ? "" : msg);
    }

    public static void Call(String gameObject, String method, String arg) {
        UnityPlayer.UnitySendMessage(gameObject, method, arg);
    }
}
