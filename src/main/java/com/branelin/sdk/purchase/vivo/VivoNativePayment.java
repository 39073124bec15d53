/*
 * Runs a vivo purchase and retries receipts whose server check failed before. A failed check saves
 * "transNo paymentId" in preferences under VIVO_PAY_VALIDATE_KEY, and a successful check removes
 * it, so a later run picks it up again. In init mode only that pending receipt is checked. In
 * purchase mode the pending check is started, then the parameter fetch, vivo login and pay follow,
 * and the new receipt is validated. Results reach the listener as event codes, and exit on the UI
 * action closes the host.
 */
package com.branelin.sdk.purchase.vivo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.commond.task.CmdValidateVivoPayReceipt;
import com.branelin.sdk.config.SubSDKConfigManager;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.SDKPurchaseDelegate;
import com.branelin.sdk.purchase.func.BranelinPayInfo;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.HashMap;

public class VivoNativePayment implements PaymentAction {

    private PaymentAction.PaymentUIAction uiAction;
    private BasePayManager.OnPayResultInternalListener listener;
    private Activity activity;
    private BranelinPayInfo info;
    /**
     * True when created by the manager's init to re-check a stored receipt. It picks the branch in
     * onActivityCreate and decides whether a validation success calls exit.
     */
    private boolean isFromInit;

    public VivoNativePayment(BranelinPayInfo info, PaymentAction.PaymentUIAction uiAction, boolean isFromInit, BasePayManager.OnPayResultInternalListener listener) {
        this.info = info;
        this.uiAction = uiAction;
        this.isFromInit = isFromInit;
        this.listener = listener;
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;

        String validate_key = PreferencesUtil.getString(activity, VIVO_PAY_VALIDATE_KEY);
        if (isFromInit) {
            if (!StringUtil.isBlank(validate_key)) {//存在校验未完成的交易
                // The stored value is transNo and paymentId joined by one space, so "T123 P456"
                // splits into info[0]="T123" and info[1]="P456". This local array shadows the info
                // field.
                String[] info = validate_key.split(" ");
                LogUtil.d("初始化，校验先前的VIVO票据——order_number:" + info[0] + " paymentId:" + info[1]);
                validateVivoPayReceipt(info[0], info[1]);
            } else {
                // Init mode has nothing pending, so it closes at once.
                uiAction.exit();
            }
        } else {
            if (!StringUtil.isBlank(validate_key)) {//存在校验未完成的交易
                String[] info = validate_key.split(" ");
                LogUtil.d("支付中，校验先前的VIVO票据——order_number:" + info[0] + " paymentId:" + info[1]);
                validateVivoPayReceipt(info[0], info[1]);
            }
            // The fetch does not wait for the pending check, so both server requests can be in
            // flight together.
            onPaymentParamsFetch();
        }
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
        CmdPurchaseGetPaymentParams cmdPaymentParams = new CmdPurchaseGetPaymentParams("VIVO");
        cmdPaymentParams.getPaymentParams(activity, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
            @Override
            public void onSucceed(BranelinSDKPaymentParams params) {
                buyInventory((VivoPaymentParams) params);
            }

            @Override
            public void onFail(BranelinSDKError error) {
                if (listener != null) {
                    listener.onFail(BasePayManager.TYPE_OF_GET_PAYMENT_PARAMS_FAIL, error);
                }
                uiAction.exit();
            }
        }, info.getSdkOrderId(), info.getPayLoad(), info.getPrice(), info.getCurrency(), info.getRegion());
    }

    private void buyInventory(final VivoPaymentParams params) {//正式支付，获得paymentParams后

        VivoPayInfo.Builder builder = new VivoPayInfo.Builder();
        // Values come from several sources. Item name and price come from the request.
        // Description, signature and transaction number come from the server parameters. The app
        // id comes from sub-SDK config, and the uid is VivoPayManager's static openId, which
        // starts as an empty string.
        builder.setProductName(SDKPurchaseDelegate.getInstance().getItemDisplayName(info.getItemId()))
                .setProductDes(params.getProductDes())
                .setProductPrice(info.getPrice())
                .setVivoSignature(params.getAccessKey())
                .setAppId(SubSDKConfigManager.getInstance().getStringConfig("vivo_appid", activity))
                .setTransNo(params.getTransNo())
                .setUid(VivoPayManager.openId);

        Log.e("testA", params.toString() + "  " + VivoPayManager.openId + "  " + SubSDKConfigManager.getInstance().getStringConfig("vivo_appid", activity));

        VivoUnionSDK.login(activity);
        VivoUnionSDK.pay(activity, builder.build(), new VivoPayCallback() {

            @Override
            public void onVivoPayResult(String transNo, boolean isSuccess, String msg) {
                if (isSuccess) {//支付成功
                    // Only a paid result is validated, using the transNo returned by vivo and the
                    // paymentId from the server parameters.
                    validateVivoPayReceipt(transNo, params.getPaymentId());
                } else {
                    if (listener != null) {
                        listener.onFail(BasePayManager.TYPE_OF_PAY_LAUNCH_FAIL_OR_OVERTIME, null);
                    }
                }
                // Exit runs on both outcomes without waiting; in purchase mode the validation
                // callbacks report later through this object's listener.
                uiAction.exit();
            }
        });
    }

    private void validateVivoPayReceipt(final String transNo, final String paymentId) {

        LogUtil.d("开始验证" + transNo + "  " + paymentId);
        CmdValidateVivoPayReceipt cmd = new CmdValidateVivoPayReceipt();
        cmd.validateVivoPayReceipt(new CmdValidateVivoPayReceipt.ValidateVivoPayReceiptListener() {
            @Override
            public void onSuccess() {
                // Removing the key marks the stored receipt as settled, so the next init or
                // purchase does not check it again.
                PreferencesUtil.removeKey(activity, VIVO_PAY_VALIDATE_KEY);
                BranelinSDKEvents.logSDKInfo("SDK_validateVivoPayReceiptSuccess", new HashMap<String, Object>() {{
                    put("itemID", info != null ? info.getItemId() : "");
                }}, new BranelinSDKModuleInfo("sdk", "purchase"));
                LogUtil.d("回调onValidateVivoPayReceiptSuccess");

                if (listener != null) {
                    listener.onSuccess(BasePayManager.TYPE_OF_VALIDATE_RECEIPT_SUC);
                }
                if (isFromInit) {//仅针对初始化校验退出
                    uiAction.exit();
                }
            }

            @Override
            public void onFail(BranelinSDKError error) {
                BranelinSDKEvents.logSDKError("SDK_validateVivoPayReceiptFail", new HashMap<String, Object>() {{
                    put("itemID", info != null ? info.getItemId() : "");
                }}, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                LogUtil.e("验证失败：" + error.toString());

                if (listener != null) {
                    listener.onFail(BasePayManager.TYPE_OF_VALIDATE_RECEIPT_FAIL, error);
                }
                // Saves this receipt for a retry on the next init or purchase. One key holds one
                // pair, so a newer failure overwrites an older saved receipt.
                PreferencesUtil.putString(activity, VIVO_PAY_VALIDATE_KEY, transNo + " " + paymentId);
                uiAction.exit();
            }
        }, paymentId, transNo);
    }

    /**
     * Preferences key shared by the read in onActivityCreate, the remove on success and the save
     * on failure.
     */
    public static final String VIVO_PAY_VALIDATE_KEY = "vivo_pay_validate_key";
}
