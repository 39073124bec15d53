/*
 * Singleton entry point for ONE store payments. paymentInit runs a background sweep of pending
 * in-app purchases, and when that run exits it starts a second sweep for subscriptions. Both
 * sweeps use init mode, so neither starts a purchase. startPay instead opens OneStorePayActivity
 * for a user purchase. The context passed in must be an Activity, since it is cast for the payment
 * lifecycle calls.
 */
package com.branelin.sdk.purchase.onestore;

import android.app.Activity;
import android.content.Context;

import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class OneStorePayManager extends BasePayManager {

    /**
     * Holder class: the instance is created on the first getInstance call.
     */
    private static class Instance {
        private static OneStorePayManager instance = new OneStorePayManager();
    }

    private OneStorePayManager() {

    }

    public static OneStorePayManager getInstance() {
        return OneStorePayManager.Instance.instance;
    }


    OneStoreNativePayment paymentInApp;
    OneStoreNativePayment paymentSubs;

    @Override
    public void paymentInit(final Context context, final BasePayManager.OnPayResultInternalListener resultListener) {
        // exit() ends the in-app connection and then calls restoreSubscription, so subscriptions
        // are checked only after the in-app sweep finishes.
        paymentInApp=new OneStoreNativePayment(null, true,  new PaymentAction.PaymentUIAction() {
            @Override
            public void exit() {
                paymentInApp.onActivityDestroy((Activity) context);
                restoreSubscription(context, resultListener);
            }
        },resultListener,true);

        paymentInApp.onActivityCreate((Activity) context, null);
    }

    @Override
    public void startPay(Context context, BranelinPayInfo payInfo,boolean isInApp, BasePayManager.OnPayResultInternalListener resultListener) {
        OneStorePayActivity.start(context, payInfo,isInApp, resultListener);
    }


    @Override
    public void restoreSubscription(final Context context, final BasePayManager.OnPayResultInternalListener resultListener) {
        // exit() only ends the subscription connection; nothing is chained after it.
        paymentSubs=new OneStoreNativePayment(null, false,  new PaymentAction.PaymentUIAction() {
            @Override
            public void exit() {
                paymentSubs.onActivityDestroy((Activity) context);
            }
        },resultListener,true);

        paymentSubs.onActivityCreate((Activity) context, null);
    }
}
