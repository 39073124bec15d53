/*
 * Hosts a new Alipay purchase or a receipt recheck as an activity. start passes the pay info and
 * isFromInit through the intent and keeps the result listener in a static field. onCreate builds
 * an AliNativePayment from these and forwards each lifecycle callback to it, and exit clears the
 * listener and finishes.
 */
package com.branelin.sdk.purchase.ali;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alipay.sdk.app.EnvUtils;
import com.valderia.core.utils.LogUtil;
import com.branelin.sdk.purchase.BasePayActivity;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class AliPayActivity extends BasePayActivity implements PaymentAction.PaymentUIAction {

    private static final String IS_FROM_INIT_KEY = "isFromInit";
    private PaymentAction payment;
    /**
     * Static because a listener cannot travel in an intent; start must run before onCreate, and a
     * second start before exit replaces the first listener.
     */
    private static BasePayManager.OnPayResultInternalListener resultListener;

    public static void start(Context context, BranelinPayInfo info, boolean isFromInit, BasePayManager.OnPayResultInternalListener listener) {
        resultListener = listener;
        Intent intent = new Intent(context, AliPayActivity.class);
        intent.putExtra(IS_FROM_INIT_KEY, isFromInit);
        intent.putExtra("payInfo", info);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d("AliPay---Env = " + EnvUtils.geEnv());
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            boolean isFromInit = intent.getBooleanExtra(IS_FROM_INIT_KEY, false);
            BranelinPayInfo info = intent.getParcelableExtra("payInfo");
            // This activity is passed as the UI action, so the payment's exit call finishes it.
            payment = new AliNativePayment(info, this, isFromInit, resultListener);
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
        // Clearing the static field drops the reference to the caller's listener once the flow is
        // done.
        resultListener = null;
        finish();
    }
}
