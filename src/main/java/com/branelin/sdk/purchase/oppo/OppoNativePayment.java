/*
 * Runs one OPPO purchase for a hosting activity. Creation stores the activity and asks the server
 * for OPPO payment parameters. A successful fetch hands them to the OPPO game center's pay call,
 * and a paid result starts a server receipt check. Outcomes go to a result listener as event
 * codes, and the screen-closing branches call the UI action's exit. onActivityCreate must run
 * before any fetch, because both the parameter request and doPay use the stored activity.
 */
package com.branelin.sdk.purchase.oppo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.commond.task.CmdValidateOppoPayReceipt;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.SDKPurchaseDelegate;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class OppoNativePayment implements PaymentAction {

    private PaymentAction.PaymentUIAction uiAction;
    private BasePayManager.OnPayResultInternalListener listener;
    private Activity activity;
    /**
     * Purchase request: order id, payload, price, currency and region feed the parameter request,
     * and price and item id feed the OPPO PayInfo.
     */
    private BranelinPayInfo branelinPayInfo;

    OppoNativePayment(BranelinPayInfo branelinPayInfo, PaymentAction.PaymentUIAction uiAction, BasePayManager.OnPayResultInternalListener listener) {
        this.branelinPayInfo = branelinPayInfo;
        this.uiAction = uiAction;
        this.listener = listener;
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        // Stored before the fetch because the parameter request and the later doPay both need this
        // activity.
        this.activity = activity;
        onPaymentParamsFetch();
    }


    @Override
    public void onActivityResume(Activity activity) {

    }

    @Override
    public void onActivityPause(Activity activity) {

    }

    @Override
    public void onActivityDestroy(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onPaymentParamsFetch() {
        CmdPurchaseGetPaymentParams cmd = new CmdPurchaseGetPaymentParams("OPPO");
        cmd.getPaymentParams(activity, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
            @Override
            public void onSucceed(BranelinSDKPaymentParams params) {

                // The cast expects the "OPPO" command to have built an OppoPaymentParams; any
                // other subtype throws ClassCastException here.
                buyInventory((OppoPaymentParams) params);
            }

            @Override
            public void onFail(BranelinSDKError error) {

                if (listener != null) {
                    listener.onFail(BasePayManager.TYPE_OF_GET_PAYMENT_PARAMS_FAIL, error);
                }
                // Exiting on failure closes the loading screen, since nothing else is left in
                // progress.
                uiAction.exit();
            }
        }, branelinPayInfo.getSdkOrderId(), branelinPayInfo.getPayLoad(), branelinPayInfo.getPrice(), branelinPayInfo.getCurrency(),branelinPayInfo.getRegion());
    }

    private void buyInventory(final OppoPaymentParams params) {

        // The price string goes through Integer.valueOf, so it must be a whole-number string such
        // as "600"; a value such as "6.00" throws NumberFormatException before doPay runs.
        PayInfo payInfo = new PayInfo(params.getPaymentId(), null, Integer.valueOf(branelinPayInfo.getPrice()));
        Log.e("LManager",branelinPayInfo.getItemId());
        payInfo.setProductName(SDKPurchaseDelegate.getInstance().getItemDisplayName(branelinPayInfo.getItemId()));
        payInfo.setProductDesc("game item");
        // Comes from the server response and stays null when that response had no callbackUrl.
        payInfo.setCallbackUrl(params.getCallbackUrl());
        Log.e("LManager",params.toString());
        GameCenterSDK.getInstance().doPay(activity, payInfo, new ApiCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                Log.e("LManager", "oppo购买成功：" + resultMsg);
                // Validation is started but not awaited: the success report and exit below run at
                // once. The validation result arrives later through this object's own listener
                // reference, which the activity's exit does not clear.
                validateOppoPayReceipt(params.getPaymentId(), resultMsg);

                listener.onSuccess(BasePayManager.TYPE_OF_CONSUMING_PURCHASED);
                uiAction.exit();
            }

            @Override
            public void onFailure(String resultMsg, int resultCode) {
                Log.e("LManager", "OPPO购买失败：" + resultMsg + "  " + resultCode);
                if (listener != null) {
                    // No SDK error object is passed; the OPPO message and result code only go to
                    // the log.
                    listener.onFail(BasePayManager.TYPE_OF_PAY_LAUNCH_FAIL_OR_OVERTIME, null);
                }
                uiAction.exit();
            }
        });
    }

    /**
     * The server confirms the OPPO payment by payment id: 104 when it is paid, 103 when not.
     */
    private void validateOppoPayReceipt(String paymentId, String transactionId) {
        // Sends the OPPO paymentId and the pay callback's message, here called transactionId, to
        // the server. Results map to the receipt success and fail codes, and neither branch calls
        // exit.
        new CmdValidateOppoPayReceipt().validateOppoPayReceipt(new CmdValidateOppoPayReceipt.ValidateOppoPayReceiptListener() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onSuccess(BasePayManager.TYPE_OF_VALIDATE_RECEIPT_SUC);
                }
            }

            @Override
            public void onFail(BranelinSDKError error) {
                if (listener != null) {
                    listener.onFail(BasePayManager.TYPE_OF_VALIDATE_RECEIPT_FAIL, error);
                }
            }
        }, paymentId, transactionId);
    }
}
