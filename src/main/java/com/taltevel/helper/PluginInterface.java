/*
 * Forwards channel results to the game as messages to one fixed game object, turning AuthInfo and
 * PayInfo into their JSON strings. Login and logout also update the shared User.channelUserId, so
 * code reading it sees the current uid, or null after logout. A single lazily created instance is
 * shared through getInstance.
 */
package com.taltevel.helper;

import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.PayInfo;
import com.taltevel.helper.utils.User;
import com.unity3d.player.UnityPlayer;

/**
 * Passes each channel event to the game object "PluginInterface", and keeps User.channelUserId
 * to the logged-in user.
 */
public class PluginInterface {
    private static final String GAME_OBJECT = "PluginInterface";
    private static PluginInterface instance;

    /**
     * Synchronized, so two first calls at the same time cannot create two instances.
     */
    public static synchronized PluginInterface getInstance() {
        if (instance == null) {
            instance = new PluginInterface();
        }
        return instance;
    }

    public void notifyLoginSuccess(AuthInfo authInfo) {
        // The uid is stored before the message is sent; authInfo must not be null.
        User.channelUserId = authInfo.getUid();
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "onLoginSuccess", authInfo.toString());
    }

    public void notifyLoginFailed(String reason) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "onLoginFailed", reason);
    }

    public void notifyLogout() {
        User.channelUserId = null;
        // The logout message carries an empty string.
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "onLogout", "");
    }

    public void notifyPaySuccess(PayInfo payInfo) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "onPaySuccess", payInfo.toString());
    }

    public void notifyPayFailed(String reason) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "onPayFailed", reason);
    }
}
