/*
 * Builds the form that LoginAuth posts for the login check: three string fields, with the
 * channel's JSON packed into one of them.
 */
package com.taltevel.helper.utils;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The login check's form: the app id, the channel uid and the channel's data (its token).
 */
public class LoginInfo {
    private final String appid;
    private final String userId;
    private final JSONObject data;

    public LoginInfo(Context context, String appid, String userId, JSONObject data) {
        this.appid = appid;
        this.userId = userId;
        this.data = data;
    }

    public HashMap<String, String> getLoginInfo() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("appid", appid);
        map.put("userId", userId);
        // data must not be null; its JSON text, such as {"token":"t"}, becomes the single "data"
        // field. A new map is built on every call.
        map.put("data", data.toString());
        return map;
    }
}
