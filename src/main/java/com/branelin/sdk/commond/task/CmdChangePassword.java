/*
 * Changes the account password once SDK initialisation has finished. getRequestBodyString builds a
 * JSON body holding MD5 hashes of the old (optional) and new passwords plus a timestamp, and runs
 * it through WebUtil.encryptSHA256. The result is posted to the account service with the current
 * header map through retryEnqueue. Results go to the callback: a success state gives onFinish with
 * the HTTP message. A failed server state gives 100008, a non-2xx status 100009, and a transport
 * failure 100010.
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
import com.branelin.sdk.commond.Info.ChangePasswordStartInfo;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.ChangePasswordNetworkRequest;
import com.branelin.sdk.task.BaseTask;

import org.json.JSONObject;

public class CmdChangePassword extends SdkinitDependentSingleTask<ChangePasswordStartInfo , String > {

    @Override
    protected void onSdkinitFinish(ChangePasswordStartInfo startInfo , CallbackHelper callbackHelper) {
        changePassword(startInfo, callbackHelper);
    }

    @Override
    protected boolean onSdkinitError(ChangePasswordStartInfo startInfo,BranelinSDKError error) {
        // Every init error is answered with false, and this path sends no request.
        return false;
    }

    private void changePassword(ChangePasswordStartInfo startInfo,final CallbackHelper callbackHelper){
        // A blank body means either there is no callbackHelper, so nothing was built, or building
        // failed and the error was already reported, so returning avoids a second callback.
        String params = getRequestBodyString(startInfo, callbackHelper);
        if(StringUtil.isBlank(params)){
            return;
        }
        // The header map is read when the call is created, so it carries whatever session headers
        // are set at that moment.
        SDKRetrofitHelper.getInstance().retryEnqueue(SdkUrlManager.getAccountRetrofit().create(ChangePasswordNetworkRequest.class)
                .changePassword(HeaderManager.getInstance().getHeadersMap() ,params), new SDKRetrofitHelper.RetryCallback<SDKServerResponse>(){
            @Override
            public long onRetryDelay(int tryCount) {
                // Each retry waits the same 5000 whatever tryCount is, so there is no growing
                // back-off.
                return 5000;
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable throwable, int failureTimes) {
            }

            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                if(response.isSuccessful()){
                    // A 2xx response still carries a server state, and only a success state counts
                    // as a changed password.
                    if(SDKRetrofitHelper.isSucceedState(response.body().getState())){
                        if(callbackHelper!=null){
                            // The callback gets the HTTP reason phrase from response.message(),
                            // not any field of the response body.
                            callbackHelper.onFinish(response.message());
                        }
                    }else{
                        if(callbackHelper!=null){
                            // 100008 carries the server's own state code and message, so callers
                            // can tell which business rule rejected the change.
                            callbackHelper.onError(BranelinSDKError.newBuilder(100008)
                                    .setClientMessage("ChangePasswordNetWorkError")
                                    .setDomainCode(response.body().getState().getCode())
                                    .setDomainMessage(response.body().getState().getMsg())
                                    .setErrorDomain("SDKErrorDomainSDKServer")
                                    .build());
                        }
                    }

                }else{
                    if(callbackHelper != null){
                        // 100009 is for non-2xx replies and records the HTTP status code together
                        // with the raw response text.
                        callbackHelper.onError(BranelinSDKError.newBuilder(100009)
                                .setClientMessage("ChangePasswordNetWorkError")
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
                if(callbackHelper != null){
                    // 100010 is filed under the client domain and keeps the throwable for callers
                    // to inspect.
                    callbackHelper.onError(BranelinSDKError.newBuilder(100010)
                            .setClientMessage("fetchEmailAuthCodeNetworkError")
                            .setException(t)
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .build());
                }
            }
        } , 1);

    }

    private String getRequestBodyString(ChangePasswordStartInfo startInfo , CallbackHelper callbackHelper){
        String params = null;
        // The body is only built when there is a callbackHelper; otherwise params stays null and
        // changePassword sends nothing.
        if(callbackHelper != null){
            try {
                JSONObject jsonObject = new JSONObject();
                // The old password is optional: when it is null the "oldPassword" key is left out,
                // and only the new password's hash is sent.
                if(startInfo.getOldPassword()!=null){
                    jsonObject.put("oldPassword",MD5Util.getMD5String(startInfo.getOldPassword() +"PASSWORD_SALT_PLACEHOLDER"));
                }
                jsonObject.put("newPassword" , MD5Util.getMD5String(startInfo.getNewPassword()+"PASSWORD_SALT_PLACEHOLDER"));
                // The timestamp is in whole seconds; for example 1234567 ms becomes 1234.
                jsonObject.put("timestamp", System.currentTimeMillis()/1000);
                // This runs after every field is put and before toString, so whatever it adds to
                // or changes in the object ends up in the body.
                WebUtil.encryptSHA256(jsonObject);
                params = jsonObject.toString();
                // An empty string is reported as 10060 but still returned, and changePassword's
                // isBlank check then stops the request.
                if(TextUtils.isEmpty(params)){
                    callbackHelper.onError(BranelinSDKError.newBuilder(10060)
                            .setClientMessage("ChangePasswordError")
                            .setException(new Exception("requestBody is null"))
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .build());
                }
            }catch (Exception e){
                // Any exception from hashing, JSON or the SHA256 step leaves params null and is
                // reported as 10060 in the client domain.
                callbackHelper.onError(BranelinSDKError.newBuilder(10060)
                        .setClientMessage("ChangePasswordError")
                        .setException(e)
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            }
        }

        return params;
    }

    @Override
    public String getTaskName() {
        return null;
    }
}
