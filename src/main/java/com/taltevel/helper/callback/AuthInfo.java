/*
 * Holds a channel uid and token as given and turns them into the JSON object sent to the game, for
 * example {"uid":"u1","token":"t"}.
 */
package com.taltevel.helper.callback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A logged-in channel user.
 */
public class AuthInfo {
    private final String uid;
    private final String token;

    public AuthInfo(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        try {
            // JSONObject.put with a null value removes the key, so a null token gives just
            // {"uid":"u1"}. The catch falls back to an empty object.
            return new JSONObject().put("uid", uid).put("token", token).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
