package com.gaa.sdk.iap;

import java.util.List;

/** Stand-in for ONE store IAP's QueryPurchasesListener (callback). */
public interface QueryPurchasesListener {
    void onPurchasesResponse(IapResult result, List<PurchaseData> purchases);
}
