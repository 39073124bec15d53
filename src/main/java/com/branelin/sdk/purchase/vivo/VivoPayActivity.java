/*
 * Hosts a vivo purchase or a pending-receipt check on a loading screen. start keeps the listener
 * in a static field and launches with the purchase info and an init flag. onCreate reads both
 * extras and builds a VivoNativePayment, and the lifecycle callbacks forward to it. exit clears
 * the static listener and finishes the screen.
 */
package com.branelin.sdk.purchase.vivo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.sdk.R;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class VivoPayActivity extends Activity implements PaymentAction.PaymentUIAction {
    private PaymentAction payment;
    private static BasePayManager.OnPayResultInternalListener resultListener;
    /**
     * Extra key for the init flag; a missing extra reads as false, which selects the purchase
     * flow.
     */
    private static final String IS_FROM_INIT_KEY = "isFromInit";

    public static void start(Context context, BranelinPayInfo branelinPayInfo, boolean isFromInit, BasePayManager.OnPayResultInternalListener listener) {
        resultListener = listener;
        Intent myIntent = new Intent(context, VivoPayActivity.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myIntent.putExtra(IS_FROM_INIT_KEY, isFromInit);
        myIntent.putExtra("payInfo", branelinPayInfo);
        context.startActivity(myIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.branelin_activity_loading_view);

        Intent intent = getIntent();
        if (intent != null) {
            boolean isFromInit = intent.getBooleanExtra(IS_FROM_INIT_KEY, false);
            BranelinPayInfo branelinPayInfo = intent.getParcelableExtra("payInfo");
            // The listener is read from the static field at this point, so it must have been set
            // by start before the activity is created.
            payment = new VivoNativePayment(branelinPayInfo, this, isFromInit, resultListener);
            payment.onActivityCreate(VivoPayActivity.this, savedInstanceState);
            BranelinSDKEvents.logSDKInfo("OppoPayActivityCreated", new BranelinSDKModuleInfo("sdk", "purchase"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        payment.onActivityResume(VivoPayActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        payment.onActivityPause(VivoPayActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        payment.onActivityDestroy(VivoPayActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        payment.onActivityResult(VivoPayActivity.this, requestCode, resultCode, data);
    }

    @Override
    public void exit() {
        // Only the static reference is cleared; the VivoNativePayment keeps the listener from
        // onCreate, so late validation results still reach it.
        resultListener = null;
        finish();
    }
}
