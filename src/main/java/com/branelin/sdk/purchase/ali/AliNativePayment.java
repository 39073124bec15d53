/*
 * Runs an Alipay purchase with a server check of its receipt, and retries receipts whose check
 * failed earlier. In the purchase flow, onActivityCreate first replays any stored Alipay or WeChat
 * receipt. onPaymentParamsFetch then gets the order string and paymentId from the server,
 * buyInventory calls the Alipay SDK off the main thread, and mHandler reads the result and passes
 * the Alipay trade number to validateAliPayReceipt. In the init flow only the stored Alipay
 * receipt is checked. A failed check stores "tradeNo paymentId" under ALI_PAY_VALIDATE_KEY plus
 * the user id, a successful one removes it, and results go to the listener before uiAction.exit
 * closes the host.
 */
package com.branelin.sdk.purchase.ali;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.commond.task.CmdValidateAliPayReceipt;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.SDKPurchaseDelegate;
import com.branelin.sdk.purchase.func.BranelinPayInfo;
import com.branelin.sdk.purchase.wechat.WeChatPayActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AliNativePayment implements PaymentAction {

    private BranelinPayInfo info;
    private PaymentAction.PaymentUIAction uiAction;
    private BasePayManager.OnPayResultInternalListener listener;
    private Activity activity;

    /**
     * True when built by AliPayManager.paymentInit to recheck a stored receipt, false when
     * launched for a new purchase; it picks the branch in onActivityCreate and decides whether a
     * successful validation exits.
     */
    private boolean isFromInit;

    /**
     * Prefix of the preferences key; the user id is appended so each account keeps its own pending
     * receipt, stored as tradeNo and paymentId joined by one space.
     */
    public static final String ALI_PAY_VALIDATE_KEY = "ali_pay_validate_key_";
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Set from the fetched payment params and sent with the trade number once the SDK reports
     * success; it stays null until a fetch succeeds.
     */
    private String paymentId;
    private String uid;

    /**
     * Created without a Looper, so it handles messages on the thread that builds this object; this
     * moves the SDK result from the background pay thread back to that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SDK_PAY_FLAG) {
                @SuppressWarnings("unchecked") final Map<String, String> rawResult = (Map<String, String>) msg.obj;

                // A null map skips all reporting but still reaches the exit below.
                if (rawResult != null) {
                    LogUtil.d("ali pay result:" + rawResult);
                    String resultInfo = rawResult.get("result");
                    String resultStatus = rawResult.get("resultStatus");
                    BranelinSDKEvents.logSDKInfo("AliPayPurchaseFinished", new HashMap<String, String>() {{
                        put("sdkOrderID", info.getSdkOrderId());
                        put("payResult", rawResult.toString());
                    }}, new BranelinSDKModuleInfo("sdk", "purchase"));

                    // Status 9000 counts as paid: the trade_no inside the
                    // alipay_trade_app_pay_response object of the result string is validated with
                    // the fetched paymentId. A JSON parse error is only logged, so the listener
                    // then hears nothing.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        //支付成功
                        try {
                            JSONObject result = new JSONObject(resultInfo);
                            JSONObject payInfoResult = (JSONObject) result.get("alipay_trade_app_pay_response");

                            String orderID = payInfoResult.getString("trade_no");
                            LogUtil.d("支付宝订单号：" + orderID);
                            validateAliPayReceipt(orderID, paymentId);
                        } catch (JSONException e) {
                            LogUtil.e(e);
                        }
                        LogUtil.d("支付宝支付结束");
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        listener.onFail(BasePayManager.TYPE_OF_USER_CANCEL, BranelinSDKError.newBuilder(100001).setClientMessage("Operate Canceled").setErrorDomain("SDKErrorDomainSDKClient").build());
                    } else {
                        LogUtil.e("支付宝支付失败：" + resultStatus + "  " + resultStatus);
                        listener.onFail(BasePayManager.TYPE_OF_PAY_LAUNCH_FAIL_OR_OVERTIME, null);
                    }
                }
                // Runs for every SDK result, including success, without waiting for the validation
                // callbacks.
                uiAction.exit();
            }
        }
    };

    /**
     * info is null when built by AliPayManager for the init recheck.
     */
    AliNativePayment(BranelinPayInfo info, PaymentAction.PaymentUIAction uiAction, boolean isFromInit, BasePayManager.OnPayResultInternalListener listener) {
        this.info = info;
        this.uiAction = uiAction;
        this.isFromInit = isFromInit;
        this.listener = listener;
    }


    @Override
    public void onActivityCreate(final Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        BranelinSDKAccessToken currentAccessToken = BranelinSDKAccessToken.currentAccessToken();
        // Needs a current access token; its uid selects which stored receipts belong to this user.
        uid = currentAccessToken.getUid();

        String aliPayTradeNoAndID = PreferencesUtil.getString(activity, ALI_PAY_VALIDATE_KEY + uid);
        String weChatPayTradeNoAndID = PreferencesUtil.getString(activity, "we_chat_pay_validate_key_" + uid);
        if (isFromInit) {
            // The stored value splits on the space, e.g. "T100 P7" gives tradeNo T100 and
            // paymentId P7.
            if (!StringUtil.isBlank(aliPayTradeNoAndID)) {
                String[] strings = aliPayTradeNoAndID.split(" ");
                LogUtil.d("初始化，校验先前的支付宝票据——tradeNo:" + strings[0] + " paymentId:" + strings[1]);
                validateAliPayReceipt(strings[0], strings[1]);
            } else {
                LogUtil.d("AliNativePayment---无票据退出");
                uiAction.exit();
            }
        } else {
            if (!StringUtil.isBlank(aliPayTradeNoAndID)) {
                String[] strings = aliPayTradeNoAndID.split(" ");
                LogUtil.d("支付中，校验先前的支付宝票据——tradeNo:" + strings[0] + " paymentId:" + strings[1]);
                validateAliPayReceipt(strings[0], strings[1]);
            } else if (!StringUtil.isBlank(weChatPayTradeNoAndID)) {
                LogUtil.d("支付中，校验先前的微信票据—— paymentId:" + weChatPayTradeNoAndID);
                // The pending WeChat receipt is checked through WeChatPayActivity with no pay
                // info; only success type 104 resets the delegate's loop interval and starts this
                // Alipay purchase, and only failure type 103 closes this screen.
                WeChatPayActivity.start(activity, null, true, new BasePayManager.OnPayResultInternalListener() {
                    @Override
                    public void onSuccess(int type) {
                        if (type == 104) {
                            LogUtil.d("校验先前的微信票据，SDK成功调用服务器验证票据接口后将重置间隔时间为1s，且重新加长");
                            SDKPurchaseDelegate.getInstance().resetLoopIntervalTime();
                            onPaymentParamsFetch();
                        }
                    }

                    @Override
                    public void onFail(int type, BranelinSDKError error) {
                        if (type == 103) {
                            uiAction.exit();
                        }
                    }
                });
            }
            // Runs here unless the WeChat branch above was taken; that branch fetches once its check succeeds.
            if (!StringUtil.isBlank(aliPayTradeNoAndID) || StringUtil.isBlank(weChatPayTradeNoAndID)) {
                onPaymentParamsFetch();
            }
        }
    }


    @Override
    public void onPaymentParamsFetch() {
        // Asks the server for the Alipay order string and paymentId for the order described by
        // info; success launches Alipay, while failure reports TYPE_OF_GET_PAYMENT_PARAMS_FAIL and
        // closes the UI.
        new CmdPurchaseGetPaymentParams().getPaymentParams(activity, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
            @Override
            public void onSucceed(BranelinSDKPaymentParams paymentParams) {
                // paymentId must be stored before buyInventory, since the handler reads it when
                // the SDK returns.
                paymentId = paymentParams.getPaymentId();
                buyInventory(paymentParams.getOrderInfo());
                BranelinSDKEvents.logSDKInfo("SDK_fetchPaymentParamsSuc", new HashMap<String, String>() {{
                    put("sdkOrderID", info.getSdkOrderId());
                }}, new BranelinSDKModuleInfo("sdk", "purchase"));
            }

            @Override
            public void onFail(BranelinSDKError error) {
                listener.onFail(BasePayManager.TYPE_OF_GET_PAYMENT_PARAMS_FAIL, error);
                BranelinSDKEvents.logSDKError("SDK_fetchPaymentParamsError", new HashMap<String, String>() {{
                    put("sdkOrderID", info.getSdkOrderId());
                }}, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                uiAction.exit();
            }
        }, info.getSdkOrderId(), info.getPayLoad(), info.getPrice(), info.getCurrency(), info.getRegion());
    }


    /**
     * These lifecycle hooks are empty because the Alipay result comes back through mHandler, not
     * through activity callbacks.
     */
    @Override
    public void onActivityResume(Activity activity) {

    }

    @Override
    public void onActivityPause(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onActivityDestroy(Activity activity) {

    }

    /**
     * 验证支付宝票据
     *
     * @param tradeNo   支付宝订单号
     * @param paymentId 支付ID
     */
    private void validateAliPayReceipt(final String tradeNo, final String paymentId) {
        LogUtil.d("开始验证" + tradeNo + "  " + paymentId);
        // Success removes this user's stored receipt and reports TYPE_OF_VALIDATE_RECEIPT_SUC;
        // failure reports TYPE_OF_VALIDATE_RECEIPT_FAIL and stores "tradeNo paymentId" so the next
        // onActivityCreate retries it.
        new CmdValidateAliPayReceipt().validateAliPayReceipt(new CmdValidateAliPayReceipt.ValidateAliPayReceiptListener() {
            @Override
            public void onSuccess() {
                PreferencesUtil.removeKey(activity, ALI_PAY_VALIDATE_KEY + uid);
                BranelinSDKEvents.logSDKInfo("SDK_validateAliPayReceiptSuccess", new HashMap<String, String>() {{
                    // info is null in the init flow, hence the empty item id.
                    put("itemID", info != null ? info.getItemId() : "");
                }}, new BranelinSDKModuleInfo("sdk", "purchase"));
                LogUtil.d("回调onValidateAliPayReceiptSuccess");
                listener.onSuccess(BasePayManager.TYPE_OF_VALIDATE_RECEIPT_SUC);
                // Only the init flow exits here; in the purchase flow the handler has already
                // called exit.
                if (isFromInit) {
                    uiAction.exit();
                }
            }

            @Override
            public void onFail(final BranelinSDKError error) {
                BranelinSDKEvents.logSDKError("SDK_validateAliPayReceiptFail", new HashMap<String, String>() {{
                    put("itemID", info != null ? info.getItemId() : "");
                }}, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                LogUtil.e("验证失败：" + error.toString());
                listener.onFail(BasePayManager.TYPE_OF_VALIDATE_RECEIPT_FAIL, error);
                // Writing under the same key replaces any earlier pending receipt for this user,
                // so at most one is kept.
                PreferencesUtil.putString(activity, ALI_PAY_VALIDATE_KEY + uid, tradeNo + " " + paymentId);
                uiAction.exit();
            }
        }, tradeNo, paymentId, null);
    }

    /**
     * 调起支付宝
     *
     * @param orderInfo commerce server 返回的支付宝需要的订单字符串
     */
    private void buyInventory(final String orderInfo) {
        // payV2 blocks until the Alipay flow ends, so it runs on a background thread and its
        // result map is posted to mHandler under SDK_PAY_FLAG.
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("发起支付宝支付");
                PayTask payTask = new PayTask(activity);
                //获取支付获取到的是一个map
                Map<String, String> result = payTask.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        });
    }
}
