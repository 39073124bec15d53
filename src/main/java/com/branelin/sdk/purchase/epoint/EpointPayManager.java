/*
 * A single shared pay manager for the e-point channel. startPay only hands the order and listener
 * to EpointPayActivity and ignores the subscription flag. paymentInit does nothing.
 */
package com.branelin.sdk.purchase.epoint;

import android.content.Context;

import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class EpointPayManager extends BasePayManager {

    // 内部静态类 Instance
    static class Instance {
        private static EpointPayManager instance = new EpointPayManager();
    }

    private EpointPayManager(){}

    public static EpointPayManager getInstance() {
        return EpointPayManager.Instance.instance;
    }

    @Override
    public void paymentInit(Context context, OnPayResultInternalListener listener) {

    }

    @Override
    public void startPay(Context context, BranelinPayInfo payInfo, boolean isSubscript, OnPayResultInternalListener listener) {
        EpointPayActivity.start(context, payInfo, listener);
    }
}
