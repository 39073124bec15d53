package com.gaa.sdk.iap;

/** Stand-in for ONE store IAP's AcknowledgeListener (callback). */
public interface AcknowledgeListener {
    void onAcknowledgeResponse(IapResult result, PurchaseData purchase);
}
