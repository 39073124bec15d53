/*
 * Sends a WeChat payment receipt to the purchase server and reports the result to one listener.
 * validateWeChatPayReceipt stores the listener, clears retryTimes and calls startAccessServer.
 * startAccessServer builds a JSON body holding only the non-empty ids and payment method, then
 * enqueues it with SDKRetrofitHelper.retryEnqueue. In the response callback, a success state calls
 * onSuccess, and state 1022 schedules another startAccessServer after 15 seconds on the main
 * looper. State 5013 fails with the client message VerifyWechatPaymentFailed, and any other
 * outcome fails with a generic BranelinSDKError. The listener and the counter are instance fields,
 * so overlapping validations on one object share them.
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
import com.branelin.sdk.network.routers.ValidateWeChatPayReceiptRequest;

import org.json.JSONObject;

public class CmdValidateWeChatReceipt {

    /**
     * Set at the start of each run, and every outcome is reported through it. getRequestBodyString
     * sends nothing while it is null.
     */
    private ValidateWeChatPayReceiptListener mCmdValidateWeChatPayReceiptListener;

    /**
     * Counts 1022 retries on this instance. It is reset at the start of each validation.
     */
    private int retryTimes;

    /**
     * The listener must be set before startAccessServer runs, since getRequestBodyString checks it
     * before building the body.
     */
    public void validateWeChatPayReceipt(ValidateWeChatPayReceiptListener cmdValidateWeChatReceiptListener, final String paymentId, final String transactionId, final String payment_method) {
        this.mCmdValidateWeChatPayReceiptListener = cmdValidateWeChatReceiptListener;
        this.retryTimes = 0;
        startAccessServer(paymentId, transactionId, payment_method);
    }


    /**
     * Builds and enqueues one request. The parameters are final because the delayed rerun Runnable
     * captures them and reuses the same values.
     */
    private void startAccessServer(final String paymentId, final String transactionId, final String payment_method) {
        String requestBody = getRequestBodyString(paymentId, transactionId, payment_method);
        // A null body means there was no listener, or a build failure was already reported through
        // onFail, so the method returns without a network call.
        if (StringUtil.isBlank(requestBody)) {
            return;
        }

        // The 2 and the 15-second onRetryDelay go to retryEnqueue. They are independent of
        // retryTimes, which only counts 1022 states.
        SDKRetrofitHelper.getInstance().<SDKServerResponse>retryEnqueue(
                SdkUrlManager.getPurchaseRetrofit().create(ValidateWeChatPayReceiptRequest.class).validate(HeaderManager.getInstance().getHeadersMap(), requestBody),
                new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
                    @Override
                    public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                        // HTTP 2xx in Retrofit terms. The state object in the body then chooses
                        // among success, rerun and rejection.
                        if (response.isSuccessful()) {
                            if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                                if (mCmdValidateWeChatPayReceiptListener != null) {
                                    mCmdValidateWeChatPayReceiptListener.onSuccess();
                                }
                            } else if (isServerRetryState(response.body().getState())) {
                                LogUtil.e("SDK验证票据返回1022，重试");
                                // After validateWeChatPayReceipt sets the count to 0, the first
                                // 1022 makes it 1 and reruns, and the second makes it 2 and
                                // reruns. The third fails, so one validation makes at most three
                                // calls along this path.
                                if (retryTimes >= 2) {
                                    if (mCmdValidateWeChatPayReceiptListener != null) {
                                        // This failure reports the HTTP status and the body's text
                                        // rather than the 1022 state.
                                        mCmdValidateWeChatPayReceiptListener.onFail(BranelinSDKError
                                                .newBuilder(100008)
                                                .setClientMessage("validateWeChatPayReceiptNetworkError")
                                                .setDomainCode(response.code())
                                                .setDomainMessage(response.body() != null ? response.body().toString() : "")
                                                .setErrorDomain("SDKErrorDomainSDKServer")
                                                .build());
                                    }
                                } else {
                                    retryTimes++;
                                    // The rerun is posted to the main looper after 15000 ms,
                                    // regardless of the thread that delivered this response.
                                    Handler mHandler = new Handler(Looper.getMainLooper());
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            startAccessServer(paymentId, transactionId, payment_method);
                                        }
                                    }, 15 * 1000);
                                }
                            } else {
                                // Rejection branch: state 5013 gets its own client message. Other
                                // states use the state's code and message, or the HTTP status and
                                // an empty message when the state is null.
                                if (mCmdValidateWeChatPayReceiptListener != null) {
                                    // The null check comes first, so a missing state goes to the
                                    // generic branch instead of reaching getCode.
                                    if (response.body().getState() != null && response.body().getState().getCode() == 5013) {
                                        // 返回5013错误码的时候，提示微信支付失败
                                        mCmdValidateWeChatPayReceiptListener.onFail(BranelinSDKError
                                                .newBuilder(100008)
                                                .setClientMessage("VerifyWechatPaymentFailed")
                                                .setDomainCode(response.body().getState().getCode())
                                                .setDomainMessage(response.body().getState().getMsg())
                                                .setErrorDomain("SDKErrorDomainSDKServer")
                                                .build());
                                    } else {
                                        mCmdValidateWeChatPayReceiptListener.onFail(BranelinSDKError
                                                .newBuilder(100008)
                                                .setClientMessage("validateWeChatPayReceiptNetworkError")
                                                .setDomainCode(response.body().getState() != null ? response.body().getState().getCode() : response.code())
                                                .setDomainMessage(response.body().getState() != null ? response.body().getState().getMsg() : "")
                                                .setErrorDomain("SDKErrorDomainSDKServer")
                                                .build());
                                    }
                                }

                            }
                        } else {
                            // A non-2xx status gets code 100009, with the HTTP status and the
                            // parsed body's text when there is one.
                            if (mCmdValidateWeChatPayReceiptListener != null) {
                                mCmdValidateWeChatPayReceiptListener.onFail(BranelinSDKError
                                        .newBuilder(100009)
                                        .setClientMessage("validateGooglePayReceiptNetworkError")
                                        .setDomainCode(response.code())
                                        .setDomainMessage(response.body() != null ? response.body().toString() : "")
                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                        .build());
                            }
                        }
                    }

                    @Override
                    public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryTimes) {
                        LogUtil.e("验证票据网络问题");
                    }

                    @Override
                    public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                        // Transport or conversion failure: the throwable is wrapped in a 100010
                        // server-domain error.
                        t.printStackTrace();
                        if (mCmdValidateWeChatPayReceiptListener != null) {
                            mCmdValidateWeChatPayReceiptListener.onFail(BranelinSDKError
                                    .newBuilder(100010)
                                    .setClientMessage("validateWeChatPayReceiptNetworkError")
                                    .setException(t)
                                    .setErrorDomain("SDKErrorDomainSDKServer")
                                    .build());
                        }
                    }

                    @Override
                    public long onRetryDelay(int retryTimes) {
                        return 15 * 1000;
                    }
                },
                2);
    }

    /**
     * Returns the body JSON as a string, or null when the listener is unset or an exception is
     * thrown. In the exception case the listener has already received a 10045 client-domain error.
     */
    private String getRequestBodyString(String paymentId, String transactionId, String payment_method) {
        String requestBody = null;
        if (mCmdValidateWeChatPayReceiptListener != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                // Null or empty values are left out rather than sent empty. For example, with only
                // paymentId given, the object holds payment_id and timestamp before signing.
                if (!TextUtils.isEmpty(transactionId)) {
                    jsonObject.put("transaction_id", transactionId);
                }
                if (!TextUtils.isEmpty(paymentId)) {
                    jsonObject.put("payment_id", paymentId);
                }
                // Whole seconds since the epoch, because integer division drops the milliseconds;
                // for example, 12,345 ms gives 12.
                jsonObject.put("timestamp", (System.currentTimeMillis() / 1000));
                if (!TextUtils.isEmpty(payment_method)) {
                    jsonObject.put("payment_method", payment_method);
                }
                // Runs on jsonObject before toString, so any fields it adds are included in the
                // body. Its return value is ignored.
                WebUtil.encryptSHA256(jsonObject);
                requestBody = jsonObject.toString();
                if (TextUtils.isEmpty(requestBody)) {
                    mCmdValidateWeChatPayReceiptListener.onFail(BranelinSDKError
                            .newBuilder(10045)
                            .setClientMessage("validateWeChatPayReceiptNetworkError")
                            .setException(new Exception("requestBody is null"))
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .build());
                }
            } catch (Exception e) {
                mCmdValidateWeChatPayReceiptListener.onFail(BranelinSDKError
                        .newBuilder(10045)
                        .setClientMessage("validateWeChatPayReceiptNetworkError")
                        .setException(e)
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            }
        }
        return requestBody;
    }

    /**
     * True only for a non-null state with code 1022. A null state goes to the rejection branch.
     */
    private boolean isServerRetryState(SDKServerResponseState state) {
        if (state == null) {
            return false;
        } else {
            return (state.getCode() == 1022);
        }
    }

    /**
     * Callback supplied by the caller. onFail receives the server, HTTP, transport or
     * body-building error built in this class.
     */
    public interface ValidateWeChatPayReceiptListener {
        public void onSuccess();

        public void onFail(BranelinSDKError error);
    }
}
