/*
 * Holds the five strings of a finished payment exactly as given. Only the order id has a getter;
 * the rest reaches the game through toString as one JSON object.
 */
package com.taltevel.helper.callback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A finished payment.
 */
public class PayInfo {
    private final String amount;
    private final String productId;
    private final String productName;
    private final String orderId;
    private final String goodsNum;

    public PayInfo(String amount, String productId, String productName, String orderId, String goodsNum) {
        this.amount = amount;
        this.productId = productId;
        this.productName = productName;
        this.orderId = orderId;
        this.goodsNum = goodsNum;
    }

    public String getOrderId() {
        return orderId;
    }

    @Override
    public String toString() {
        try {
            // Every value stays a string, so an amount of "6" is sent as "6", not 6. A null value
            // drops its key, and any JSON failure gives {}.
            return new JSONObject().put("amount", amount).put("productId", productId)
                    .put("productName", productName).put("orderId", orderId).put("goodsNum", goodsNum).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
