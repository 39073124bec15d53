package com.gaa.sdk.iap;

/** Stand-in for ONE store IAP's ConsumeListener (callback). */
public interface ConsumeListener {
    void onConsumeResponse(IapResult result, PurchaseData purchase);
}
