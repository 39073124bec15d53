/*
 * Sends a OneStore purchase to the SDK server for validation and reports the result through a
 * single BranelinCoreCallback. validateOnestoreReceipt stores the callback and calls
 * startAccessServer. That method builds a timestamped JSON body with getRequestBodyString and
 * enqueues it through SDKRetrofitHelper.retryEnqueue. The response handler turns each outcome into
 * success or a BranelinCoreError. A server state of 1022, detected by isServerRetryState,
 * schedules startAccessServer again on the main looper after 2000 ms. The listener and retryTimes
 * fields are shared by every pass, so a new validate call on the same instance replaces the
 * callback and continues the existing retry count.
 */
package com.branelin.sdk.commond.task;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valderia.core.config.info.BranelinCoreCallback;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.SDKServerResponseState;
import retrofit2.Call;
import retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.encrypt.WebUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.ValidateOneStoreReceiptRequest;

import java.util.Map;

import org.json.JSONObject;

public class CmdValidateOneStorePayReceipt {
    /**
     * 监听器
     */
    private BranelinCoreCallback<String> listener;
    /**
     * Counts delayed re-sends after a 1022 state. It starts at 0 and only grows. Trace: the first
     * 1022 moves it to 1 and re-sends, the second moves it to 2 and re-sends, and the third finds
     * 2 and fails. One chain therefore makes at most three server round trips before it reports
     * failure.
     */
    private int retryTimes;

    /**
     * 验证支付凭据
     */
    public void validateOnestoreReceipt(final String packageName,final String productId,
                                        final String purchaseToken, BranelinCoreCallback<String> listener,boolean isSubscription) {
        // The callback is kept in a field because the Retrofit callbacks and the delayed re-send
        // read it later. If the listener is null, the request is still sent but no outcome is
        // reported.
        this.listener = listener;
        startAccessServer(packageName,productId,purchaseToken,isSubscription);
    }

    private void startAccessServer(final String packageName,final String productId,
                                   final String purchaseToken,
                                   final boolean isSubscription) {
        String requestBody = getRequestBodyString(packageName,productId,purchaseToken,isSubscription);
        LogUtil.i("requestBody:" + requestBody);
        // A null or blank body means getRequestBodyString failed and has already reported the
        // error to the listener, if one is set. The method returns without sending anything.
        if (StringUtil.isBlank(requestBody)) {
            return;
        }
        Map<String, String> headerMap = HeaderManager.getInstance().getHeadersMap();
        for (String key : headerMap.keySet()) {
            LogUtil.d("key-"+key+":"+headerMap.get(key));
        }

        // How retryEnqueue uses the final argument 3 and onRetryDelay is decided inside
        // SDKRetrofitHelper. The 1022 re-send below is a separate loop driven by retryTimes.
        SDKRetrofitHelper.getInstance().retryEnqueue(
                SdkUrlManager.getPurchaseRetrofit().create(ValidateOneStoreReceiptRequest.class)
                .validate(HeaderManager.getInstance().getHeadersMap(),
                       requestBody),
                new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
                    @Override
                    public long onRetryDelay(int failureTime) {
                        LogUtil.i("startAccessServer--onRetryDelay");
                        // 每隔2s重试一次
                        return 2000;
                    }

                    @Override
                    public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int tryTime) {
                        // Only logs the failure; the listener is not called from this method.
                        LogUtil.e("验证票据网络问题-gg");
                        t.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                        LogUtil.i("startAccessServer--onResponse");
                        if (response.isSuccessful()) {
                            LogUtil.i("startAccessServer--response-success");
                            if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                                LogUtil.i("startAccessServer--response-isSucceedState:" + response.body().getState());
                                if (listener != null) {
                                    // The callback receives null rather than any data from the
                                    // response.
                                    listener.success(null);
                                }
                            } else if (isServerRetryState(response.body().getState())) {
                                LogUtil.i("startAccessServer--response-notSucceedState");
                                LogUtil.e("SDK验证票据返回1022，重试");
                                // Gives up after two re-sends. The error carries the HTTP status
                                // as its domain code, which is a 2xx value on this branch and not
                                // the 1022 state code. The message is the body's toString.
                                if (retryTimes >= 2) {
                                    if (listener != null) {
                                        listener.failure(
                                                BranelinCoreError.newBuilder("BranelinErrorDomainServer")
                                                        .setDomainCode(response.code())
                                                        .setDomainMessage(((response.body() != null) ?
                                                                response.body().toString() : ""))
                                                        .build()
                                        );
                                    }
                                } else {
                                    retryTimes++;
                                    // The re-send is posted to the main looper after 2000 ms and
                                    // calls startAccessServer again. That call rebuilds and
                                    // re-signs the body, so the new request carries a current
                                    // timestamp instead of reusing the first body.
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            startAccessServer(packageName,productId,purchaseToken,isSubscription);
                                        }
                                    }, 2000);
                                }
                            } else {
                                // Any other state fails with the server's own code and message.
                                // When the state is null, the HTTP status and an empty message are
                                // used instead.
                                LogUtil.i("startAccessServer--response-not SucceedState:"+response.body().getState());
                                if (listener != null) {
                                    listener.failure(
                                            BranelinCoreError.newBuilder("BranelinErrorDomainServer")
                                                    .setDomainCode(response.body().getState() != null ? response.body().getState().getCode() : response.code())
                                                    .setDomainMessage(response.body().getState() != null ? response.body().getState().getMsg() : "")
                                                    .build()
                                    );
                                }
                            }
                        } else {
                            // This branch handles non-2xx HTTP statuses. Retrofit leaves body()
                            // null for these responses, so the message is normally empty and only
                            // the status code identifies the failure.
                            LogUtil.i("startAccessServer--response-fail");
                            if (listener != null) {
                                listener.failure(
                                        BranelinCoreError.newBuilder("BranelinErrorDomainServer")
                                                .setDomainCode(response.code())
                                                .setDomainMessage(((response.body() != null) ?
                                                        response.body().toString() : ""))
                                                .build()
                                );
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                        // A transport-level failure is reported in the client domain with the
                        // fixed code 100010 and the exception's toString as the message.
                        LogUtil.i("startAccessServer--onFailure");
                        t.printStackTrace();
                        if (listener != null) {
                            listener.failure(
                                    BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                                            .setDomainCode(100010)
                                            .setDomainMessage(t.toString())
                                            .build()
                            );
                        }
                    }
                },
                3);

    }

    /**
     * Builds the signed request body and returns null if building throws. Failures are reported to
     * the listener, when one is set, with code 10077. startAccessServer treats a null or blank
     * result as the signal to stop.
     */
    private String getRequestBodyString(final String packageName,final String productId,
                                        final String purchaseToken,
                                        final boolean isSubscription) {
        String requestBodyString = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("packageName",packageName);
            jsonObject.put("productId",productId);
            jsonObject.put("purchaseToken",purchaseToken);
            jsonObject.put("isSubscription",isSubscription);
            // The timestamp is in seconds, by integer division: 1234567890 ms becomes 1234567.
            jsonObject.put("timestamp", System.currentTimeMillis() / 1000);
            // Runs on the object before it is serialized, so any change it makes to the object
            // ends up in the body. Its return value is not used.
            WebUtil.encryptSHA256(jsonObject);
            requestBodyString = jsonObject.toString();

            if (TextUtils.isEmpty(requestBodyString) && listener != null) {
                listener.failure(
                        BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                                .setDomainCode(10077)
                                .setDomainMessage("requestBody is null")
                                .build()
                );
            }
        } catch (Exception e) {
            // requestBodyString is still null at this point, so the caller sees a null body and
            // sends nothing.
            if (listener != null) {
                listener.failure(
                        BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                                .setDomainCode(10077)
                                .setDomainMessage("requestBody error:" + e)
                                .build()
                );
            }
        }
        return requestBodyString;
    }

    /**
     * Returns true only for a non-null state whose code is 1022. A null state falls through to the
     * generic failure branch in onResponse.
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
