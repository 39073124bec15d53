/*
 * Hosts a user-started ONE store purchase. start() passes the result listener through a static
 * field, because the Intent carries only the pay info and the product type. onCreate hands these
 * to an OneStoreNativePayment that is not in init mode, with this activity as its UI. The payment
 * closes the activity through exit(), and onDestroy ends the store connection.
 */
package com.branelin.sdk.purchase.onestore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.branelin.sdk.purchase.BasePayActivity;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class OneStorePayActivity extends BasePayActivity implements PaymentAction.PaymentUIAction {

    private static final String IS_IN_APP = "isInApp";
    /**
     * Set in start() and read in onCreate(), so a second start() before onCreate replaces it;
     * exit() clears it.
     */
    private static BasePayManager.OnPayResultInternalListener resultListener;

    @Override
    public void exit() {
        resultListener =null;
        finish();
    }

    OneStoreNativePayment payment;


    public static void start(Context context, BranelinPayInfo payInfo, boolean isInApp, BasePayManager.OnPayResultInternalListener resultListener) {
        OneStorePayActivity.resultListener = resultListener;
        Intent intent = new Intent(context, OneStorePayActivity.class);
        intent.putExtra(IS_IN_APP, isInApp);
        intent.putExtra("payInfo", payInfo);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            BranelinPayInfo payInfo = intent.getParcelableExtra("payInfo");
            // A missing extra defaults to false, which selects subscriptions.
            boolean isInApp = intent.getBooleanExtra(IS_IN_APP, false);

            payment = new OneStoreNativePayment(payInfo,isInApp,this,resultListener,false);

            // Starts the sign-in chain at once; the shown onActivityCreate ignores the bundle.
            payment.onActivityCreate( this,null);
        } else {
            exit();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // payment stays null when the intent was missing.
        if(payment!=null) {
            payment.onActivityDestroy( this);
        }
        payment=null;
    }
}
