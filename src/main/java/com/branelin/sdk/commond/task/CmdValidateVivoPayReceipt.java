/*
 * Sends a Vivo payment receipt, identified by payment id and order number, to the purchase server
 * and reports the outcome to one listener. validateVivoPayReceipt stores the listener and calls
 * startAccessServer, which builds a timestamped JSON body through getRequestBodyString and
 * enqueues it with SDKRetrofitHelper.retryEnqueue. In the response callback, a success state calls
 * onSuccess and state 1022 schedules a delayed rerun of startAccessServer. Every other outcome
 * calls onFail with a BranelinSDKError. The listener and retryTimes are instance fields shared by
 * every run on the same object, and the listener must be set before the body is built.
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
import com.branelin.sdk.network.routers.ValidateVivoPayReceiptRequest;

import org.json.JSONObject;

public class CmdValidateVivoPayReceipt {

    /**
     * Receives the onSuccess or onFail for a run. While it is null, getRequestBodyString returns
     * null and no request is sent.
     */
    private ValidateVivoPayReceiptListener mCmdValidateVivoPayReceiptListener;

    /**
     * Number of 1022 reruns already scheduled. It starts at zero with the instance, and
     * validateVivoPayReceipt does not clear it, so the count carries over to later validations on
     * the same object.
     */
    private int retryTimes;

    /**
     * The listener is stored before startAccessServer runs because getRequestBodyString checks it
     * before building anything.
     */
    public void validateVivoPayReceipt(ValidateVivoPayReceiptListener cmdValidateVivoReceiptListener, final String paymentId, final String transactionId) {
        this.mCmdValidateVivoPayReceiptListener = cmdValidateVivoReceiptListener;
        startAccessServer(paymentId, transactionId);
    }


    /**
     * Builds the body, enqueues one validation call, and on a 1022 state re-enters itself.
     * paymentId and transactionId are final because the delayed Runnable captures them and reuses
     * the same values.
     */
    private void startAccessServer(final String paymentId, final String transactionId) {
        String requestBody = getRequestBodyString(paymentId, transactionId);
        // A null body means either there was no listener or building failed. In the failure case
        // onFail has already been called, so this just stops without a network call.
        if (StringUtil.isBlank(requestBody)) {
            return;
        }

        // The trailing 2 and the 15 seconds from onRetryDelay are handed to retryEnqueue. They are
        // separate from retryTimes, which counts only 1022 states.
        SDKRetrofitHelper.getInstance().<SDKServerResponse>retryEnqueue(
                SdkUrlManager.getPurchaseRetrofit().create(ValidateVivoPayReceiptRequest.class).validate(HeaderManager.getInstance().getHeadersMap(), requestBody),
                new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
                    @Override
                    public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                        // isSuccessful is Retrofit's HTTP 2xx check. After it, the state object in
                        // the body decides between success, rerun and rejection.
                        if (response.isSuccessful()) {
                            if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                                if (mCmdValidateVivoPayReceiptListener != null) {
                                    mCmdValidateVivoPayReceiptListener.onSuccess();
                                }
                            } else if (isServerRetryState(response.body().getState())) {
                                LogUtil.e("SDK验证票据返回1022，重试");
                                // Trace on a fresh instance: the first 1022 raises retryTimes from
                                // 0 to 1 and reruns, and the second raises it to 2 and reruns. The
                                // third finds 2 and fails, so at most three calls go through this
                                // path.
                                if (retryTimes >= 2) {
                                    if (mCmdValidateVivoPayReceiptListener != null) {
                                        // This failure reports the HTTP status and the body's
                                        // text, not the 1022 state code.
                                        mCmdValidateVivoPayReceiptListener.onFail(BranelinSDKError
                                                .newBuilder(100008)
                                                .setClientMessage("validateVivoPayReceiptNetworkError")
                                                .setDomainCode(response.code())
                                                .setDomainMessage(response.body() != null ? response.body().toString() : "")
                                                .setErrorDomain("SDKErrorDomainSDKServer")
                                                .build());
                                    }
                                } else {
                                    retryTimes++;
                                    // The rerun is posted to the main looper after 15000 ms,
                                    // whichever thread delivered this response.
                                    Handler mHandler = new Handler(Looper.getMainLooper());
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            startAccessServer(paymentId, transactionId);
                                        }
                                    }, 15 * 1000);
                                }
                            } else {
                                // Any other state is a rejection. The state's code and message are
                                // used when the state is present; otherwise the HTTP status and an
                                // empty message are used.
                                if (mCmdValidateVivoPayReceiptListener != null) {
                                    mCmdValidateVivoPayReceiptListener.onFail(BranelinSDKError
                                            .newBuilder(100008)
                                            .setClientMessage("validateVivoPayReceiptNetworkError")
                                            .setDomainCode(response.body().getState() != null ? response.body().getState().getCode() : response.code())
                                            .setDomainMessage(response.body().getState() != null ? response.body().getState().getMsg() : "")
                                            .setErrorDomain("SDKErrorDomainSDKServer")
                                            .build());
                                }

                            }
                        } else {
                            // A non-2xx status gets code 100009, with the status and, if a body
                            // was parsed, its text.
                            if (mCmdValidateVivoPayReceiptListener != null) {
                                mCmdValidateVivoPayReceiptListener.onFail(BranelinSDKError
                                        .newBuilder(100009)
                                        .setClientMessage("validateVivoPayReceiptNetworkError")
                                        .setDomainCode(response.code())
                                        .setDomainMessage(response.body() != null ? response.body().toString() : "")
                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                        .build());
                            }
                        }
                    }

                    // Receives the throwable and retry count from retryEnqueue. Here it only logs
                    // and does not notify the listener.
                    @Override
                    public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryTimes) {
                        LogUtil.e("验证票据网络问题");
                    }

                    @Override
                    public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                        // Transport or conversion failure: the throwable is attached to a 100010
                        // server-domain error.
                        t.printStackTrace();
                        if (mCmdValidateVivoPayReceiptListener != null) {
                            mCmdValidateVivoPayReceiptListener.onFail(BranelinSDKError
                                    .newBuilder(100010)
                                    .setClientMessage("validateVivoPayReceiptNetworkError")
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
     * Returns the JSON body, or null when the listener is unset or building throws. In the
     * throwing case the listener first gets a 10045 client-domain error.
     */
    private String getRequestBodyString(String paymentId, String transactionId) {
        String requestBody = null;
        if (mCmdValidateVivoPayReceiptListener != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("order_number", transactionId);
                jsonObject.put("payment_id", paymentId);
                // Whole seconds since the epoch, because integer division drops the milliseconds;
                // for example, 12,345 ms becomes 12.
                jsonObject.put("timestamp", (System.currentTimeMillis() / 1000));
                // Called before toString, so whatever it adds to jsonObject becomes part of the
                // body. Its return value is not used.
                WebUtil.encryptSHA256(jsonObject);
                requestBody = jsonObject.toString();
                if (TextUtils.isEmpty(requestBody)) {
                    mCmdValidateVivoPayReceiptListener.onFail(BranelinSDKError
                            .newBuilder(10045)
                            .setClientMessage("validateVivoPayReceiptNetworkError")
                            .setException(new Exception("requestBody is null"))
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .build());
                }
            } catch (Exception e) {
                mCmdValidateVivoPayReceiptListener.onFail(BranelinSDKError
                        .newBuilder(10045)
                        .setClientMessage("validateVivoPayReceiptNetworkError")
                        .setException(e)
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            }
        }
        return requestBody;
    }

    /**
     * Only code 1022 triggers a rerun. A null state returns false and falls through to the
     * rejection branch.
     */
    private boolean isServerRetryState(SDKServerResponseState state) {
        if (state == null) {
            return false;
        } else {
            return (state.getCode() == 1022);
        }
    }

    /**
     * Implemented by the caller to learn the outcome. onFail receives the server, HTTP, transport
     * or body-building error built in this class.
     */
    public interface ValidateVivoPayReceiptListener {
        public void onSuccess();

        public void onFail(BranelinSDKError error);
    }
}
