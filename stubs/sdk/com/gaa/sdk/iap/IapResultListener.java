package com.gaa.sdk.iap;

/** Stand-in for ONE store IAP's IapResultListener (callback). */
public interface IapResultListener {
    void onResponse(IapResult result);
}
