/*
 * Fetches the parameters needed to start a payment for an existing order, with the concrete
 * parameter class chosen by the distributor string given at construction. getPaymentParams builds
 * a body whose payload, store info and client flags travel AES-encrypted in gameOrderData, then
 * signs and sends it. On success it parses the response data into OppoPaymentParams,
 * VivoPaymentParams or BranelinSDKPaymentParams. For a set of server refusal codes it first shows
 * a ChargeTipPopup and logs an event, and reports the failure only once the popup is dismissed.
 * mActivity is overwritten on every call and read when a response arrives, so overlapping calls on
 * one instance share it.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;
import android.text.TextUtils;

import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.SDKServerResponseState;
import retrofit2.Call;
import retrofit2.Response;
import com.valderia.core.utils.app.PackageUtil;
import com.valderia.core.utils.encrypt.AESUtil;
import com.valderia.core.utils.encrypt.MD5Util;
import com.valderia.core.utils.encrypt.WebUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.CreatePaymentRequest;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.ChargeTipPopup;
import com.branelin.sdk.purchase.oppo.OppoPaymentParams;
import com.branelin.sdk.purchase.vivo.VivoPaymentParams;
import com.branelin.sdk.special_popup.BasePopup;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CmdPurchaseGetPaymentParams {

    /**
     * Receives the outcome of getPaymentParams. For refusal codes that show a tip popup, onFail is
     * delayed until the user dismisses it.
     */
    public interface PaymentParamsListener {
        /**
         * 重新获取paymentMethodPayload成功
         */
        void onSucceed(BranelinSDKPaymentParams baseParam);

        /**
         * 重新获取paymentMethodPayload失败
         *
         */
        void onFail(BranelinSDKError error);

    }


    /**
     * Selects the parameter subclass in onResponse. The no-argument constructor leaves it empty,
     * which falls to the default BranelinSDKPaymentParams.
     */
    private String distributor = "" ;
    /**
     * Set on each getPaymentParams call and used as the host of the charge tip popup.
     */
    private Activity mActivity;
    public CmdPurchaseGetPaymentParams() {
    }

    public CmdPurchaseGetPaymentParams( String distributor) {
        this.distributor = distributor;
    }
    /**
     * Convenience overload that passes a null webviewMode, which the body builder turns into
     * webviewMode false.
     */
    public void getPaymentParams(final Activity activity, final PaymentParamsListener mCmdPaymentParamsListener,String gameOrderId,String payload,String storePrice,String storeCurrency,String storeRegion) {
       getPaymentParams(activity,mCmdPaymentParamsListener,gameOrderId,payload,storePrice,storeCurrency,storeRegion,null);
    }

    /**
     * Stops before any network call if the body cannot be built or is empty, reporting error 10030
     * in the client domain. Otherwise the request goes to retryEnqueue with 3 as the final
     * argument and a fixed retry delay.
     */
    public void getPaymentParams(final Activity activity, final PaymentParamsListener mCmdPaymentParamsListener,String gameOrderId,String payload,String storePrice,String storeCurrency,String storeRegion,String webviewMode) {
        mActivity = activity;
        String zqxRequestBody = null;
        if (mCmdPaymentParamsListener != null) {
            // 业务请求参数异常回调
            try {
                zqxRequestBody = getRequestBodyStringNew(gameOrderId, payload, storePrice, storeCurrency, storeRegion,webviewMode);
                if (TextUtils.isEmpty(zqxRequestBody)) {
                    mCmdPaymentParamsListener.onFail(BranelinSDKError.newBuilder(10030).setClientMessage("purchaseGetPaymentParamsNetworkError").setException(new Exception("requestBody is null")).setErrorDomain("SDKErrorDomainSDKClient").build());
                    return;
                }
            } catch (Exception e) {
                mCmdPaymentParamsListener.onFail(BranelinSDKError.newBuilder(10030).setClientMessage("purchaseGetPaymentParamsNetworkError").setException(e).setErrorDomain("SDKErrorDomainSDKClient").build());
                return;
            }
        }
        // The same body string feeds getHeaderSign and the request, so it must not be altered
        // between signing and sending.
        SDKRetrofitHelper.getInstance().retryEnqueue(
                SdkUrlManager.getPurchaseRetrofit().create(CreatePaymentRequest.class).createPayment(
                        HeaderManager.getInstance().getHeaderSign(zqxRequestBody),
                        zqxRequestBody
                ),
                new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
                    @Override
                    public void onResponse(Call<SDKServerResponse> call, final Response<SDKServerResponse> response) {
                        if (response.isSuccessful()) {
                            //判断接口返回code是否为成功
                            if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                                if (mCmdPaymentParamsListener != null) {
                                    try {
                                        JSONObject httpResponse = new JSONObject(response.body().getData());
                                        BranelinSDKPaymentParams paymentParams ;
                                        // Matching is exact and case-sensitive. "OPPO" and "VIVO"
                                        // select their own classes, while any other value,
                                        // including "oppo" or the empty default, uses
                                        // BranelinSDKPaymentParams. A constructor that throws on
                                        // unexpected data is reported as
                                        // purchaseGetPaymentParamsParseJsonError.
                                        switch (distributor) {
                                            case "OPPO":
                                                paymentParams = new OppoPaymentParams(httpResponse);
                                                break;
                                            case "VIVO":
                                                paymentParams = new VivoPaymentParams(httpResponse);
                                                break;
                                            default:
                                                paymentParams = new BranelinSDKPaymentParams(httpResponse);
                                                break;
                                        }
                                        mCmdPaymentParamsListener.onSucceed(paymentParams);

                                    } catch (Exception e) {
                                        // 返回信息解析失败异常回调
                                        mCmdPaymentParamsListener.onFail(BranelinSDKError.newBuilder(100008).setClientMessage("purchaseGetPaymentParamsParseJsonError").setException(e).setErrorDomain("SDKErrorDomainSDKServer").build());
                                        return;
                                    }

                                }
                            } else {
                                // When the server refuses, its state code decides whether a charge
                                // tip is shown before the failure is reported.
                                SDKServerResponseState state = response.body().getState();
                                if (state != null) {
                                    // 默认为当月充值上限提示，未列出的code不弹提示
                                    String reportTip = "below18";
                                    String rule = "month";
                                    String msg = "\u8d2d\u4e70\u5931\u8d25\uff0c\u60a8\u5df2\u8fbe\u5230\u5f53\u6708\u5145\u503c\u4e0a\u9650";
                                    switch (state.getCode()) {
                                        // Setting rule to null leaves out the situation key, so
                                        // 5205 logs show_charge_tips with only type below8.
                                        case 5205:
                                            msg = "\u8d2d\u4e70\u5931\u8d25\uff0c8\u5468\u5c81\u4ee5\u4e0b\u7684\u7528\u6237\u6682\u4e0d\u63d0\u4f9b\u5145\u503c\u670d\u52a1";
                                            reportTip = "below8";
                                            rule = null;
                                            break;
                                        // 5206 and 5208 share the same message literal and rule
                                        // once, but 5206 reports type below16 while 5208 keeps
                                        // below18.
                                        case 5206:
                                            rule = "once";
                                            reportTip = "below16";
                                            msg = "\u8d2d\u4e70\u5931\u8d25\uff0c\u60a8\u5df2\u8fbe\u5230\u5355\u6b21\u5145\u503c\u4e0a\u9650";
                                            break;
                                        case 5207:
                                            reportTip = "below16";
                                            break;
                                        case 5208:
                                            rule = "once";
                                            msg = "\u8d2d\u4e70\u5931\u8d25\uff0c\u60a8\u5df2\u8fbe\u5230\u5355\u6b21\u5145\u503c\u4e0a\u9650";
                                            break;
                                        case 5209:
                                            break;
                                        // Any other code clears msg, which skips the popup and
                                        // reports the failure at once in the else branch below.
                                        default:
                                            reportTip = null;
                                            rule = null;
                                            msg = null;
                                            break;
                                    }
                                    if (msg != null) {
                                        // The failure is reported from onDismiss, so the listener
                                        // waits until the popup closes, and click_realname_confirm
                                        // with from chargetips is logged first. The popup uses
                                        // mActivity as it stands when the response arrives.
                                        ChargeTipPopup chargeTipPopup = new ChargeTipPopup(mActivity, new BasePopup.OnDismissListener() {
                                            @Override
                                            public void onDismiss() {
                                                Map<String, Object> event = new HashMap<String, Object>();
                                                event.put("from", "chargetips");
                                                BranelinSDKEvents.logCustomEvent("click_realname_confirm", event);
                                                if (mCmdPaymentParamsListener != null)
                                                    mCmdPaymentParamsListener.onFail(BranelinSDKError.newBuilder(100008).setClientMessage("purchaseGetPaymentParamsNetworkError").setDomainCode(response.body().getState().getCode()).setDomainMessage(response.body().getState().getMsg()).setErrorDomain("SDKErrorDomainSDKServer").build());

                                            }
                                        });
                                        chargeTipPopup.updateTip(msg);
                                        chargeTipPopup.show();
                                        // Logged right after the popup is shown, with type taken
                                        // from reportTip and situation only when rule is non-null;
                                        // for example, code 5206 logs type below16 and situation
                                        // once.
                                        Map<String, Object> event = new HashMap<>();
                                        event.put("type", reportTip);
                                        if (rule != null)
                                            event.put("situation", rule);
                                        BranelinSDKEvents.logCustomEvent("show_charge_tips", event);
                                    }else {
                                        if (mCmdPaymentParamsListener != null) {
                                            mCmdPaymentParamsListener.onFail(BranelinSDKError.newBuilder(100008).setClientMessage("purchaseGetPaymentParamsNetworkError").setDomainCode(response.body().getState().getCode()).setDomainMessage(response.body().getState().getMsg()).setErrorDomain("SDKErrorDomainSDKServer").build());
                                        }
                                    }
                                } else {
                                    // code不是预期的成功状态异常回调
                                    if (mCmdPaymentParamsListener != null) {
                                        mCmdPaymentParamsListener.onFail(BranelinSDKError.newBuilder(100008).setClientMessage("purchaseGetPaymentParamsNetworkError").setDomainCode(response.body().getState().getCode()).setDomainMessage(response.body().getState().getMsg()).setErrorDomain("SDKErrorDomainSDKServer").build());
                                    }
                                }

                            }
                        } else {
                            // http请求异常回调
                            if (mCmdPaymentParamsListener != null) {
                                // For a non-2xx status the HTTP code is the domain code, and the
                                // message comes from SDKRetrofitHelper.responseText.
                                mCmdPaymentParamsListener.onFail(BranelinSDKError.newBuilder(100009).setClientMessage("purchaseGetPaymentParamsNetworkError").setDomainCode(response.code()).setDomainMessage(SDKRetrofitHelper.responseText(response)).setErrorDomain("SDKErrorDomainSDKServer").build());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                        // http请求失败回调
                        t.printStackTrace();
                        if (mCmdPaymentParamsListener != null) {
                            mCmdPaymentParamsListener.onFail(BranelinSDKError.newBuilder(100010).setClientMessage("purchaseGetPaymentParamsNetworkError").setException(t).setErrorDomain("SDKErrorDomainSDKServer").build());
                        }
                    }

                    @Override
                    public long onRetryDelay(int tryTimes) {
                        // Returns 5000 for every attempt, so the wait does not grow with tryTimes.
                        return 5000L;
                    }

                    @Override
                    public void onRetryFailure(Call<SDKServerResponse> call, Throwable throwable, int tryTimes) {
                    }
                },3);

    }

    /**
     * Builds an unencrypted body: game_order_id, payment_method_payload and a store_info object in
     * clear, plus the same extValues flags and a timestamp in seconds. getPaymentParams calls
     * getRequestBodyStringNew instead.
     */
    @Deprecated
    private String getRequestBodyString(String gameOrderId,String payload,String storePrice,String storeCurrency,String storeRegion,String webviewMode) throws Exception{

        JSONObject requestBodyJson = new JSONObject();
        requestBodyJson.put("game_order_id", gameOrderId);
        requestBodyJson.put("payment_method_payload", payload);
        JSONObject storeInfoJson = new JSONObject();
        storeInfoJson.put("price", storePrice);
        storeInfoJson.put("currency", storeCurrency);
        storeInfoJson.put("region", storeRegion);
        requestBodyJson.put("store_info", storeInfoJson);
        JSONObject extValues = new JSONObject();
        // True only for the exact string "1"; null, "0" or "true" all give false.
        extValues.put("webviewMode","1".equals(webviewMode));
        // Sent as 1 or 0 rather than a boolean, following the isWeChatInstalled check on the
        // application context.
        extValues.put("install_wechat", PackageUtil.isWeChatInstalled(ApplicationContextHolder.get()) ? 1 : 0);
        requestBodyJson.put("extValues", extValues);
        requestBodyJson.put("timestamp", System.currentTimeMillis() / 1000);
        WebUtil.encryptMD5WithNetworkHeader(requestBodyJson);
        return requestBodyJson.toString();
    }

    /**
     * Builds the body sent by getPaymentParams. gameOrderId and the timestamp in seconds are in
     * clear; extValues, the caller's payload string and a store object with price, currency and
     * region go encrypted into gameOrderData. Store values are put as the strings received, so a
     * price of "4.99" stays a string.
     */
    private String getRequestBodyStringNew(String gameOrderId,String payload,String storePrice,String storeCurrency,String storeRegion,String webviewMode) throws Exception{

        JSONObject requestBodyJson = new JSONObject();
        requestBodyJson.put("gameOrderId", gameOrderId);
        requestBodyJson.put("timestamp", System.currentTimeMillis() / 1000);
        JSONObject payloadJsonObject = new JSONObject();
        JSONObject extValues = new JSONObject();
        extValues.put("webviewMode","1".equals(webviewMode));
        extValues.put("install_wechat", PackageUtil.isWeChatInstalled(ApplicationContextHolder.get()) ? 1 : 0);
        payloadJsonObject.put("extValues", extValues);
        payloadJsonObject.put("payload", payload);
        JSONObject storeInfoJson = new JSONObject();
        storeInfoJson.put("price", storePrice);
        storeInfoJson.put("currency", storeCurrency);
        storeInfoJson.put("region", storeRegion);
        payloadJsonObject.put("store", storeInfoJson);
        String encodeData = "";
        // Derives the key the same way as CmdPurchaseGetPaymentMethods does, as the lowercased MD5
        // string of one fixed seed, so both requests are encrypted alike.
        String key = MD5Util.getMD5String("YOUR_AES_KEY_SEED").toLowerCase();
        try {
            encodeData = AESUtil.encryptAesEcbP5_256_Base64(key,payloadJsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestBodyJson.put("gameOrderData", encodeData);
        // Runs after gameOrderData is set, so whatever it does to requestBodyJson also covers the
        // encrypted field; its return value is not used.
        WebUtil.encryptMD5WithNetworkHeader(requestBodyJson);
        return requestBodyJson.toString();
    }

}
