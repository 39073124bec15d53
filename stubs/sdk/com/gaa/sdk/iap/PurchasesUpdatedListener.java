package com.gaa.sdk.iap;

import java.util.List;

/** Stand-in for ONE store IAP's PurchasesUpdatedListener (callback). */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(IapResult result, List<PurchaseData> purchases);
}
