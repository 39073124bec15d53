package com.branelin.sdk.purchase.func;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * One channel's payment, driven by the lifecycle of the activity that hosts it.
 */
public interface PaymentAction {

    void onActivityCreate(Activity activity, Bundle savedInstanceState);

    void onActivityResume(Activity activity);

    void onActivityPause(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onActivityDestroy(Activity activity);

    /**
     * Asks the server for this order's payment params, then starts the channel's payment.
     */
    void onPaymentParamsFetch();

    /**
     * The screen hosting a payment; the payment calls exit() when it is done with it.
     */
    interface PaymentUIAction {
        void exit();
    }
}
