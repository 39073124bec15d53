/*
 * Hosts WeChatNativePayment. start() keeps the listener in a static field and passes the pay info
 * and the isFromInit flag as extras. onCreate builds the payment with this activity as its exit
 * target. Resume, pause, activity results and destroy are forwarded to the payment, and the
 * pause/resume pair is what lets it close the screen once the WeChat app returns.
 */
package com.branelin.sdk.purchase.wechat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.branelin.sdk.purchase.BasePayActivity;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class WeChatPayActivity extends BasePayActivity implements PaymentAction.PaymentUIAction {
    /**
     * Static so that the new instance can read it in onCreate; each call to start() replaces it.
     */
    private static BasePayManager.OnPayResultInternalListener resultListener = null;
    private PaymentAction payment;
    private static final String IS_FROM_INIT_KEY = "isFromInit";

    public static void start(Context context, BranelinPayInfo payInfo, boolean isFromInit, BasePayManager.OnPayResultInternalListener listener) {
        resultListener = listener;
        Intent intent = new Intent(context, WeChatPayActivity.class);
        intent.putExtra(IS_FROM_INIT_KEY, isFromInit);
        intent.putExtra("payInfo", payInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        if (intent != null) {
            // A missing extra defaults to false, which means a normal payment rather than an init
            // retry.
            boolean isFromInit = intent.getBooleanExtra(IS_FROM_INIT_KEY, false);
            BranelinPayInfo info = intent.getParcelableExtra("payInfo");
            payment = new WeChatNativePayment(info, this, isFromInit, resultListener);
            payment.onActivityCreate(this, savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        payment.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        payment.onActivityPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        payment.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        payment.onActivityDestroy(this);
    }

    @Override
    public void exit() {
        // Finishes with the default transition animation, unlike the web host.
        this.finish();
    }
}
