/*
 * Singleton entry point for these payments: it runs setup in place on the caller's activity and
 * hands purchases and subscription restores to HmsPayActivity, which builds its own
 * HmsNativePayment for each.
 */
package com.branelin.sdk.purchase.hms;

import android.app.Activity;
import android.content.Context;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class HmsPayManager extends BasePayManager {

    private HmsNativePayment nativePayment;

    private HmsPayManager() {
    }

    public static HmsPayManager getInstance() {
        return Instance.instance;
    }

    /**
     * Holder class: the instance is created when this class is first used, which getInstance
     * triggers.
     */
    public static class Instance {
        static HmsPayManager instance = new HmsPayManager();
    }

    @Override
    public void paymentInit(final Context context, OnPayResultInternalListener listener) {
        // Builds the payment directly on the caller, so context must be an Activity. It uses a
        // null payInfo with isInApp and isFromInit both true, and its exit hook tears down this
        // same payment rather than finishing a screen.
        nativePayment = new HmsNativePayment(null, true, new PaymentAction.PaymentUIAction() {
            @Override
            public void exit() {
                nativePayment.onActivityDestroy((Activity) context);
            }
        }, true, listener);
        nativePayment.onActivityCreate((Activity) context, null);
    }

    @Override
    public void startPay(Context context, BranelinPayInfo payInfo, boolean isInApp, OnPayResultInternalListener listener) {
        HmsPayActivity.start(context, payInfo, isInApp, false, listener);
    }

    @Override
    public void restoreSubscription(Context context, final OnPayResultInternalListener listener) {
        HmsPayActivity.start(context, new OnRestoreSubsResultListener() {
            @Override
            public void onSuccess() {
                // 104, the code the purchase delegate reports to the game as restored.
                listener.onSuccess(TYPE_OF_VALIDATE_RECEIPT_SUC);
            }

            @Override
            public void onFail(BranelinSDKError error) {
                // Zero is passed as the first argument for every restore failure.
                listener.onFail(0, error);
            }
        });
    }

}
