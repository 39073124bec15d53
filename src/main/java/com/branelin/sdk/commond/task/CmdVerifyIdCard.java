/*
 * Verifies an ID card number and real name against the addiction host once SDK init has finished.
 * The base class runs SDK init and then calls onSdkinitFinish, which builds a timestamped JSON
 * body with getRequestBodyString and enqueues it through SDKRetrofitHelper.retryEnqueue. A success
 * state finishes the task with the state's message as its String result. A rejected state, a
 * non-2xx status or a transport failure ends the task through onError. Because onSdkinitError
 * returns false, an init failure is reported by the base class as error 10022.
 */
package com.branelin.sdk.commond.task;

import android.text.TextUtils;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.Response;
import com.valderia.core.utils.encrypt.WebUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.IdCardStartInfo;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.VerifyIdCardRequest;
import com.branelin.sdk.task.BaseTask;

import org.json.JSONObject;

/**
 * Task that takes IdCardStartInfo and finishes with a String; its request is sent only after SDK
 * init succeeds.
 */
@Deprecated
public class CmdVerifyIdCard extends SdkinitDependentSingleTask<IdCardStartInfo, String> {

    /**
     * Called by the base class after a successful init. It returns early without a request when no
     * body was built, since getRequestBodyString has either already reported the error or had no
     * callbackHelper to report to.
     */
    @Override
    protected void onSdkinitFinish(IdCardStartInfo idCardStartInfo, final BaseTask<IdCardStartInfo, String>.CallbackHelper callbackHelper) {

        String requestBody = getRequestBodyString(idCardStartInfo.getIdCardNum(), idCardStartInfo.getRealName(), callbackHelper);

        if (StringUtil.isBlank(requestBody)) {
            return;
        }

        VerifyIdCardRequest verifyIdCardRequest = SdkUrlManager.getAddictionHost().create(VerifyIdCardRequest.class);
        // A success state passes the state's message to onFinish. The final 1 and onRetryDelay's 5
        // seconds are handed to retryEnqueue.
        SDKRetrofitHelper.getInstance().<SDKServerResponse>retryEnqueue(verifyIdCardRequest.verifyIdCard(HeaderManager.getInstance().getHeadersMap(), requestBody), new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                if (response.isSuccessful()) {
                    if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                        if (callbackHelper != null) {
                            callbackHelper.onFinish(response.body().getState().getMsg());
                        }
                    } else {
                        // Non-success state: the error carries the state's code and message.
                        if (callbackHelper != null) {
                            callbackHelper.onError(BranelinSDKError
                                    .newBuilder(100008)
                                    .setClientMessage("verifyIdCardNetworkError")
                                    .setDomainCode(response.body().getState().getCode())
                                    .setDomainMessage(response.body().getState().getMsg())
                                    .setErrorDomain("SDKErrorDomainSDKServer")
                                    .build());
                        }

                    }
                } else {
                    // Non-2xx status: the HTTP status and SDKRetrofitHelper.responseText of the
                    // response are reported under 100009.
                    if (callbackHelper != null) {
                        callbackHelper.onError(BranelinSDKError
                                .newBuilder(100009)
                                .setClientMessage("verifyIdCardNetworkError")
                                .setDomainCode(response.code())
                                .setDomainMessage(SDKRetrofitHelper.responseText(response))
                                .setErrorDomain("SDKErrorDomainSDKServer")
                                .build());
                    }
                }
            }

            // Receives retry notices from retryEnqueue and does nothing with them.
            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryTimes) {

            }

            // Transport or conversion failure, reported as 100010 with the throwable attached.
            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                t.printStackTrace();
                if (callbackHelper != null) {
                    callbackHelper.onError(BranelinSDKError
                            .newBuilder(100010)
                            .setClientMessage("verifyIdCardNetworkError")
                            .setException(t)
                            .setErrorDomain("SDKErrorDomainSDKServer")
                            .build());
                }
            }

            @Override
            public long onRetryDelay(int retryTimes) {
                return 5 * 1000;
            }
        }, 1);
    }

    @Override
    public String getTaskName() {
        return null;
    }


    /**
     * Returns null without reporting anything when callbackHelper is null. On an exception it
     * reports a 10062 client-domain error and returns null.
     */
    private String getRequestBodyString(String id_card_num, String real_name, BaseTask<IdCardStartInfo, String>.CallbackHelper callbackHelper) {
        String requestBody = null;
        if (callbackHelper != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id_card_num", id_card_num);
                jsonObject.put("real_name", real_name);
                // Seconds, not milliseconds: 12,345 ms becomes 12.
                jsonObject.put("timestamp", (System.currentTimeMillis() / 1000));
                // Applied before toString, so its changes to jsonObject are in the body.
                WebUtil.encryptSHA256(jsonObject);
                requestBody = jsonObject.toString();
                if (TextUtils.isEmpty(requestBody)) {
                    callbackHelper.onError(BranelinSDKError
                            .newBuilder(10062)
                            .setClientMessage("verifyIdCardNetworkError")
                            .setException(new Exception("requestBody is null"))
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .build());
                }
            } catch (Exception e) {
                callbackHelper.onError(BranelinSDKError
                        .newBuilder(10062)
                        .setClientMessage("verifyIdCardNetworkError")
                        .setException(e)
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            }
        }
        return requestBody;
    }

    /**
     * Returning false lets the base class report the init failure as error 10022.
     */
    @Override
    protected boolean onSdkinitError(IdCardStartInfo idCardStartInfo, BranelinSDKError branelinSDKError) {
        return false;
    }


}
