/*
 * Hosts a GoogleNativePaymentV2 on its own screen. start passes the item and product type through
 * the Intent and the listener through a static field. onCreate builds the payment and starts it,
 * and exit, which the payment calls when done, tears everything down and closes the screen.
 */
package com.branelin.sdk.purchase.googlepay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.branelin.sdk.purchase.BasePayActivity;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class GooglePayActivity extends BasePayActivity implements PaymentAction.PaymentUIAction {
    private BranelinPayInfo mCurrentInfo;
    private static final String IS_IN_APP = "isInApp";
    private boolean mIsInApp;
    /**
     * Static because a listener cannot travel in an Intent. It is set by start before the activity
     * exists and cleared in exit.
     */
    private static BasePayManager.OnPayResultInternalListener resultListener;
    private GoogleNativePaymentV2 payment;

    public static void start(Context context, BranelinPayInfo payInfo, boolean isInApp, boolean isFromInit, BasePayManager.OnPayResultInternalListener listener) {
        resultListener = listener;
        Intent intent = new Intent(context, GooglePayActivity.class);
        intent.putExtra(IS_IN_APP, isInApp);
        intent.putExtra("payInfo", payInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (null != intent) {
            mCurrentInfo = intent.getParcelableExtra("payInfo");
            mIsInApp = intent.getBooleanExtra(IS_IN_APP, false);
            payment = new GoogleNativePaymentV2(mCurrentInfo, mIsInApp, this, false, resultListener);
            payment.onActivityCreate(this, null);
        }
    }

    @Override
    public void exit() {
        // Ending the payment first closes its billing connection. Clearing the static listener
        // keeps it from outliving this purchase.
        payment.onActivityDestroy(this);
        payment = null;
        resultListener = null;
        finish();
    }
}
