/*
 * Fills the inherited map with the eight fields of the java pay path; getPrePayInfo and
 * getPrePayUrl work unchanged.
 */
package com.taltevel.helper.utils;

import android.content.Context;

/**
 * The prepay form of the java pay path.
 */
public class PrePayInfoWithJava extends PrePayInfo {

    public PrePayInfoWithJava(Context context, String productId, String productName, String productDesc, String amount,
                              String goodsNum, String signType, String customInfo, String sign) {
        // Uses the protected constructor, so the base form's three fields are not added;
        // customInfo and amount come from here under the same keys.
        super(context);
        map.put("productId", productId);
        map.put("productName", productName);
        map.put("productDesc", productDesc);
        map.put("amount", amount);
        map.put("goodsNum", goodsNum);
        map.put("signType", signType);
        map.put("customInfo", customInfo);
        map.put("sign", sign);
    }
}
