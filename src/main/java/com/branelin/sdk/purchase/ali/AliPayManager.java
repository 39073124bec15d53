/*
 * Exposes Alipay to the shared pay manager: paymentInit rechecks a stored receipt without any
 * screen, and startPay opens AliPayActivity for a new purchase. The nested holder class creates
 * the single instance.
 */
package com.branelin.sdk.purchase.ali;

import android.app.Activity;
import android.content.Context;

import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class AliPayManager extends BasePayManager {

    private AliNativePayment nativePayment;

    private AliPayManager() {
    }

    @Override
    public void paymentInit(final Context context, OnPayResultInternalListener listener) {
        // context must be an Activity. Exit here only calls onActivityDestroy, which is empty, so
        // nothing is closed.
        nativePayment = new AliNativePayment(null, new PaymentAction.PaymentUIAction() {
            @Override
            public void exit() {
                nativePayment.onActivityDestroy((Activity) context);
            }
        }, true, listener);
        nativePayment.onActivityCreate((Activity) context, null);
    }

    @Override
    public void startPay(Context context, BranelinPayInfo payInfo, boolean isInApp, OnPayResultInternalListener onPayResultListener) {
        // isInApp is not used; every purchase runs with isFromInit false.
        AliPayActivity.start(context, payInfo, false, onPayResultListener);
    }

    public static AliPayManager getInstance() {
        return Instance.instance;
    }

    public static class Instance {
        static AliPayManager instance = new AliPayManager();
    }
}
