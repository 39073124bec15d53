/*
 * Asks the account service to send an email authentication code once SDK initialization has
 * finished. The email and a current timestamp in seconds are put in a JSON object, processed by
 * WebUtil.encryptSHA256, and sent as the request body with the shared headers. If the body cannot
 * be built, error 10059 is reported and no request is sent. The queued call then reports HTTP
 * failures as 100009, a non-success server state as 100008 and transport failures after retrying
 * as 100010. On success the callback receives the HTTP status message rather than anything read
 * from the body.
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
import com.branelin.sdk.commond.Info.EmailAuthCodeStartInfo;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.FetchEmailAuthCodeRequest;
import com.branelin.sdk.task.BaseTask;

import org.json.JSONObject;


public class CmdFetchEmailAuthCode extends SdkinitDependentSingleTask<EmailAuthCodeStartInfo,String> {

    @Override
    protected void onSdkinitFinish(EmailAuthCodeStartInfo inputVar, CallbackHelper cb) {

        // The email is passed on unchanged; its format is not checked before it goes into the
        // request body.
        fetchEmailAuthCode(inputVar.getEmail(), cb);
    }

    private void fetchEmailAuthCode(String email, final CallbackHelper callbackHelper){

        // A blank result means nothing is sent. Either getRequestBodyString has already reported
        // the error, or the callback helper was null and no body was built.
        String requestBody = getRequestBodyString(email, callbackHelper);
        if (StringUtil.isBlank(requestBody)) return;

        SDKRetrofitHelper.getInstance().retryEnqueue(
            SdkUrlManager.getAccountRetrofit().create(FetchEmailAuthCodeRequest.class)
                .fetchEmailAuthCode(HeaderManager.getInstance().getHeadersMap(), requestBody)
            , new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
                @Override
                public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                    if (!response.isSuccessful()) {
                        if (callbackHelper != null)
                            callbackHelper.onError(BranelinSDKError
                                    .newBuilder(100009)
                                    .setClientMessage("fetchEmailAuthCodeNetworkError")
                                    .setDomainCode(response.code())
                                    .setDomainMessage(SDKRetrofitHelper.responseText(response))
                                    .setErrorDomain("SDKErrorDomainSDKServer")
                                    .build());
                    } else {
                        if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                            if (callbackHelper != null)
                                callbackHelper.onFinish(response.message());
                        } else {
                            if (callbackHelper != null)
                                callbackHelper.onError(BranelinSDKError
                                        .newBuilder(100008)
                                        .setClientMessage("fetchEmailAuthCodeNetworkError")
                                        .setDomainCode(response.body().getState().getCode())
                                        .setDomainMessage(response.body().getState().getMsg())
                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                        .build());
                        }
                    }
                }

                @Override
                public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                    // Reached once retrying ends without a response. Unlike the HTTP and state
                    // branches, this branch uses the SDKErrorDomainSDKClient domain.
                    t.printStackTrace();
                    if (callbackHelper != null)
                        callbackHelper.onError(BranelinSDKError
                                .newBuilder(100010)
                                .setClientMessage("fetchEmailAuthCodeNetworkError")
                                .setException(t) //重试之后仍旧有异常
                                .setErrorDomain("SDKErrorDomainSDKClient")
                                .build());
                }

                @Override
                public void onRetryFailure(Call<SDKServerResponse> call, Throwable throwable, int currentRetryCount) {

                }

                @Override
                public long onRetryDelay(int currentRetryCount) {
                    // Returns the same value for every retry count.
                    return 5000;
                }
            }, 1);
    }

    /**
     * Builds the body and reports error 10059 itself on failure, so the caller only has to check
     * for a blank result. With a null callbackHelper nothing is built and null is returned.
     */
    private String getRequestBodyString(String email, CallbackHelper callbackHelper){
        String requestBody = null;
        if (callbackHelper != null){
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("email", email); //邮箱
                // Seconds since the epoch: 1700000000123 ms divided by 1000 gives 1700000000,
                // because the integer division drops the milliseconds.
                jsonObject.put("timestamp",System.currentTimeMillis() / 1000); //unix时间戳
                // Its return value is ignored, so it is called only for its effect on jsonObject.
                // It must run before toString below for that effect to reach the body.
                WebUtil.encryptSHA256(jsonObject);

                requestBody = jsonObject.toString();

                if (TextUtils.isEmpty(requestBody)){ //非预期
                    callbackHelper.onError(BranelinSDKError
                            .newBuilder(10059)
                            .setClientMessage("fetchEmailAuthCodeNetworkError")
                            .setException(new Exception("requestBody is null"))
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .build());
                }
            } catch (Exception ex){ //非预期
                // An exception while building the body leaves requestBody null, so the caller sees
                // a blank body and sends nothing.
                callbackHelper.onError(BranelinSDKError
                        .newBuilder(10059)
                        .setClientMessage("fetchEmailAuthCodeNetworkError")
                        .setException(ex)
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            }
        }
        return requestBody;
    }

    @Override
    protected boolean onSdkinitError(EmailAuthCodeStartInfo inputVar, BranelinSDKError error) {
        return false;
    }

    @Override
    public String getTaskName() {
        return null;
    }
}
