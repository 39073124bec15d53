/*
 * Hosts one OPPO purchase on a loading screen. start keeps the result listener in a static field
 * and launches the activity with the purchase info as a parcelable extra. onCreate builds an
 * OppoNativePayment around that info and listener, and each lifecycle callback is forwarded to it.
 * The payment ends the screen through exit, which clears the static listener and finishes.
 */
package com.branelin.sdk.purchase.oppo;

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

public class OppoPayActivity extends Activity implements PaymentAction.PaymentUIAction {
    private PaymentAction payment;
    /**
     * Static because the listener cannot travel inside the Intent; it is handed from start to
     * onCreate, so a second start before onCreate replaces it.
     */
    private static BasePayManager.OnPayResultInternalListener resultListener;

    public static void start(Context context, BranelinPayInfo branelinPayInfo, BasePayManager.OnPayResultInternalListener listener) {
        resultListener = listener;
        Intent myIntent = new Intent(context, OppoPayActivity.class);
        // NEW_TASK lets start launch from a context that is not an Activity, such as the
        // application context.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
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
            BranelinPayInfo branelinPayInfo = intent.getParcelableExtra("payInfo");
            payment = new OppoNativePayment(branelinPayInfo, this, resultListener);
            // Creating the payment here makes it available to every later lifecycle forward below.
            payment.onActivityCreate(OppoPayActivity.this, savedInstanceState);
            BranelinSDKEvents.logSDKInfo("OppoPayActivityCreated", new BranelinSDKModuleInfo("sdk", "purchase"));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        payment.onActivityResume(OppoPayActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        payment.onActivityPause(OppoPayActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        payment.onActivityDestroy(OppoPayActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        payment.onActivityResult(OppoPayActivity.this, requestCode, resultCode, data);
    }

    @Override
    public void exit() {
        // Only the static hand-over reference is cleared; the OppoNativePayment keeps the listener
        // it received in onCreate.
        resultListener=null;
        finish();
    }
}
