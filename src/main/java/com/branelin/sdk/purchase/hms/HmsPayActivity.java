/*
 * Runs a native payment flow in its own activity. A static start method stores the caller's
 * listener, puts the options in Intent extras and launches the screen. onCreate reads those extras
 * back and builds an HmsNativePayment for either a purchase or a subscription restore, passing it
 * the stored listener and this activity as its UI hook. Resume, pause, destroy and activity
 * results are then forwarded to that payment object, and exit() clears the purchase listener and
 * finishes. start must run before onCreate, because the listeners live only in static fields.
 */
package com.branelin.sdk.purchase.hms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.sdk.purchase.BasePayActivity;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class HmsPayActivity extends BasePayActivity implements PaymentAction.PaymentUIAction {
    private static final String IS_FROM_INIT_KEY = "isFromInit";
    private static final String RETURN_SUBS_KEY = "returnSubs";
    private static final String IS_IN_APP = "isInApp";

    private PaymentAction payment;
    /**
     * Listeners sit in static fields because an Intent cannot carry them; onCreate reads whichever
     * one the matching start overload set, so a second start before the first screen is created
     * replaces the earlier listener.
     */
    private static BasePayManager.OnPayResultInternalListener resultListener;
    private static BasePayManager.OnRestoreSubsResultListener subsListener;

    public static void start(Context context, BranelinPayInfo payInfo, boolean isInApp, boolean isFromInit, BasePayManager.OnPayResultInternalListener listener) {
        HmsPayActivity.resultListener = listener;
        Intent intent = new Intent(context, HmsPayActivity.class);
        intent.putExtra(IS_FROM_INIT_KEY, isFromInit);
        intent.putExtra(IS_IN_APP, isInApp);
        intent.putExtra("payInfo", payInfo);
        context.startActivity(intent);
    }

    public static void start(Context context, BasePayManager.OnRestoreSubsResultListener listener) {
        HmsPayActivity.subsListener = listener;
        Intent intent = new Intent(context, HmsPayActivity.class);
        // Only this flag is set, so onCreate sees isRestoreSub true and takes the restore branch;
        // the absent payInfo extra reads as null and is not used on that path.
        intent.putExtra(RETURN_SUBS_KEY, true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            BranelinPayInfo payInfo = intent.getParcelableExtra("payInfo");
            boolean isFromInit = intent.getBooleanExtra(IS_FROM_INIT_KEY, false);
            boolean isInApp = intent.getBooleanExtra(IS_IN_APP, false);
            boolean isRestoreSub = intent.getBooleanExtra(RETURN_SUBS_KEY, false);
            if (!isRestoreSub) {
                payment = new HmsNativePayment(payInfo, isInApp, this, isFromInit, resultListener);
            } else {
                payment = new HmsNativePayment(this, subsListener);
            }
            payment.onActivityCreate(this, savedInstanceState);
            BranelinSDKEvents.logSDKInfo("HmsActivityCreated", new BranelinSDKModuleInfo("sdk", "purchase"));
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

    /**
     * Left empty so the back key does not finish the activity; the screen is closed through exit()
     * instead.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void exit() {
        resultListener = null;
        finish();
    }

}
