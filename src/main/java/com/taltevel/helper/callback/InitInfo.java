/*
 * Immutable pair of channel capabilities, sent to the game as JSON such as
 * {"autoLogin":true,"switchAccount":false}, with real booleans rather than strings.
 */
package com.taltevel.helper.callback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the channel supports, reported by init.
 */
public class InitInfo {
    private final boolean autoLogin;
    private final boolean switchAccount;

    public InitInfo(boolean autoLogin, boolean switchAccount) {
        this.autoLogin = autoLogin;
        this.switchAccount = switchAccount;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("autoLogin", autoLogin).put("switchAccount", switchAccount).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
