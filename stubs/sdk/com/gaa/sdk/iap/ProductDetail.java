package com.gaa.sdk.iap;

/** Stand-in for ONE store IAP's ProductDetail: one product the store knows. */
public class ProductDetail {
    private final String productId;

    public ProductDetail(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

}
