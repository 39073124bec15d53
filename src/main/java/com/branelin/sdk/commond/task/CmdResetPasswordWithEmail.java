/*
 * Resets an account password using an email verification code once SDK initialization finishes.
 * onSdkinitFinish unpacks the email, new password and code from EmailAuthCodeStartInfo. The body
 * builder hashes the password, adds a seconds timestamp and reports its own errors. The request
 * then goes with the shared headers to the account host through SDKRetrofitHelper.retryEnqueue.
 * Success needs both a 2xx status and a succeeding server state, and it finishes the task with the
 * HTTP status message rather than any body data.
 */
package com.branelin.sdk.commond.task;

import android.text.TextUtils;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.Response;
import com.valderia.core.utils.encrypt.MD5Util;
import com.valderia.core.utils.encrypt.WebUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.EmailAuthCodeStartInfo;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.ModifyEmailPasswordRequest;
import com.branelin.sdk.task.BaseTask;

import org.json.JSONObject;

public class CmdResetPasswordWithEmail extends SdkinitDependentSingleTask<EmailAuthCodeStartInfo, String> {

    @Override
    public String getTaskName() {
        return null;
    }

    @Override
    protected boolean onSdkinitError(EmailAuthCodeStartInfo startInfo, BranelinSDKError branelinSDKError) {
        return false;
    }

    @Override
    protected void onSdkinitFinish(EmailAuthCodeStartInfo startInfo,
            BaseTask<EmailAuthCodeStartInfo, String>.CallbackHelper callbackHelper) {
        resetPasswordWithEmail(startInfo.getEmail(), startInfo.getPassword(), startInfo.getCode(), callbackHelper);
    }

    private void resetPasswordWithEmail(String email, String password, String code,
            final BaseTask<EmailAuthCodeStartInfo, String>.CallbackHelper callbackHelper) {
        String requestBody = getRequestBodyString(email, password, code, callbackHelper);
        // A blank body means the builder failed or had no callback helper to report to. In either
        // case no request is sent, and with a helper the error has already been delivered.
        if(StringUtil.isBlank(requestBody)){
            return;
        }
        Call<SDKServerResponse> call = SdkUrlManager.getAccountRetrofit().create(ModifyEmailPasswordRequest.class).modifyEmailPassword(HeaderManager.getInstance().getHeadersMap(), requestBody);
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                if (response.isSuccessful()) {
                    // Both checks must pass: a 2xx status alone still fails if isSucceedState
                    // rejects the body's state.
                    if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                        if (callbackHelper != null) {
                            // response.message() is the HTTP reason phrase, such as "OK" for
                            // status 200, not text from the server's body.
                            callbackHelper.onFinish(response.message());
                        }
                    } else {
                        if (callbackHelper != null) {
                            // Unlike the HTTP-level errors, a failing state reports the server's
                            // own state code and message rather than the HTTP status.
                            callbackHelper.onError(BranelinSDKError.newBuilder(100008)
                                    .setClientMessage("modifyPasswordWithEmailNetworkError")
                                    .setDomainCode(response.body().getState().getCode())
                                    .setDomainMessage(response.body().getState().getMsg())
                                    .setErrorDomain("SDKErrorDomainSDKServer")
                                    .build());
                        }
                    }
                } else {
                    if (callbackHelper != null) {
                        // A non-2xx status gives 100009, carrying the status code and response
                        // text.
                        callbackHelper.onError(BranelinSDKError.newBuilder(100009)
                                .setClientMessage("modifyPasswordWithEmailNetworkError")
                                .setDomainCode(response.code())
                                .setDomainMessage(SDKRetrofitHelper.responseText(response))
                                .setErrorDomain("SDKErrorDomainSDKServer")
                                .build());
                    }
                }
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                t.printStackTrace();
                if (callbackHelper != null) {
                    // 100010 means the call produced no response, and the throwable is attached
                    // instead.
                    callbackHelper.onError(BranelinSDKError.newBuilder(100010)
                            .setClientMessage("modifyPasswordWithEmailNetworkError")
                            .setException(t)
                            .setErrorDomain("SDKErrorDomainSDKServer")
                            .build());
                }
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable throwable, int number) {

            }

            @Override
            public long onRetryDelay(int retryNum) {
                // Each retry waits a fixed 5000 whatever its number, with 1 passed as
                // retryEnqueue's trailing argument.
                return 5000L;
            }
        }, 1);
    }

    private String getRequestBodyString(String email, String password, String code,
            final BaseTask<EmailAuthCodeStartInfo, String>.CallbackHelper callbackHelper) {
        String requestBody = null;
        // Without a callback helper nothing is built and null is returned, so no request is made
        // and no error can be reported.
        if (callbackHelper != null) {
            try {
                JSONObject bodyJson = new JSONObject();
                bodyJson.put("email", email);
                // password is salted and hashed before it is sent
                bodyJson.put("new_password", MD5Util.getMD5String(password + "PASSWORD_SALT_PLACEHOLDER"));
                bodyJson.put("code", code);
                // The timestamp is in whole seconds: 4567890 ms becomes 4567.
                bodyJson.put("timestamp", System.currentTimeMillis() / 1000);
                // This runs after every field is in place and before toString, and its result is
                // ignored, so only changes it makes to bodyJson are sent.
                WebUtil.encryptSHA256(bodyJson);
                requestBody = bodyJson.toString();
                // An empty body reports client error 10059 yet is still returned, and
                // resetPasswordWithEmail then stops on it through StringUtil.isBlank.
                if (TextUtils.isEmpty(requestBody)) {
                    callbackHelper.onError(BranelinSDKError.newBuilder(10059)
                            .setClientMessage("modifyPasswordWithEmailNetworkError")
                            .setException(new Exception("requestBody is null"))
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .build());
                }
            } catch (Exception e) {
                // Exceptions while building or processing the JSON share code 10059 and leave the
                // body null.
                callbackHelper.onError(BranelinSDKError.newBuilder(10059)
                        .setClientMessage("modifyPasswordWithEmailNetworkError")
                        .setException(e)
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            }
        }
        return requestBody;
    }

}
