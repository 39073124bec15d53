/*
 * Resets an account password with a phone number and SMS code once SDK initialization has
 * finished. onSdkinitFinish reads the phone, new password and code from the start info and hands
 * them to resetPasswordWithMobile. That method asks getRequestBodyString for a signed JSON body
 * and stops if the body is blank. Otherwise it posts the body with the shared header map through
 * the account Retrofit service. The retrying callback turns the outcome into onFinish or onError
 * on the callback helper. Build failures use client-domain error 10059, and server or transport
 * failures use 100008, 100009 or 100010.
 */
package com.branelin.sdk.commond.task;

import android.text.TextUtils;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.encrypt.MD5Util;
import com.valderia.core.utils.encrypt.WebUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.MobileAuthCodeStartInfo;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.ModifyMobilePasswordRequest;
import com.branelin.sdk.task.BaseTask;

import org.json.JSONObject;

/**
 * 使用手机号重置密码。
 */

public class CmdResetPasswordWithMobile extends SdkinitDependentSingleTask<MobileAuthCodeStartInfo, String> {

    @Override
    protected void onSdkinitFinish(MobileAuthCodeStartInfo startInfo,
            BaseTask<MobileAuthCodeStartInfo, String>.CallbackHelper callbackHelper) {

        // The three values are passed on unchanged; the password is hashed later, in
        // getRequestBodyString.
        String mPhone = startInfo.getPhoneNumber();
        String mPassword = startInfo.getPwd();
        String mSmsCode = startInfo.getCode();
        resetPasswordWithMobile(mPhone, mPassword, mSmsCode, callbackHelper);
    }

    @Override
    protected boolean onSdkinitError(MobileAuthCodeStartInfo startInfo, BranelinSDKError branelinSDKError) {
        // Returns false for every init error and ignores both arguments.
        return false;
    }

    @Override
    public String getTaskName() {
        return null;
    }

    private void resetPasswordWithMobile(String mPhone, String mPassword, String mSmsCode,
            final BaseTask<MobileAuthCodeStartInfo, String>.CallbackHelper callbackHelper) {

        // getRequestBodyString reports its own failures through callbackHelper, so a blank result
        // here just ends the method with no second callback; with a null callbackHelper nothing is
        // sent at all.
        String requestBodyString = getRequestBodyString(mPhone, mPassword, mSmsCode, callbackHelper);

        if (StringUtil.isBlank(requestBodyString)) {
            return;
        }

        // The service interface is created from the account Retrofit instance, and the current
        // shared header map is attached to the call.
        ModifyMobilePasswordRequest manager = SdkUrlManager.getAccountRetrofit().create(ModifyMobilePasswordRequest.class);
        Call<SDKServerResponse> call = manager.modifyMobilePassword(HeaderManager.getInstance().getHeadersMap(), requestBodyString);
        // The trailing 1 and the onRetryDelay value are the retry settings handed to
        // SDKRetrofitHelper; onRetryFailure is left empty, so this class adds no handling there.
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {

            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                // An HTTP 2xx reply still needs a success state in its body; a non-success state
                // becomes error 100008 carrying the server's state code and message.
                if (response.isSuccessful()) {
                    if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                        if (callbackHelper != null) {
                            // onFinish receives response.message(), the HTTP status text, not data
                            // from the response body.
                            callbackHelper.onFinish(response.message());
                        }
                    } else {
                        if (callbackHelper != null) {
                            callbackHelper.onError(BranelinSDKError.newBuilder(100008).setClientMessage("modifyPasswordWithMobileNetworkError")
                                    .setDomainCode(response.body().getState().getCode()).setDomainMessage(response.body().getState().getMsg())
                                    .setErrorDomain("SDKErrorDomainSDKServer")
                                    .build());
                        }
                    }
                } else {
                    // A non-2xx reply becomes error 100009 with the HTTP status code and the
                    // response text from SDKRetrofitHelper.
                    if (callbackHelper != null) {
                        callbackHelper.onError(BranelinSDKError.newBuilder(100009).setClientMessage("modifyPasswordWithMobileNetworkError")
                                .setDomainCode(response.code()).setDomainMessage(SDKRetrofitHelper.responseText(response))
                                .setErrorDomain("SDKErrorDomainSDKServer")
                                .build());
                    }
                }
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                // A transport failure is printed and reported as error 100010 with the throwable
                // attached.
                t.printStackTrace();
                if (callbackHelper != null) {
                    callbackHelper.onError(BranelinSDKError.newBuilder(100010).setClientMessage("modifyPasswordWithMobileNetworkError")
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
                // Each retry waits a fixed 5000 ms, whatever tryTimes is.
                return 5000L;
            }
        }, 1);
    }

    /**
     * Returns null when callbackHelper is null, so no request is built when there is nowhere to
     * report the result.
     */
    private String getRequestBodyString(String mPhone, String mPassword, String mSmsCode,
            final BaseTask<MobileAuthCodeStartInfo, String>.CallbackHelper callbackHelper) {
        String requestBody = null;
        if (callbackHelper != null) {
            try {
                JSONObject requestParam = new JSONObject();
                // The new password is salted and MD5-hashed before it goes into the JSON; the
                // parameter is reassigned, so only the hash is put under new_password.
                mPassword = MD5Util.getMD5String(mPassword + "PASSWORD_SALT_PLACEHOLDER");
                requestParam.put("phone_number", mPhone);
                requestParam.put("new_password", mPassword);
                requestParam.put("code", mSmsCode);
                // Timestamp in whole seconds, e.g. 1234567 ms / 1000 gives 1234.
                requestParam.put("timestamp", System.currentTimeMillis() / 1000L);
                // Signing runs after every field is put, and toString on the next line serializes
                // requestParam as it stands after this call.
                WebUtil.encryptSHA256(requestParam);
                requestBody = requestParam.toString();


                // An empty body is reported as client error 10059; the empty string is still
                // returned, and the caller treats it as blank.
                if (TextUtils.isEmpty(requestBody)) {
                    callbackHelper.onError(BranelinSDKError.newBuilder(10059).setClientMessage("modifyPasswordWithMobileNetworkError")
                            .setException(new Exception("requestBody is null"))
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .build());
                }
                // Logs the current header map at debug level.
                LogUtil.d("CmdResetPasswordWithMobile requestHeaders -->" + HeaderManager.getInstance().getHeadersMap());
            } catch (Exception e) {
                // Exceptions from hashing, JSON building, signing or logging are all reported as
                // client error 10059.
                callbackHelper.onError(BranelinSDKError.newBuilder(10059).setClientMessage("modifyPasswordWithMobileNetworkError")
                        .setException(e)
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            }
        }
        return requestBody;
    }
}
