package com.gaa.sdk.iap;

/** Stand-in for ONE store IAP's PurchaseData: one purchase (state 0 = purchased). */
public class PurchaseData {
    private final String packageName;
    private final String productId;
    private final String productType;
    private final String purchaseToken;
    private final String developerPayload;
    volatile boolean acknowledged;

    public PurchaseData(String packageName, String productId, String productType, String purchaseToken,
            String developerPayload) {
        this.packageName = packageName;
        this.productId = productId;
        this.productType = productType;
        this.purchaseToken = purchaseToken;
        this.developerPayload = developerPayload;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /** Only paid purchases are ever made here, so the state is always 0 (purchased). */
    public int getPurchaseState() {
        return 0;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
