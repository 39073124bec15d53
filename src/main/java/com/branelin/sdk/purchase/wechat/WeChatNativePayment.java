/*
 * Runs one WeChat payment, or a retry of an earlier receipt check, inside WeChatPayActivity.
 * onActivityCreate first retries any receipt stored in preferences for the current user. Unless it
 * was started from init, it then fetches payment parameters, and the result either shows a QR code
 * screen over EventBus or launches the WeChat app with a PayReq. WeChat's answer comes back
 * through WeChatPayManager, where this object registers itself as the callback. Each outcome ends
 * with a receipt check or a listener call, then uiAction.exit(), and a failed check stores the
 * receipt so a later run retries it.
 */
package com.branelin.sdk.purchase.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;
import com.valderia.core.event_bus.SDKEventBusMsgInfo;
import com.valderia.core.listener.SDKUIDismissListener;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.valderia.core.utils.ui.ToastUtil;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.R;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.commond.task.CmdValidateWeChatReceipt;
import com.branelin.sdk.event_bus.SubSDKEventBusMsgType;
import com.branelin.sdk.event_bus.WechatBarCodePayInfo;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.ali.AliPayActivity;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.SDKPurchaseDelegate;
import com.branelin.sdk.purchase.func.BranelinPayInfo;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

public class WeChatNativePayment implements PaymentAction, WeChatPayManager.WeChatPayCallback {
    /**
     * Preferences key prefix; the current user's uid is appended, so each user keeps at most one
     * pending WeChat receipt.
     */
    public static final String WE_CHAT_PAY_VALIDATE_KEY = "we_chat_pay_validate_key_";
    private BranelinPayInfo info;
    private PaymentUIAction uiAction;
    private BasePayManager.OnPayResultInternalListener listener;
    /**
     * True when started to retry stored receipts at init; in that case no new payment is made, and
     * a successful check closes the host.
     */
    private boolean isFromInit;
    private Activity activity;
    /**
     * Set on pause and checked on resume, so returning to this screen after it was covered (for
     * example by the WeChat app) closes it.
     */
    private boolean isMin = false;
    private String uid;
    /**
     * paymentId and transactionId are filled from the fetched payment parameters and reused by
     * onWeChatPaySuccess for the receipt check.
     */
    private String paymentId;
    private String transactionId;

    WeChatNativePayment(BranelinPayInfo info, PaymentUIAction uiAction, boolean isFromInit, BasePayManager.OnPayResultInternalListener listener) {
        this.info = info;
        this.uiAction = uiAction;
        this.isFromInit = isFromInit;
        this.listener = listener;
    }


    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        // Registered on the shared manager before anything else so that WeChat results reach this
        // instance; a later payment replaces it.
        WeChatPayManager.getInstance().weChatPayCallback = this;
        this.activity = activity;
        // The uid decides which stored receipts are read below and where failed checks are written
        // later.
        uid = BranelinSDKAccessToken.currentAccessToken().getUid();
        String weChatValidateValue = PreferencesUtil.getString(activity,WE_CHAT_PAY_VALIDATE_KEY + uid);
        String aliPayValidateValue = PreferencesUtil.getString(activity,"ali_pay_validate_key_"+  uid);
        if (isFromInit) {
            if (!StringUtil.isBlank(weChatValidateValue)) {
                // The stored value has the form "paymentId transactionId"; for example, "P1 T9"
                // splits into paymentId "P1" and transactionId "T9".
                String[] split = weChatValidateValue.split(" ");
                LogUtil.d("初始化，校验先前的微信票据—— paymentId:" + weChatValidateValue);
                validateAliPayReceipt(split[0], split[1]);
            }else{
                LogUtil.d("WeChatNativePayment---无票据退出");
                // There is nothing to retry at init, so the host closes without calling the
                // listener.
                uiAction.exit();
            }

        }else{
            // During a payment, a pending WeChat receipt is checked first. A stored AliPay receipt
            // is handed to AliPayActivity only when no WeChat receipt exists, and the new payment
            // is fetched in either case.
            if (!StringUtil.isBlank(weChatValidateValue)) {
                String[] split = weChatValidateValue.split(" ");
                LogUtil.d("支付中，校验先前的微信票据—— paymentId:" + weChatValidateValue);
                validateAliPayReceipt(split[0], split[1]);
            }else if(!StringUtil.isBlank(aliPayValidateValue)){
                String[] split = aliPayValidateValue.split(" ");
                LogUtil.d("支付中，校验先前的支付宝票据——"+"tradeNo:"+split[0] + " paymentId:" +split[1]);
                // AliPayActivity gets no pay info and true as its flag; of its results, only code
                // 104 (reset the delegate's loop interval) and code 103 (close this host) are
                // acted on.
                AliPayActivity.start(activity, null, true, new BasePayManager.OnPayResultInternalListener() {
                    @Override
                    public void onSuccess(int code) {
                        if (code == 104){
                            LogUtil.d("校验先前的支付宝票据，SDK成功调用服务器验证票据接口后将重置间隔时间为1s，且重新加长");
                            SDKPurchaseDelegate.getInstance().resetLoopIntervalTime();
                        }
                    }

                    @Override
                    public void onFail(int code, BranelinSDKError sdkError) {
                        if (code == 103){
                            uiAction.exit();
                        }
                    }
                });
            }
            onPaymentParamsFetch();
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onActivityResume(Activity activity) {
        // onResume also runs right after onCreate, while isMin is still false, so the first resume
        // does not close the screen.
        if (isMin) {
            isMin = false;
            uiAction.exit();
        }
    }

    @Override
    public void onActivityPause(Activity activity) {
        isMin = true;
    }

    @Override
    public void onActivityDestroy(Activity activity) {

    }

    @Override
    public void onPaymentParamsFetch() {
        // The request carries the order ID, payload, price, currency and region from the pay info.
        new CmdPurchaseGetPaymentParams()
                .getPaymentParams(activity, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
                    @Override
                    public void onSucceed(BranelinSDKPaymentParams params) {
                        LogUtil.d("微信——拉取支付参数成功，发起支付");
                        // Both IDs are kept in fields because the WeChat callback and the QR code
                        // screen check the receipt with them later.
                        paymentId = params.getPaymentId();
                        transactionId = params.getPrepay_id();
                        String code_url = params.getCode_url();
                        BranelinSDKEvents.logSDKInfo("SDK_fetchPaymentParamsSuc", new HashMap() {
                            {
                                put("sdkOrderID", info.getSdkOrderId());
                            }
                        },new BranelinSDKModuleInfo("sdk","purchase"));
                        // A non-empty code URL selects the QR code flow; otherwise the parameters
                        // are used to launch the WeChat app directly.
                        if (!TextUtils.isEmpty(code_url)) {
                            SDKPurchaseDelegate delegate = SDKPurchaseDelegate.getInstance();
                            // The item name, price and ID for the QR screen come from the
                            // delegate's cached item map; when the item is not cached, the flow
                            // stops here.
                            BranelinSDKPaymentItemDetails details = delegate.getCachedPaymentItemMap().get(info.getItemId());
                            if (details == null){
                                return;
                            }
                            WechatBarCodePayInfo info;
                            // The dismiss message decides the next step. "success" reports success
                            // and exits; "failed" and "back" check the receipt by paymentId alone;
                            // any other message does nothing.
                            EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.SHOW_WECHAT_BARCODE_PAY_UI, info = new WechatBarCodePayInfo(activity,details.getDisplayName(), code_url,details.getFormattedPrice(), paymentId,details.getItemID(),params.getCode_expire(),"WECHAT_PAY",new SDKUIDismissListener() {
                                @Override
                                public void onDismiss(String msg) {
                                    if ("success".equals(msg)){
                                        if (listener != null){
                                            listener.onSuccess(BasePayManager.TYPE_OF_VALIDATE_RECEIPT_SUC);
                                        }
                                        uiAction.exit();
                                    }else if("failed".equals(msg)){
                                        // transactionId is passed as null here, so a failed check
                                        // stores the text "P1 null" for a paymentId of "P1".
                                        validateAliPayReceipt(paymentId,null);
                                    }else if("back".equals(msg)){
                                        validateAliPayReceipt(paymentId,null);
                                    }
                                }
                            })));
                        } else {
                            buyInventory(params);
                        }
                    }

                    @Override
                    public void onFail(BranelinSDKError sdkError) {
                        // Every listener call in this class is null-checked, because the host
                        // passes its static listener, which starts out as null.
                        if (listener != null) {
                            listener.onFail(BasePayManager.TYPE_OF_GET_PAYMENT_PARAMS_FAIL, sdkError);
                        }
                        BranelinSDKEvents.logSDKError("SDK_fetchPaymentParamsError", new HashMap() {
                            {
                                put("sdkOrderID", info.getSdkOrderId());
                            }
                        },sdkError,new BranelinSDKModuleInfo("sdk","purchase"));
                        uiAction.exit();
                    }
                }, info.getSdkOrderId(), info.getPayLoad(), info.getPrice(), info.getCurrency(), info.getRegion());
    }

    /**
     * 校验微信支付票据，失败时保存票据以便之后重新校验
     */
    private void validateAliPayReceipt(final String paymentId, final String transactionId) {
        LogUtil.d("开始验证" + paymentId + "  " + transactionId);
        new CmdValidateWeChatReceipt()
                .validateWeChatPayReceipt(new CmdValidateWeChatReceipt.ValidateWeChatPayReceiptListener() {
                    @Override
                    public void onSuccess() {
                        // Success clears the stored receipt no matter which path triggered the
                        // check.
                        PreferencesUtil.removeKey(activity,WE_CHAT_PAY_VALIDATE_KEY + uid);
                        BranelinSDKEvents.logSDKInfo("SDK_validateWeChatPayReceiptSuccess", new HashMap() {
                            {
                                put("itemID", info != null ? info.getItemId() : "");
                            }
                        },new BranelinSDKModuleInfo("sdk","purchase"));
                        LogUtil.d("回调onValidateWeChatPayReceiptSuccess");
                        if (listener != null) {
                            listener.onSuccess(BasePayManager.TYPE_OF_VALIDATE_RECEIPT_SUC);
                        }
                        // During a payment the host is not closed here; onWeChatPaySuccess already
                        // exits right after it starts the check.
                        if (isFromInit) {
                            uiAction.exit();
                        }
                    }

                    @Override
                    public void onFail(final BranelinSDKError sdkError) {
                        BranelinSDKEvents.logSDKError("SDK_validateWeChatPayReceiptFail", new HashMap() {
                            {
                                put("itemID", info != null ? info.getItemId() : "");
                            }
                        },sdkError,new BranelinSDKModuleInfo("sdk","purchase"));
                        LogUtil.e("验证失败："+sdkError.toString());
                        if (listener != null) {
                            listener.onFail(BasePayManager.TYPE_OF_VALIDATE_RECEIPT_FAIL, sdkError);
                        }
                        // The receipt is saved after the failure is reported, replacing any
                        // earlier one for this uid, so the next onActivityCreate retries it.
                        PreferencesUtil.putString(activity,WE_CHAT_PAY_VALIDATE_KEY + uid,paymentId + " " + transactionId);
                        uiAction.exit();
                    }
                }, paymentId, transactionId, null);
    }

    private void buyInventory(BranelinSDKPaymentParams params_) {
        LogUtil.d(params_.toString());
        PayReq payReq = new PayReq();
        payReq.appId = params_.getAppid();
        // The app ID is also written to the shared static WeChatPayManager.APP_ID, which
        // registerApp reads just below.
        WeChatPayManager.APP_ID = params_.getAppid();
        payReq.partnerId = params_.getPartnerid();
        payReq.prepayId = params_.getPrepay_id();
        payReq.nonceStr = params_.getNoncestr();
        payReq.timeStamp = params_.getTimestamp();
        payReq.packageValue = params_.getPackAge();
        payReq.sign = params_.getSign();
        LogUtil.d("正常调起微信支付");
        // registerApp must succeed before sendReq; a false return is reported as a third-party
        // init failure and ends the flow.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, null, false);
        boolean appReg = api.registerApp(WeChatPayManager.APP_ID);
        if (!appReg) {
            if (listener != null) {
                listener.onFail(BasePayManager.TYPE_OF_THIRD_PARTY_API_INIT_FAIL, BranelinSDKError.newBuilder(10043).setClientMessage("WeChatPayInitError").setException(new Exception("register app return false")).setErrorDomain("SDKErrorDomainSDKClient").build());
            }
            uiAction.exit();
            return;
        }
        // When sendReq returns true, the host stays open; the payment result arrives later through
        // the WeChatPayCallback methods below, or the screen closes when it resumes.
        boolean success = api.sendReq(payReq);
        LogUtil.d("sendReq:" + success);

        if (!success) {
            LogUtil.e("客户端启动失败，不支持微信支付");
            // A false result from sendReq is treated as WeChat not being installed: a toast is
            // shown and the listener gets that failure type.
            ToastUtil.bottom(activity.getString(R.string.wechat_not_installed),activity);
            if (listener != null) {
                listener.onFail(BasePayManager.TYPE_OF_WECHAT_NOT_INSTALL, BranelinSDKError.newBuilder(10044).setClientMessage("WeChatClientLaunchError").setException(new Exception("sendReq return false")).setErrorDomain("SDKErrorDomainSDKClient").build());
            }
            uiAction.exit();
        }
    }

    @Override
    public void onWeChatPaySuccess() {
        LogUtil.d("微信支付成功，开始检验票据");
        // The check reports through its own callbacks, while the host is closed right away.
        validateAliPayReceipt(paymentId, transactionId);/*校验支付结果，回调*/
        uiAction.exit();
    }

    @Override
    public void onWeChatPayFailure(String errorMsg) {
        LogUtil.e(errorMsg);
        if (listener != null) {
            // Reported with no error object, unlike the cancel case below.
            listener.onFail(BasePayManager.TYPE_OF_PAY_LAUNCH_FAIL_OR_OVERTIME, null);
        }
        uiAction.exit();
    }

    @Override
    public void onWeChatPayCancel() {
        if (listener != null) {
            listener.onFail(BasePayManager.TYPE_OF_USER_CANCEL, BranelinSDKError.newBuilder(100001).setClientMessage("Operate Canceled").setErrorDomain("SDKErrorDomainSDKClient").build());
        }
        BranelinSDKEvents.logSDKError("WeChatPayUserCancel", new HashMap() {
            {
                put("sdkOrderID", info.getSdkOrderId());
            }
        },null,new BranelinSDKModuleInfo("sdk","purchase"));
        uiAction.exit();
    }


}
