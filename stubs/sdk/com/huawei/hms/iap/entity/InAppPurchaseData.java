package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for HMS IAP's InAppPurchaseData: a purchase record parsed from its JSON. */
public class InAppPurchaseData {
    private final JSONObject json;

    public InAppPurchaseData(String purchaseData) throws JSONException {
        json = new JSONObject(purchaseData);
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getProductName() {
        return json.optString("productName");
    }

    /** 0 purchased, 1 cancelled, 2 refunded; -1 when not given. */
    public int getPurchaseState() {
        return json.optInt("purchaseState", -1);
    }

    /** 0 for a sandbox purchase; not given (Integer.MIN_VALUE) for a real one. */
    public int getPurchaseType() {
        return json.optInt("purchaseType", Integer.MIN_VALUE);
    }
}
