/*
 * Singleton entry point for OPPO payments: paymentInit does nothing, and startPay opens
 * OppoPayActivity, which runs the whole purchase.
 */
package com.branelin.sdk.purchase.oppo;

import android.content.Context;

import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class OppoPayManager extends BasePayManager {

    @Override
    public void paymentInit(Context context, OnPayResultInternalListener listener) {
    }

    @Override
    public void startPay(Context context, BranelinPayInfo branelinPayInfo, boolean serverValidate, OnPayResultInternalListener resultListener) {
        OppoPayActivity.start(context, branelinPayInfo, resultListener);
    }

    private OppoPayManager() {

    }

    /**
     * Holder class: the instance is built when Instance is first loaded, and the JVM makes that
     * class initialisation thread-safe without explicit locking.
     */
    public static class Instance {
        static OppoPayManager instance = new OppoPayManager();
    }

    public static OppoPayManager getInstance() {
        return Instance.instance;
    }
}
