/*
 * Keeps a prepay form as a mutable string map, plus the context used to look up the URL in
 * meta-data. The protected constructor and map let subclasses put in their own fields.
 */
package com.taltevel.helper.utils;

import android.content.Context;

import java.util.HashMap;

/**
 * The prepay form of the php pay path, and the URL it goes to.
 */
public class PrePayInfo {
    private final Context context;
    protected final HashMap<String, String> map = new HashMap<String, String>();

    protected PrePayInfo(Context context) {
        this.context = context;
    }

    public PrePayInfo(Context context, String customInfo, String amount, String orderId) {
        this(context);
        map.put("customInfo", customInfo);
        map.put("amount", amount);
        map.put("orderId", orderId);
    }

    public HashMap<String, String> getPrePayInfo() {
        // Returns the live map, not a copy, so changes made by the caller show up in this object.
        return map;
    }

    /**
     * Delegates to Helper.getPrePayUrl with the context given at construction.
     */
    public String getPrePayUrl(String key) {
        return Helper.getPrePayUrl(context, key);
    }
}
