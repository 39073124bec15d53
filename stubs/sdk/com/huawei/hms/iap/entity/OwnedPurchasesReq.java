package com.huawei.hms.iap.entity;

/** Stand-in for HMS IAP's OwnedPurchasesReq: which kind of owned purchases to list (0 consumable, 1 non-consumable, 2 subscription). */
public class OwnedPurchasesReq {
    private int priceType;

    public int getPriceType() {
        return priceType;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }
}
