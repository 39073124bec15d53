/*
 * Requests an authentication code for a phone number once SDK initialisation has finished,
 * returning a String through the task's callback helper. onSdkinitFinish hands the phone number to
 * getMobileAuthCode. That method gets a signed body from getRequestBodyString, which reports its
 * own build errors, and posts it to the account Retrofit instance with the common header map.
 * SDKRetrofitHelper gets a single attempt. On success the result string is the HTTP response
 * message, not the data field of the body. Failures use codes 10059 for the body, 100008 for the
 * server state, 100009 for HTTP and 100010 for transport.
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
import com.branelin.sdk.commond.Info.MobileAuthCodeStartInfo;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.MobileAuthCodeRequest;
import com.branelin.sdk.task.BaseTask;

import org.json.JSONObject;

public class CmdGetMobileAuthCode extends SdkinitDependentSingleTask<MobileAuthCodeStartInfo, String> {

    @Override
    protected void onSdkinitFinish(MobileAuthCodeStartInfo startInfo, BaseTask<MobileAuthCodeStartInfo, String>.CallbackHelper callbackHelper) {
        // Only the phone number is taken from the start info; the helper is passed through for all
        // reporting.
        getMobileAuthCode(startInfo.getPhoneNumber(),callbackHelper);
    }

    @Override
    protected boolean onSdkinitError(MobileAuthCodeStartInfo startInfo, final BranelinSDKError branelinSDKError) {
        // Returns false for every init error, and the error itself is not used.
        return false;
    }

    private void getMobileAuthCode(String phoneNum,final BaseTask<MobileAuthCodeStartInfo, String>.CallbackHelper callbackHelper) {
        // getRequestBodyString has already reported any failure through callbackHelper. It returns
        // null when building failed or when the helper is null.
        String requestBody = getRequestBodyString(phoneNum,callbackHelper);
        // A blank body ends the request silently, because the error, if any, was already sent
        // inside getRequestBodyString.
        if (StringUtil.isBlank(requestBody)) {
            return;
        }
        final MobileAuthCodeRequest mobileAuthCodeRequest = SdkUrlManager.getAccountRetrofit().create(MobileAuthCodeRequest.class);
        // Unlike the banner and balance requests, this one sends the shared header map rather than
        // a sign derived from the body.
        final Call<SDKServerResponse> getMobileAuthCodeCall = mobileAuthCodeRequest.getMobileAuthCode(HeaderManager.getInstance().getHeadersMap(), requestBody);
        SDKRetrofitHelper.getInstance().retryEnqueue(
                getMobileAuthCodeCall,
                new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
                    @Override
                    public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                        if (response.isSuccessful()) {
                            if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                                // Each callback is null-checked, although getRequestBodyString
                                // already returns null for a null helper, which stops the request
                                // earlier.
                                if (null != callbackHelper) {
                                    // Retrofit's message() is the HTTP status reason phrase, such
                                    // as "OK", so callers receive that phrase rather than any
                                    // server data.
                                    callbackHelper.onFinish(response.message());
                                }
                            } else {
                                if (null != callbackHelper) {
                                    // The server state rejected the request, so the server's code
                                    // and message are passed on with client code 100008.
                                    callbackHelper.onError(BranelinSDKError
                                            .newBuilder(100008)
                                            .setClientMessage("getMobileAuthCodeNetworkError")
                                            .setDomainCode(response.body().getState().getCode())
                                            .setDomainMessage(response.body().getState().getMsg())
                                            .setErrorDomain("SDKErrorDomainSDKServer")
                                            .build());
                                }
                            }
                        } else {
                            if (null != callbackHelper) {
                                // A non-2xx HTTP reply is reported with client code 100009 and the
                                // HTTP status as the domain code.
                                callbackHelper.onError(BranelinSDKError
                                        .newBuilder(100009)
                                        .setClientMessage("getMobileAuthCodeNetworkError")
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
                        if (null != callbackHelper) {
                            // Transport failures here are placed in the client error domain with
                            // code 100010.
                            callbackHelper.onError(
                                    BranelinSDKError
                                            .newBuilder(100010)
                                            .setClientMessage("getMobileAuthCodeNetworkError")
                                            .setException(t)
                                            .setErrorDomain("SDKErrorDomainSDKClient")
                                            .build());
                        }
                    }

                    @Override
                    public void onRetryFailure(Call<SDKServerResponse> call, Throwable throwable, int tryTimes) {

                    }

                    @Override
                    public long onRetryDelay(int tryTimes) {
                        // A 5000 ms delay is returned, but with an attempt count of 1 no retry is
                        // requested.
                        return 5 * 1000;
                    }
                },
                1
        );
    }

    private String getRequestBodyString(String phoneNumber, BaseTask<MobileAuthCodeStartInfo, String>.CallbackHelper callbackHelper) {
        // Stays null when callbackHelper is null, so without a helper no body is built at all.
        String requestBody = null;
        if (null != callbackHelper) {
            try {
                JSONObject body = new JSONObject();
                body.put("phone_number", phoneNumber);
                // The timestamp is in whole seconds since the epoch.
                body.put("timestamp", System.currentTimeMillis() / 1000);
                // Signing runs after both fields are added, so it sees the complete body before it
                // is serialised.
                WebUtil.encryptSHA256(body);
                requestBody = body.toString();
                // Reports an empty string as error 10059, but requestBody is still returned, and
                // the caller's isBlank check then stops the request.
                if (TextUtils.isEmpty(requestBody)) {
                    callbackHelper.onError(BranelinSDKError
                            .newBuilder(10059)
                            .setClientMessage("getMobileAuthCodeNetworkError")
                            .setException(new Exception("requestBody is null"))
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .build());
                }
            } catch (Exception e) {
                // A build or signing exception is reported as 10059; requestBody stays null, so
                // the caller stops.
                callbackHelper.onError(BranelinSDKError
                        .newBuilder(10059)
                        .setClientMessage("getMobileAuthCodeNetworkError")
                        .setException(e)
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            }
        }
        return requestBody;
    }

    @Override
    public String getTaskName() {
        // This task reports a null name.
        return null;
    }
}
