/*
 * Runs a test payment with no UI: start parks the result listener in a static field and passes the
 * pay info as a parcelable extra, and the first onCreate takes both, fetches payment params for
 * the order, then validates a mock receipt for the returned payment id. Every outcome finishes the
 * activity and reports once to the captured listener, with a type constant telling which step
 * failed or that validation succeeded.
 */
package com.branelin.sdk.purchase.mock_pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valderia.core.utils.LogUtil;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.commond.task.CmdValidateMockPayReceipt;
import com.branelin.sdk.purchase.BasePayActivity;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

import java.util.HashMap;

/**
 * for test of payment using mock
 */
public class MockPayActivity extends BasePayActivity {

    /**
     * Static, so each start call replaces it. onCreate takes it for its own payment and clears it.
     */
    private static BasePayManager.OnPayResultInternalListener resultListener;
    /**
     * Pay info read from the payInfo extra; its order id, payload, price, currency and region
     * drive the params request.
     */
    BranelinPayInfo mCurrentInfo;
    /**
     * Listener captured from the static field in onCreate, so a later start call cannot redirect
     * this payment's result.
     */
    private BasePayManager.OnPayResultInternalListener mResultListener;

    /**
     * @param context  context
     * @param extraMap extras for pay
     */
    public static void start(Context context, BranelinPayInfo extraMap,
                             BasePayManager.OnPayResultInternalListener resultInternalListener) {
        // Must be set before startActivity, because onCreate reads the static field only once the
        // activity is created.
        MockPayActivity.resultListener = resultInternalListener;
        Intent intent = new Intent(context, MockPayActivity.class);
        intent.putExtra("payInfo", extraMap);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The request started by the first instance delivers the result.
            finish();
            return;
        }
        // Copy then clear, so the listener is handed to only one instance.
        mResultListener = resultListener;
        resultListener = null;
        Intent intent = getIntent();
        if (intent != null) {
            mCurrentInfo = intent.getParcelableExtra("payInfo");
            // There is no UI. Fetching payment params starts as soon as the activity is first created.
            onPaymentParamsFetch();
        }
    }

    private void onPaymentParamsFetch() {
        // Two async steps: the params fetch, then receipt validation inside its success branch;
        // only a successful fetch leads to validation.
        new CmdPurchaseGetPaymentParams().getPaymentParams(this, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
            @Override
            public void onSucceed(BranelinSDKPaymentParams paymentParams) {
                LogUtil.d("MockPayActivity——拉取支付参数成功，发起支付");
                //【回调打点】拉去支付参数成功
                BranelinSDKEvents.logSDKInfo("SDK_fetchPaymentParamsSuc", new HashMap<String, String>() {
                    {
                        put("sdkOrderID", mCurrentInfo.getSdkOrderId());
                    }
                }, new BranelinSDKModuleInfo("sdk", "purchase"));
                // Validation uses only the payment id from the fetched params; the result type
                // constants let the listener tell a validation outcome from a params failure.
                new CmdValidateMockPayReceipt().validate(paymentParams.getPaymentId(), new BranelinSDKCallback<String>() {
                    @Override
                    public void success(String res) {
                        // In each branch the activity is finished before the listener is notified.
                        finish();
                        mResultListener.onSuccess(BasePayManager.TYPE_OF_VALIDATE_RECEIPT_SUC);
                    }

                    @Override
                    public void failure(final BranelinSDKError error) {
                        finish();
                        BranelinSDKEvents.logSDKError("SDK_validateEPointPayReceiptFail", new HashMap<String, String>() {
                            {
                                put("itemID", mCurrentInfo != null ? mCurrentInfo.getItemId() : "");
                            }
                        }, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                        LogUtil.e("验证失败：" + error.toString());
                        // Passes the validation error through unchanged with
                        // TYPE_OF_VALIDATE_RECEIPT_FAIL.
                        mResultListener.onFail(BasePayManager.TYPE_OF_VALIDATE_RECEIPT_FAIL, error);
                    }
                });
            }

            @Override
            public void onFail(BranelinSDKError error) {
                //【ErrorLog回调打点】支付参数获取失败
                BranelinSDKEvents.logSDKError("SDK_fetchPaymentParamsError", new HashMap<String, String>() {
                    {
                        put("sdkOrderID", mCurrentInfo.getSdkOrderId());
                    }
                }, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                finish();
                // A params failure never reaches validation and is reported as
                // TYPE_OF_GET_PAYMENT_PARAMS_FAIL.
                mResultListener.onFail(BasePayManager.TYPE_OF_GET_PAYMENT_PARAMS_FAIL, error);
            }
        }, mCurrentInfo.getSdkOrderId(), mCurrentInfo.getPayLoad(),
                mCurrentInfo.getPrice(), mCurrentInfo.getCurrency(), mCurrentInfo.getRegion());
    }
}
