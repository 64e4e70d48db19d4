/*
 * Names of the messages the shell sends to the game's SDKCallback object through
 * U3DInterface.SendMessage.
 */
package com.fkcq.common;

public class MessageType {

    public static final String ON_LOGIN = "OnLogin";
    public static final String ON_LOGOUT = "OnLogout";
}
