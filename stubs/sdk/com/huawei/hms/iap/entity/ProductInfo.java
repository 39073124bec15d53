package com.huawei.hms.iap.entity;

/** Stand-in for HMS IAP's ProductInfo: one product the store knows. */
public class ProductInfo {
    private final String productId;

    public ProductInfo(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

}
