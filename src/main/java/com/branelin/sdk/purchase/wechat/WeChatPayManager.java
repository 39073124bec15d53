/*
 * Adapts WeChat payment to the shared BasePayManager contract through one lazily created instance.
 * paymentInit must run first: it builds the native payment object and starts its lifecycle on the
 * given context, which is cast to Activity. startPay then hands each purchase to WeChatPayActivity
 * along with the caller's result listener.
 */
package com.branelin.sdk.purchase.wechat;

import android.app.Activity;
import android.content.Context;

import com.IPublic;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class WeChatPayManager extends BasePayManager {
    private WeChatNativePayment nativePayment;
    public WeChatPayCallback weChatPayCallback;
    public static String APP_ID = "";

    private WeChatPayManager() {
    }

    public static WeChatPayManager getInstance() {
        return Instance.instance;
    }

    public static class Instance {
        static WeChatPayManager instance = new WeChatPayManager();
    }

    @Override
    public void paymentInit(final Context context, OnPayResultInternalListener resultListener) {
        // The exit action destroys this same native payment against the same Activity.
        // onActivityCreate runs right after construction, so the object is live before any exit
        // can fire.
        nativePayment = new WeChatNativePayment(
                null, new PaymentAction.PaymentUIAction() {
            @Override
            public void exit() {
                nativePayment.onActivityDestroy((Activity) context);
            }
        }, true, resultListener);
        nativePayment.onActivityCreate((Activity) context, null);
    }

    @Override
    public void startPay(Context context, BranelinPayInfo originPayInfo, boolean isSubscribe, OnPayResultInternalListener resultListener) {
        // isSubscribe is not forwarded; the activity is always started with false, whatever the
        // caller asked for.
        WeChatPayActivity.start(context, originPayInfo, false, resultListener);
    }

    public interface WeChatPayCallback extends IPublic {
        void onWeChatPayCancel();

        void onWeChatPaySuccess();

        void onWeChatPayFailure(String errorMsg);
    }
}
