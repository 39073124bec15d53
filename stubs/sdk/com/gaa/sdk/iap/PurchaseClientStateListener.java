package com.gaa.sdk.iap;

/** Stand-in for ONE store IAP's PurchaseClientStateListener (callback). */
public interface PurchaseClientStateListener {
    void onSetupFinished(IapResult result);

    void onServiceDisconnected();
}
