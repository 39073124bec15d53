/*
 * Validates a payment receipt against the purchase service and reports the result to a listener
 * instead of a task callback. validateAliPayReceipt stores the listener and calls
 * startAccessServer, which builds a signed body and posts it with SDKRetrofitHelper's retry. When
 * the server returns state code 1022, the same request is rebuilt and resent on the main looper
 * after 15 seconds. This happens at most twice, counted in retryTimes. Other outcomes end in
 * onSuccess or onFail. The listener and the counter are instance fields, so resends from one
 * instance share them.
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
import com.branelin.sdk.network.routers.ValidateAliPayReceiptRequest;

import org.json.JSONObject;

/**
 * 验证支付宝支付 内部不继承 BaseTask, 只提供验证支付宝支付请求。
 */
public class CmdValidateAliPayReceipt {

    /**
     * Receives the outcome; onSuccess carries no data, and onFail gets the built error.
     */
    public interface ValidateAliPayReceiptListener {
        void onSuccess();

        void onFail(BranelinSDKError error);
    }

    /**
     * Set by each validateAliPayReceipt call and read both when the body is built and when replies
     * arrive; with it null, getRequestBodyString returns null and nothing is sent.
     */
    private ValidateAliPayReceiptListener mCmdValidateAliPayReceiptListener;
    /**
     * Counts resends triggered by state 1022; it starts at 0 and is compared with 2 before each
     * resend.
     */
    private int retryTimes;

    /**
     * Stores the listener before starting, because getRequestBodyString returns null without one.
     */
    public void validateAliPayReceipt(ValidateAliPayReceiptListener validateAliPayReceiptListener, String paramTradeNo,
        String paramPaymentId, String paymentMethod) {
        this.mCmdValidateAliPayReceiptListener = validateAliPayReceiptListener;
        startAccessServer(paramTradeNo, paramPaymentId, paymentMethod);
    }

    /**
     * Also called from the delayed runnable, so it takes the original arguments as finals and
     * rebuilds the body, timestamp included, on every send.
     */
    private void startAccessServer(final String paramTradeNo, final String paramPaymentId, final String paymentMethod) {

        String requestBodyString = getRequestBodyString(paramTradeNo, paramPaymentId, paymentMethod);

        // A blank body means there is no listener, or onFail was already called, so nothing is
        // sent.
        if (!StringUtil.isBlank(requestBodyString)) {
            ValidateAliPayReceiptRequest manager = SdkUrlManager.getPurchaseRetrofit().create(ValidateAliPayReceiptRequest.class);
            Call<SDKServerResponse> call = manager.validate(HeaderManager.getInstance().getHeadersMap(), requestBodyString);

            SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {

                @Override
                public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                    if (response.isSuccessful()) {
                        if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                            if (mCmdValidateAliPayReceiptListener != null) {
                                mCmdValidateAliPayReceiptListener.onSuccess();
                            }
                        } else if (isServerRetryState(response.body().getState())) {

                            //这边只处理 1022的情况，如果是1022，则小于两次进行15s后一次重试
                            LogUtil.e("SDK验证票据返回1022，重试");
                            // Trace: the first 1022 moves the counter from 0 to 1 and resends, the
                            // second from 1 to 2 and resends, and the third fails with 100008
                            // carrying the HTTP code and the body's string form.
                            if (retryTimes >= 2) {
                                if (mCmdValidateAliPayReceiptListener != null) {
                                    mCmdValidateAliPayReceiptListener.onFail(
                                        BranelinSDKError.newBuilder(100008).setClientMessage("validateAliPayReceiptNetworkError")
                                            .setDomainCode(response.code())
                                            .setDomainMessage(response.body() != null ? response.body().toString() : "")
                                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                                }
                            } else {
                                retryTimes++;
                                // The resend is posted to the main looper after 15000 ms,
                                // separately from the Retrofit-level retry configured below.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startAccessServer(paramTradeNo, paramPaymentId, paymentMethod);
                                    }
                                }, 15000);
                            }


                        } else {

                            if (mCmdValidateAliPayReceiptListener != null) {
                                // State code 5013 gets its own client message and the server's
                                // state code and message.
                                if (response.body().getState() != null && response.body().getState().getCode() == 5013) {
                                    mCmdValidateAliPayReceiptListener.onFail(
                                            BranelinSDKError.newBuilder(100008).setClientMessage("VerifyAliPaymentFailed")
                                                    .setDomainCode(response.body().getState().getCode()).setDomainMessage(response.body().getState().getMsg())
                                                    .setErrorDomain("SDKErrorDomainSDKServer").build());
                                } else {
                                    // Other non-success states fall back to the HTTP code and an
                                    // empty message when the state is null.
                                    mCmdValidateAliPayReceiptListener.onFail(
                                            BranelinSDKError.newBuilder(100008).setClientMessage("validateAliPayReceiptNetworkError")
                                                    .setDomainCode(response.body().getState() != null ? response.body().getState().getCode() : response.code()).setDomainMessage(response.body().getState() != null ? response.body().getState().getMsg() : "")
                                                    .setErrorDomain("SDKErrorDomainSDKServer").build());
                                }

                            }

                        }

                    } else {
                        if (mCmdValidateAliPayReceiptListener != null) {
                            // A non-2xx reply becomes 100009 with the HTTP code and, if present,
                            // the body's string form.
                            mCmdValidateAliPayReceiptListener.onFail(BranelinSDKError.newBuilder(100009).setClientMessage("validateAliPayReceiptNetworkError")
                                    .setDomainCode(response.code()).setDomainMessage(response.body() != null ? response.body().toString() : "")
                                    .setErrorDomain("SDKErrorDomainSDKServer")
                                    .build());
                        }
                    }
                }

                @Override
                public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                    // A transport failure is printed and reported as 100010 with the throwable.
                    t.printStackTrace();
                    if (mCmdValidateAliPayReceiptListener != null) {
                        mCmdValidateAliPayReceiptListener.onFail(BranelinSDKError.newBuilder(100010).setClientMessage("validateAliPayReceiptNetworkError")
                                .setException(t)
                                .setErrorDomain("SDKErrorDomainSDKServer")
                                .build());
                    }
                }

                @Override
                public void onRetryFailure(Call<SDKServerResponse> call, Throwable throwable, int tryTimes) {
                    // Only logs, and the listener is not called here.
                    LogUtil.e("验证票据网络问题");
                }

                @Override
                public long onRetryDelay(int tryTimes) {
                    // 15000 ms between Retrofit-level retries, with a retry count of 2 passed
                    // below.
                    return 15000L;
                }
            }, 2);

        }
    }

    /**
     * trade_no and payment_method are added only when non-empty, while payment_id is put
     * unconditionally.
     */
    private String getRequestBodyString(String paramTradeNo, String paramPaymentId, String paymentMethod) {
        String requestBody = null;
        if (mCmdValidateAliPayReceiptListener != null) {
            try {
                JSONObject requestParam = new JSONObject();
                if (!TextUtils.isEmpty(paramTradeNo)) {
                    requestParam.put("trade_no", paramTradeNo);
                }
                requestParam.put("payment_id", paramPaymentId);
                // Timestamp in whole seconds, e.g. 1234567 ms / 1000 gives 1234.
                requestParam.put("timestamp", System.currentTimeMillis() / 1000L);
                if (!TextUtils.isEmpty(paymentMethod)) {
                    requestParam.put("payment_method", paymentMethod);
                }
                WebUtil.encryptSHA256(requestParam);
                requestBody = requestParam.toString();
                // An empty body is reported as client error 10046 and returned, so
                // startAccessServer sends nothing.
                if (TextUtils.isEmpty(requestBody)) {
                    mCmdValidateAliPayReceiptListener.onFail(BranelinSDKError.newBuilder(10046).setClientMessage("validateAliPayReceiptNetworkError")
                            .setException(new Exception("requestBody is null"))
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .build());
                }
            } catch (Exception e) {
                // Any exception while building or signing is reported as client error 10046.
                mCmdValidateAliPayReceiptListener.onFail(BranelinSDKError.newBuilder(10046).setClientMessage("validateAliPayReceiptNetworkError")
                        .setException(e)
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            }
        }

        return requestBody;
    }

    /**
     * True only for a non-null state whose code is 1022; a null state counts as not retryable.
     */
    private boolean isServerRetryState(SDKServerResponseState sdkServerResponseState) {
        if (sdkServerResponseState == null) {
            return false;
        }


        if (sdkServerResponseState.getCode() == 1022) {
            return true;
        } else {
            return false;
        }
    }
}
