package com.vivo.unionsdk.open;

/** Stand-in for the vivo union SDK's VivoPayCallback: the outcome of a payment. */
public interface VivoPayCallback {
    void onVivoPayResult(String transNo, boolean isSucc, String errMsg);
}
