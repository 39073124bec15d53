/*
 * Sends an OPPO payment to the SDK server for validation and reports the result through the nested
 * ValidateOppoPayReceiptListener. validateOppoPayReceipt stores the listener and calls
 * startAccessServer, which builds a signed JSON body with getRequestBodyString and enqueues it
 * through SDKRetrofitHelper.retryEnqueue. onResponse turns each outcome into onSuccess or a
 * BranelinSDKError: 100008 for server states, 100009 for non-2xx HTTP, 100010 for transport
 * failures and 10045 for body errors. A 1022 state schedules startAccessServer again on the main
 * looper after 15 s. These re-sends are counted by retryTimes, which every pass shares and nothing
 * resets.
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
import com.branelin.sdk.network.routers.ValidateOppoPayReceiptRequest;

import org.json.JSONObject;

public class CmdValidateOppoPayReceipt {

    /**
     * Set by each validateOppoPayReceipt call. A null listener also stops the request, because
     * getRequestBodyString only builds a body when a listener is set.
     */
    private ValidateOppoPayReceiptListener mCmdValidateOppoPayReceiptListener;

    /**
     * Receives the outcome. onSuccess carries no server data. onFail gets a BranelinSDKError whose
     * error domain shows whether the SDK server or the client side failed.
     */
    public interface ValidateOppoPayReceiptListener {
        void onSuccess();

        void onFail(BranelinSDKError branelinSDKError);
    }

    public CmdValidateOppoPayReceipt() {
    }

    /**
     * Number of delayed re-sends after a 1022 state. It starts at 0 and only grows. The first two
     * 1022 answers re-send; the third, with retryTimes at 2, fails with 100008.
     */
    private int retryTimes;

    /**
     * 验证支付凭据
     */
    public void validateOppoPayReceipt(ValidateOppoPayReceiptListener cmdValidateOppoReceiptListener,
                                            final String paymentId,
                                            final String transactionId) {
        mCmdValidateOppoPayReceiptListener = cmdValidateOppoReceiptListener;
        // The listener must be stored before startAccessServer runs, because getRequestBodyString
        // returns null without it and then no request is sent.
        startAccessServer(paymentId, transactionId);
    }

    private void startAccessServer(final String paymentId,
                                   final String transactionId) {
        String requestBody = getRequestBodyString(paymentId,transactionId);
        // A blank body means either that no listener is set or that a build failure was already
        // reported through onFail. In both cases nothing is sent.
        if (StringUtil.isBlank(requestBody)) {
            return;
        }

        // The final argument 2 and onRetryDelay are passed to SDKRetrofitHelper, which decides how
        // they are used. The 1022 loop below is separate and driven by retryTimes.
        SDKRetrofitHelper.getInstance().retryEnqueue(
                SdkUrlManager.getPurchaseRetrofit().create(ValidateOppoPayReceiptRequest.class)
                .validate(HeaderManager.getInstance().getHeadersMap(),
                       requestBody),
                new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
                    @Override
                    public long onRetryDelay(int failureTime) {
                        // 每隔15s重试一次
                        return 15000;
                    }

                    @Override
                    public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int tryTime) {
                        // Only logs the failure; no listener call is made from here.
                        LogUtil.e("验证票据网络问题");
                    }

                    @Override
                    public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                        if (response.isSuccessful()) {
                            if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                                if (mCmdValidateOppoPayReceiptListener != null) {
                                    mCmdValidateOppoPayReceiptListener.onSuccess();
                                }
                            } else if (isServerRetryState(response.body().getState())) {
                                LogUtil.e("SDK验证票据返回1022，重试");
                                if (retryTimes >= 2) {
                                    if (mCmdValidateOppoPayReceiptListener != null) {
                                        // The error uses the HTTP status as its domain code, not
                                        // the 1022 state code. The body's toString is the message.
                                        mCmdValidateOppoPayReceiptListener.onFail(
                                                BranelinSDKError.newBuilder(100008)
                                                        .setClientMessage("validateOppoPayReceiptNetworkError")
                                                        .setDomainCode(response.code())
                                                        .setDomainMessage(((response.body() != null) ? response.body().toString() : ""))
                                                        .setErrorDomain("SDKErrorDomainSDKServer").build()
                                        );
                                    }
                                } else {
                                    retryTimes++;
                                    // Each re-send waits 15 s on the main looper and then rebuilds
                                    // the body, so the new request carries a fresh timestamp and
                                    // signature.
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            startAccessServer(paymentId, transactionId);
                                        }
                                    }, 15 * 1000);
                                }
                            } else {
                                // Any other server state gives 100008 with the server's own code
                                // and message; a missing state gives the HTTP status and body.
                                if (mCmdValidateOppoPayReceiptListener != null) {
                                    mCmdValidateOppoPayReceiptListener.onFail(
                                            BranelinSDKError.newBuilder(100008)
                                                    .setClientMessage("validateOppoPayReceiptNetworkError")
                                                    .setDomainCode(response.body().getState() != null ? response.body().getState().getCode() : response.code())
                                                    .setDomainMessage(response.body().getState() != null ? response.body().getState().getMsg() : response.body().toString())
                                                    .setErrorDomain("SDKErrorDomainSDKServer").build()
                                    );
                                }
                            }
                        } else {
                            if (mCmdValidateOppoPayReceiptListener != null) {
                                // Retrofit leaves body() null on non-2xx responses, so the domain
                                // message is normally empty and the HTTP status identifies the
                                // failure.
                                mCmdValidateOppoPayReceiptListener.onFail(
                                        BranelinSDKError.newBuilder(100009)
                                                .setClientMessage("validateOppoPayReceiptNetworkError")
                                                .setDomainCode(response.code())
                                                .setDomainMessage(((response.body() != null) ? response.body().toString() : ""))
                                                .setErrorDomain("SDKErrorDomainSDKServer").build()
                                );
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                        t.printStackTrace();
                        if (mCmdValidateOppoPayReceiptListener != null) {
                            // The Throwable itself is attached instead of its text. The error has
                            // code 100010 and no domain code.
                            mCmdValidateOppoPayReceiptListener.onFail(
                                    BranelinSDKError.newBuilder(100010)
                                            .setClientMessage("validateOppoPayReceiptNetworkError")
                                            .setException(t)
                                            .setErrorDomain("SDKErrorDomainSDKServer").build()
                            );
                        }
                    }
                },
                2);

    }

    /**
     * Builds the body only when a listener is set, so a build failure always has somewhere to be
     * reported. It returns null when no listener is set or when building throws.
     */
    private String getRequestBodyString(final String paymentId,final String transactionId) {
        String requestBodyString = null;
        if (mCmdValidateOppoPayReceiptListener != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("transaction_id",transactionId);
                jsonObject.put("payment_id",paymentId);
                // The timestamp is in seconds, by integer division: 1234567890 ms gives 1234567.
                jsonObject.put("timestamp", System.currentTimeMillis() / 1000);
                // Applied before serialization with its return value ignored, so any change it
                // makes to the object ends up in the body.
                WebUtil.encryptSHA256(jsonObject);
                requestBodyString = jsonObject.toString();

                if (TextUtils.isEmpty(requestBodyString)) {
                    mCmdValidateOppoPayReceiptListener.onFail(
                            BranelinSDKError.newBuilder(10045)
                                    .setClientMessage("validateOppoPayReceiptNetworkError")
                                    .setException(new Exception("requestBody is null"))
                                    .setErrorDomain("SDKErrorDomainSDKClient").build()
                    );
                }
            } catch (Exception e) {
                // Attaches the exception and leaves the result null, which makes startAccessServer
                // stop without sending.
                mCmdValidateOppoPayReceiptListener.onFail(
                        BranelinSDKError.newBuilder(10045)
                                .setClientMessage("validateOppoPayReceiptNetworkError")
                                .setException(e)
                                .setErrorDomain("SDKErrorDomainSDKClient").build()
                );
            }
        }
        return requestBodyString;
    }

    /**
     * Returns true only for a non-null state with code 1022, the one server state on which this
     * class re-sends.
     */
    private boolean isServerRetryState(SDKServerResponseState state) {
        if (state == null) {
            return false;
        }
        if (state.getCode() == 1022) {
            return true;
        }
        return false;
    }
}
