/*
 * Submits an invite code after SDK init and returns the inviter's game account id read from the
 * reply's data field. onSdkinitFinish gets a signed body from getRequestBodyString and returns
 * early if it is blank. It then posts the body through the account service with retry. On a
 * success state, getData() is parsed as JSON and one key is handed to onFinish. Parse errors and
 * non-success states both use code 100008 and differ only in client message. HTTP and transport
 * failures use 100009 and 100010, and body-building failures use client error 10061.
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
import com.branelin.sdk.commond.Info.InviteCodeStartInfo;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.UploadInviteCodeRequest;
import com.branelin.sdk.task.BaseTask;

import org.json.JSONObject;

/**
 * 上传邀请码
 */

public class CmdUploadInviteCode extends SdkinitDependentSingleTask<InviteCodeStartInfo, String> {

    @Override
    protected void onSdkinitFinish(InviteCodeStartInfo startInfo,
            final BaseTask<InviteCodeStartInfo, String>.CallbackHelper callbackHelper) {
        // A blank result means callbackHelper was null or an error was already reported, so
        // returning here avoids a second callback.
        String requestBodyString = getRequestBodyString(startInfo.getInviteCode(), callbackHelper);
        if (StringUtil.isBlank(requestBodyString)) {
            return;
        }

        // Built on the account Retrofit instance with the current shared headers.
        UploadInviteCodeRequest manager = SdkUrlManager.getAccountRetrofit().create(UploadInviteCodeRequest.class);
        Call<SDKServerResponse> call = manager.uploadInviteCode(HeaderManager.getInstance().getHeadersMap(), requestBodyString);
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                if (response.isSuccessful()) {
                    // The reply must be HTTP 2xx and carry a success state before its data is
                    // read.
                    if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                        try {
                            // getData() must hold a JSON object string; e.g.
                            // {"invitor_game_account_id":"42"} yields "42" for onFinish.
                            JSONObject jsonObject = new JSONObject(response.body().getData());
                            // getString throws if the key is absent, which lands in the catch
                            // below.
                            String inviteCode = jsonObject.getString("invitor_game_account_id");
                            if (callbackHelper != null) {
                                callbackHelper.onFinish(inviteCode);
                            }
                        } catch (Exception e) {
                            // The catch covers both the parse and the onFinish call; anything
                            // thrown by either arrives as 100008 with the exception attached.
                            e.printStackTrace();
                            if (callbackHelper != null) {
                                callbackHelper.onError(BranelinSDKError.newBuilder(100008).setClientMessage("uploadInviteCodeParamsParseError")
                                        .setException(e)
                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                        .build());
                            }
                        }
                    } else {
                        if (callbackHelper != null) {
                            // A non-success state becomes 100008 with the server's state code and
                            // message.
                            callbackHelper.onError(BranelinSDKError.newBuilder(100008).setClientMessage("uploadInviteCodeNetworkError")
                                    .setDomainCode(response.body().getState().getCode()).setDomainMessage(response.body().getState().getMsg())
                                    .setErrorDomain("SDKErrorDomainSDKServer")
                                    .build());
                        }
                    }
                } else {
                    if (callbackHelper != null) {
                        // A non-2xx reply becomes 100009 with the HTTP code and response text.
                        callbackHelper.onError(BranelinSDKError.newBuilder(100009).setClientMessage("uploadInviteCodeNetworkError")
                                .setDomainCode(response.code()).setDomainMessage(SDKRetrofitHelper.responseText(response))
                                .setErrorDomain("SDKErrorDomainSDKServer")
                                .build());
                    }
                }
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                // A transport failure is printed and reported as 100010.
                t.printStackTrace();
                if (callbackHelper != null) {
                    callbackHelper.onError(BranelinSDKError.newBuilder(100010).setClientMessage("uploadInviteCodeNetworkError")
                            .setException(t)
                            .setErrorDomain("SDKErrorDomainSDKServer")
                            .build());
                }
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable throwable, int tryTimes) {
            }

            @Override
            public long onRetryDelay(int tryTimes) {
                // Fixed 5000 ms retry delay, with the count 1 passed below.
                return 5000L;
            }
        }, 1);
    }

    /**
     * Returns null when callbackHelper is null, so nothing is sent without somewhere to report.
     */
    private String getRequestBodyString(String inviteCode,
            final BaseTask<InviteCodeStartInfo, String>.CallbackHelper callbackHelper) {
        String requestBody = null;
        if (callbackHelper != null) {
            try {
                JSONObject requestParam = new JSONObject();
                requestParam.put("code", inviteCode);
                // Seconds since the epoch, from integer division of the millisecond clock.
                requestParam.put("timestamp", System.currentTimeMillis() / 1000L);
                // Signing runs after both fields are put, and the signed object is serialized
                // next.
                WebUtil.encryptSHA256(requestParam);
                requestBody = requestParam.toString();

                // An empty body is reported as client error 10061 and returned, and the caller
                // treats it as blank.
                if (TextUtils.isEmpty(requestBody)) {
                    callbackHelper.onError(BranelinSDKError.newBuilder(10061).setClientMessage("uploadInviteCodeNetworkError")
                            .setException(new Exception("requestBody is null"))
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .build());
                }
            } catch (Exception e) {
                // Any exception while building or signing is reported as client error 10061.
                callbackHelper.onError(BranelinSDKError.newBuilder(10061).setClientMessage("uploadInviteCodeNetworkError")
                        .setException(e)
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            }
        }

        return requestBody;
    }

    @Override
    protected boolean onSdkinitError(InviteCodeStartInfo startInfo, BranelinSDKError branelinSDKError) {
        // Returns false for every init error, ignoring both arguments.
        return false;
    }

    @Override
    public String getTaskName() {
        return null;
    }
}
