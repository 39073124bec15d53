/*
 * Singleton for vivo payments. paymentInit re-checks any receipt left unvalidated by an earlier
 * run without opening a screen, by driving a VivoNativePayment in init mode on the caller's
 * context. startPay opens VivoPayActivity for a new purchase. openId is the vivo user id placed
 * into each pay request.
 */
package com.branelin.sdk.purchase.vivo;

import android.app.Activity;
import android.content.Context;

import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class VivoPayManager extends BasePayManager {
    public static String openId = "";

    @Override
    public void paymentInit(final Context context, OnPayResultInternalListener listener) {//检验遗留的vivo交易
        // Null purchase info works in init mode, which only checks the stored receipt, and its
        // event logging tests info for null. The context must be an Activity, because it is cast
        // both here and in exit.
        nativePayment = new VivoNativePayment(null, new PaymentAction.PaymentUIAction() {
            @Override
            public void exit() {
                nativePayment.onActivityDestroy((Activity) context);
            }
        }, true, listener);
        nativePayment.onActivityCreate((Activity) context, null);
    }

    @Override
    public void startPay(Context context, BranelinPayInfo branelinPayInfo, boolean serverValidate, OnPayResultInternalListener resultListener) {
        VivoPayActivity.start(context, branelinPayInfo, false, resultListener);
    }

    private VivoPayManager() {

    }

    public static class Instance {
        static VivoPayManager instance = new VivoPayManager();
    }

    /**
     * Keeps the init-mode payment referenced while its asynchronous receipt check runs.
     */
    private VivoNativePayment nativePayment;

    public static VivoPayManager getInstance() {
        return Instance.instance;
    }
}
