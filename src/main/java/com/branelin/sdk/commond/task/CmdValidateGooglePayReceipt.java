/*
 * Validates a Google Play purchase with the purchase server and reports the outcome to a
 * ValidateGooglePayReceiptListener. validateGooglePayReceipt stores the listener in a field;
 * startAccessServer then builds a signed JSON body through getRequestBodyString and enqueues it
 * with SDKRetrofitHelper.retryEnqueue. A server state of 1022 schedules up to two re-runs of
 * startAccessServer, two seconds apart on the main thread, counted in the retryTimes field; other
 * outcomes end in onSuccess or onFail. The listener and the counter are instance fields, so every
 * call on one object shares them.
 */
package com.branelin.sdk.commond.task;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.SDKServerResponseState;
import retrofit2.Call;
import retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.encrypt.WebUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.ValidateGoogleReceiptRequest;

import java.util.Map;

import org.json.JSONObject;

public class CmdValidateGooglePayReceipt {

    /**
     * Read by every callback path and by getRequestBodyString; while it is null no request body is
     * built and no outcome is reported.
     */
    private ValidateGooglePayReceiptListener mCmdValidateGooglePayReceiptListener;

    public interface ValidateGooglePayReceiptListener{
        void onSuccess();
        void onFail(BranelinSDKError error);
    }

    public void validateGooglePayReceipt(
            ValidateGooglePayReceiptListener validateGooglePayReceiptListener,
            final String purchaseData, final String dataSignature, final JSONObject characterInfo) {

        // Must be assigned before startAccessServer runs, because getRequestBodyString builds
        // nothing without a listener.
        mCmdValidateGooglePayReceiptListener = validateGooglePayReceiptListener;

        startAccessServer(purchaseData, dataSignature, characterInfo);
    }

    private void startAccessServer(final String purchaseData, final String dataSignature, final JSONObject characterInfo) {


        String requestBody = getRequestBodyString(purchaseData, dataSignature, characterInfo);
        LogUtil.i("requestBody:" + requestBody);
        // A blank body means building failed and was already reported through onFail, or no
        // listener was set; either way no request goes out.
        if (StringUtil.isBlank(requestBody)) {
            return;
        }
        Map<String, String> headerMap = HeaderManager.getInstance().getHeadersMap();
        for (String key : headerMap.keySet()) {
            LogUtil.d("key-" + key + ":" + headerMap.get(key));
        }
        // The header sign is computed from the same requestBody string that is sent. The trailing
        // 3 and the 2000 ms from onRetryDelay go to the helper's own retry handling, which is
        // separate from the 1022 re-runs below.
        SDKRetrofitHelper.getInstance()
                .retryEnqueue(SdkUrlManager.getPurchaseRetrofit().create(ValidateGoogleReceiptRequest.class)
                        .validate(HeaderManager.getInstance().getHeaderSign(requestBody), requestBody), new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {

                    @Override
                    public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryTime) {
                        // Only logs; the listener is not told anything from here.
                        LogUtil.e("验证票据网络问题-gg");
                        t.printStackTrace();
                    }

                    @Override
                    public long onRetryDelay(int retryTime) {
                        LogUtil.i("startAccessServer--onRetryDelay");
                        // The same 2000 ms is returned for every attempt number.
                        return 2 * 1000;
                    }

                    @Override
                    public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                        LogUtil.i("startAccessServer--onResponse");
                        if (response.isSuccessful()) {
                            LogUtil.i("startAccessServer--response-success");
                            // Only a succeeding body state counts as success; the HTTP status
                            // alone is not enough.
                            if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                                LogUtil.i("startAccessServer--response-isSucceedState:" + response.body().getState());
                                if (mCmdValidateGooglePayReceiptListener != null) {
                                    mCmdValidateGooglePayReceiptListener.onSuccess();
                                }
                            } else if (isServerRetryState(response.body().getState())) {
                                //1022 重试两次，仍失败则回调失败
                                LogUtil.i("startAccessServer--response-notSucceedState");
                                LogUtil.e("SDK验证票据返回1022，重试");
                                // retryTimes counts re-runs already scheduled. Starting from 0,
                                // the first and second 1022 replies schedule re-runs and raise it
                                // to 1 and then 2, and the third 1022 reply fails with 100008, so
                                // a purchase gets at most three requests on this path.
                                if(retryTimes >= 2){
                                    if (mCmdValidateGooglePayReceiptListener != null) {
                                        mCmdValidateGooglePayReceiptListener.onFail(BranelinSDKError.newBuilder(100008)
                                                .setClientMessage("validateGooglePayReceiptNetworkError")
                                                .setDomainCode(response.body().getState().getCode())
                                                .setDomainMessage(response.body().getState().getMsg())
                                                .setErrorDomain("SDKErrorDomainSDKServer").build());
                                    }

                                }else{
                                    retryTimes++;
                                    // Posting to the main looper delays the re-run by 2000 ms
                                    // without blocking. The re-run goes back through
                                    // getRequestBodyString, so it carries a fresh timestamp and a
                                    // fresh header sign.
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            startAccessServer(purchaseData, dataSignature, characterInfo);
                                        }
                                    },2000);
                                }

                            } else {
                                LogUtil.i("startAccessServer--response-not SucceedState:" + response.body().getState());
                                if (mCmdValidateGooglePayReceiptListener != null) {
                                    // Non-success states other than 1022 fail at once; with no
                                    // state object the HTTP code stands in and the message is
                                    // empty.
                                    mCmdValidateGooglePayReceiptListener.onFail(BranelinSDKError.newBuilder(100008)
                                            .setClientMessage("validateGooglePayReceiptNetworkError")
                                            .setDomainCode(response.body().getState() != null ? response.body().getState().getCode() : response.code())
                                            .setDomainMessage(response.body().getState() != null ? response.body().getState().getMsg() : "")
                                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                                }
                            }
                        } else {
                            LogUtil.i("startAccessServer--response-fail");
                            //响应不成功
                            if (mCmdValidateGooglePayReceiptListener != null) {
                                // The message comes from SDKRetrofitHelper.responseText, because
                                // Retrofit leaves the typed body null for an unsuccessful status.
                                mCmdValidateGooglePayReceiptListener.onFail(BranelinSDKError.newBuilder(100009)
                                        .setClientMessage("validateGooglePayReceiptNetworkError")
                                        .setDomainCode(response.code())
                                        .setDomainMessage(SDKRetrofitHelper.responseText(response))
                                        .setErrorDomain("SDKErrorDomainSDKServer").build());
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                        LogUtil.i("startAccessServer--onFailure");
                        //验证票据网络问题
                        t.printStackTrace();
                        if (mCmdValidateGooglePayReceiptListener != null) {
                            // The throwable is attached as the exception; no domain code is set on
                            // this path.
                            mCmdValidateGooglePayReceiptListener.onFail(BranelinSDKError.newBuilder(100010)
                                    .setClientMessage("validateGooglePayReceiptNetworkError")
                                    .setException(t)
                                    .setErrorDomain("SDKErrorDomainSDKServer").build());
                        }
                    }
                }, 3);


    }

    /**
     * Counts 1022 re-runs for the life of the object; nothing in this class resets it, so a later
     * validation on the same instance starts from the earlier count.
     */
    private int retryTimes = 0;

    /**
     * 获取请求体json字符串
     */
    private String getRequestBodyString(String purchaseData, String dataSignature, JSONObject characterInfo) {
        String requestBody = null;
        // With no listener this returns null without building anything, and startAccessServer then
        // stops without reporting.
        if (mCmdValidateGooglePayReceiptListener != null) {
            try {
                JSONObject bodyObject = new JSONObject();
                if (characterInfo != null) {
                    // characterInfo is optional; when it is null the key is left out entirely
                    // rather than sent as null.
                    bodyObject.put("characterInfo", characterInfo);
                }
                bodyObject.put("purchase_data", purchaseData);
                bodyObject.put("data_signature", dataSignature);
                // Seconds, not milliseconds: 1700000000123 / 1000 gives 1700000000 by integer
                // division.
                bodyObject.put("timestamp", System.currentTimeMillis() / 1000);
                // Runs on bodyObject before serialization, so whatever it does to the object ends
                // up in the string that is signed and sent.
                WebUtil.encryptMD5WithNetworkHeader(bodyObject);
                requestBody = bodyObject.toString();
                // Client-side failures in this method use code 10033. On this branch requestBody
                // keeps its value, so startAccessServer decides whether to stop.
                if (TextUtils.isEmpty(requestBody)) {
                    mCmdValidateGooglePayReceiptListener.onFail(BranelinSDKError.newBuilder(10033)
                            .setClientMessage("validateGooglePayReceiptNetworkError")
                            .setException(new Exception("requestBody is null"))
                            .setErrorDomain("SDKErrorDomainSDKClient").build());
                }
            } catch (Exception e) {
                // requestBody is still null here, so after this onFail the caller sends nothing.
                mCmdValidateGooglePayReceiptListener.onFail(BranelinSDKError.newBuilder(10033)
                        .setClientMessage("validateGooglePayReceiptNetworkError")
                        .setException(e)
                        .setErrorDomain("SDKErrorDomainSDKClient").build());
            }

        }
        return requestBody;
    }

    private boolean isServerRetryState(SDKServerResponseState state){
        if(state == null){
            return false;
        }
        // Only code 1022 counts as retryable; a missing state never does.
        return state.getCode() == 1022;
    }

}
