/*
 * Runs one e-point payment on screen. start() parks the listener in a static field and launches
 * the activity with the order under the "payInfo" extra. onCreate moves the listener into the
 * instance and fetches payment params for the order. epointNotify then validates the returned
 * payment id. Each outcome finishes the activity before notifying the listener: success reports
 * status 104 and then 106, and either failure reports TYPE_OF_EPoint_FAILED with the error. An
 * instance recreated from saved state finishes without sending a request.
 */
package com.branelin.sdk.purchase.epoint;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valderia.core.utils.LogUtil;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.commond.task.CmdValidateEpointPayReceipt;
import com.branelin.sdk.purchase.BasePayActivity;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

import java.util.HashMap;

public class EpointPayActivity extends BasePayActivity {

    /**
     * Kept static because the listener cannot travel in the Intent; each start() overwrites it, so
     * only the most recent caller is notified. onCreate takes it for its own payment and clears it.
     */
    private static BasePayManager.OnPayResultInternalListener resultListener;
    /**
     * This payment's own listener, taken in onCreate, so a later start() that replaces the static
     * field cannot redirect this result.
     */
    private BasePayManager.OnPayResultInternalListener mResultListener;
    public static void start(Context context, BranelinPayInfo info, BasePayManager.OnPayResultInternalListener listener) {
        resultListener = listener;
        Intent intent = new Intent(context, EpointPayActivity.class);
        // The key must match the one read by getParcelableExtra in onCreate.
        intent.putExtra("payInfo", info);
        context.startActivity(intent);
    }

    /**
     * The order being paid, read from the Intent. It supplies the order id, payload, price,
     * currency and region for the params request, and the values in event log properties.
     */
    BranelinPayInfo mCurrentInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The request started by the first instance delivers the result.
            finish();
            return;
        }
        // The copy has to happen before the clear; in the reverse order this payment would get
        // null.
        mResultListener = resultListener;
        resultListener = null;
        Intent intent = getIntent();
        // With no Intent, no request starts and the listener is never called.
        if (intent != null) {
            mCurrentInfo = intent.getParcelableExtra("payInfo");
            onPaymentParamsFetch();
        }
    }


    /**
     * Step one of the flow. It sends the order fields to the params request. On success it logs an
     * event and passes the payment id to epointNotify. On failure it logs an error, finishes, and
     * reports code 112 with the error.
     */
    private void onPaymentParamsFetch() {
        new CmdPurchaseGetPaymentParams().getPaymentParams(this, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
            @Override
            public void onSucceed(BranelinSDKPaymentParams paymentParams) {
                LogUtil.d("EpointPayActivity——拉取支付参数成功，发起支付");
                BranelinSDKEvents.logSDKInfo("SDK_fetchPaymentParamsSuc", new HashMap<String, String>(){{
                    put("sdkOrderID", mCurrentInfo.getSdkOrderId());
                }}, new BranelinSDKModuleInfo("sdk", "purchase"));
                epointNotify(paymentParams.getPaymentId());

            }
            @Override
            public void onFail(BranelinSDKError error) {
                BranelinSDKEvents.logSDKError("SDK_fetchPaymentParamsError", new HashMap<String, String>(){{
                    put("sdkOrderID", mCurrentInfo.getSdkOrderId());
                }}, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                finish();
                mResultListener.onFail(BasePayManager.TYPE_OF_EPoint_FAILED, error);
            }
        }, mCurrentInfo.getSdkOrderId(), mCurrentInfo.getPayLoad(), mCurrentInfo.getPrice(), mCurrentInfo.getCurrency(), mCurrentInfo.getRegion());
    }

    /**
     * Step two of the flow. On success it reports VALIDATE_RECEIPT_SUC (104) and then
     * CONSUMING_PURCHASED (106), in that order, so a listener sees validation before consumption.
     */
    private void epointNotify(String paymentId) {
        new CmdValidateEpointPayReceipt().validate(paymentId, new BranelinSDKCallback<String>() {
            @Override
            public void success(String s) {
                finish();
                mResultListener.onSuccess(BasePayManager.TYPE_OF_VALIDATE_RECEIPT_SUC);
                mResultListener.onSuccess(BasePayManager.TYPE_OF_CONSUMING_PURCHASED);
            }

            @Override
            public void failure(BranelinSDKError error) {
                finish();
                BranelinSDKEvents.logSDKError("SDK_validateEPointPayReceiptFail", new HashMap<String, String>(){{
                    // This handler checks mCurrentInfo for null and logs an empty item id in that
                    // case; the params handlers above read it directly.
                    put("itemID", mCurrentInfo!=null ? mCurrentInfo.getItemId() : "");
                }}, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                LogUtil.e("验证失败：" + error.toString());
                mResultListener.onFail(BasePayManager.TYPE_OF_EPoint_FAILED, error);
            }
        });

    }
}
