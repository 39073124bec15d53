package com.huawei.hms.iap.entity;

/** Stand-in for HMS IAP's ConsumeOwnedPurchaseReq: the purchase token to consume. */
public class ConsumeOwnedPurchaseReq {
    private String purchaseToken;

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }
}
