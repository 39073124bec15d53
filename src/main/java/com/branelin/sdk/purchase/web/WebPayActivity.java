/*
 * Hosts a web payment. start() keeps the caller's listener in a static field and launches this
 * activity with the pay info. onCreate then hands both to a WebPayment, which drives the flow and
 * calls exit() when it is done. Activity results and the destroy callback are forwarded to that
 * WebPayment.
 */
package com.branelin.sdk.purchase.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.branelin.sdk.purchase.BasePayActivity;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class WebPayActivity extends BasePayActivity implements PaymentAction.PaymentUIAction {
    PaymentAction payment;
    /**
     * Static so that the listener set in start() can still be read in onCreate of the new
     * instance; each call to start() replaces it.
     */
    private static BasePayManager.OnPayResultInternalListener resultListener = null;

    public static void start(Context context, BranelinPayInfo payInfo, BasePayManager.OnPayResultInternalListener listener) {
        resultListener = listener;
        Intent intent = new Intent(context, WebPayActivity.class);
        intent.putExtra("payInfo", payInfo);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        if (intent != null) {
            BranelinPayInfo info = intent.getParcelableExtra("payInfo");
            payment = new WebPayment(info, this, resultListener);
            payment.onActivityCreate(this, savedInstanceState);
        }
    }

    @Override
    public void exit() {
        // Passing 0 for both animations closes the screen with no transition.
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (payment != null) {
            payment.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (payment != null) {
            payment.onActivityDestroy(this);
        }
    }

}
