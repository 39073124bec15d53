/*
 * Entry point for web payment with one shared instance: startPay opens WebPayActivity with the
 * order and the listener, isOneTimeProduct is ignored, and paymentInit does nothing.
 */
package com.branelin.sdk.purchase.web;

import android.content.Context;

import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class WebPayManager extends BasePayManager {


    public static WebPayManager getInstance() {
        return Instance.instance;
    }

    @Override
    public void startPay(Context context, BranelinPayInfo payInfo, boolean isOneTimeProduct, OnPayResultInternalListener listener) {
        WebPayActivity.start(context, payInfo, listener);
    }

    @Override
    public void paymentInit(Context context, OnPayResultInternalListener listener) {

    }


    /**
     * Holder class; its static field is created the first time getInstance() reads it.
     */
    public static class Instance {
        static WebPayManager instance = new WebPayManager();
    }

    private WebPayManager() {

    }
}
