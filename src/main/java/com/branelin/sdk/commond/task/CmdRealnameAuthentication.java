/*
 * Submits an ID card number and real name for real-name authentication after SDK initialization
 * finishes. The values come from IdCardStartInfo and are packed into a JSON body with a version
 * and a seconds timestamp. The body is posted with the shared headers to the addiction host
 * through SDKRetrofitHelper.retryEnqueue. The body builder reports its own errors through the
 * callback helper and leaves the body empty or null, which makes onSdkinitFinish stop before any
 * request. Once the request is sent, any 2xx reply finishes the task with the response body's
 * string form.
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
import com.branelin.sdk.commond.Info.RealNameInfoFinishMessage;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.RealnameAuthenticationRequest;
import com.branelin.sdk.task.BaseTask;

import org.json.JSONObject;

public class CmdRealnameAuthentication extends SdkinitDependentSingleTask<IdCardStartInfo, RealNameInfoFinishMessage> {

    @Override
    public String getTaskName() {
        return null;
    }

    @Override
    protected boolean onSdkinitError(IdCardStartInfo startInfo, BranelinSDKError branelinSDKError) {
        return false;
    }

    @Override
    protected void onSdkinitFinish(IdCardStartInfo startInfo,
            final BaseTask<IdCardStartInfo, RealNameInfoFinishMessage>.CallbackHelper callbackHelper) {
        // The callback helper is passed in so the builder can report errors itself. With a null
        // helper, no body is built and nothing is sent.
        String requestBody = getRequestBodyString(startInfo.getIdCardNum(),startInfo.getRealName(),callbackHelper);
        // No error is raised here, because getRequestBodyString has already reported any failure
        // when a helper exists; the task just returns.
        if(StringUtil.isBlank(requestBody)){
            return;
        }
        Call<SDKServerResponse> call = SdkUrlManager.getAddictionHost().create(RealnameAuthenticationRequest.class).realnameAuthentication(HeaderManager.getInstance().getHeadersMap(),requestBody);
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                // As with the real-name query, only the HTTP status decides success, and the
                // server state inside the body is not checked.
                if (response.isSuccessful()) {
                    if (callbackHelper != null) {
                        callbackHelper.onFinish(new RealNameInfoFinishMessage(response.body().toString()));
                    }
                }else{
                    if (callbackHelper != null) {
                        // A non-2xx status gives 100009, carrying the status code and response
                        // text.
                        callbackHelper.onError(BranelinSDKError.newBuilder(100009)
                                .setClientMessage("realnameAuthenticationNetworkError")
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
                    // 100010 means no response arrived, and the throwable is attached instead of a
                    // status code.
                    callbackHelper.onError(BranelinSDKError.newBuilder(100010)
                            .setClientMessage("realnameAuthenticationNetworkError")
                            .setException(t)
                            .setErrorDomain("SDKErrorDomainSDKServer")
                            .build());
                }
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable throwable, int tryTimes) {

            }

            @Override
            public long onRetryDelay(int retryNum) {
                // Each retry waits a fixed 5000 whatever its number, with 1 passed as
                // retryEnqueue's trailing argument.
                return 5000L;
            }
        },1);
    }

    private String getRequestBodyString(String idCardNum,String realName,
            final BaseTask<IdCardStartInfo, RealNameInfoFinishMessage>.CallbackHelper callbackHelper) {
        String requestBody = null;
        if (callbackHelper != null) {
            try {
                JSONObject bodyJson = new JSONObject();
                bodyJson.put("id_card_num", idCardNum);
                bodyJson.put("real_name", realName);
                bodyJson.put("version", 1);
                // The timestamp is in seconds since the epoch: 98765432 ms becomes 98765.
                bodyJson.put("timestamp", System.currentTimeMillis() / 1000);
                // This is called after all four fields are set and before serializing, and its
                // result is ignored, so only changes it makes to bodyJson reach the request.
                WebUtil.encryptSHA256(bodyJson);
                requestBody = bodyJson.toString();
                // An empty body reports client error 10065 but is still returned, and
                // onSdkinitFinish then checks it with StringUtil.isBlank.
                if (TextUtils.isEmpty(requestBody)) {
                    callbackHelper.onError(BranelinSDKError.newBuilder(10065)
                            .setClientMessage("realnameAuthenticationNetworkError")
                            .setException(new Exception("requestBody is null"))
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .build());
                }
            } catch (Exception e) {
                // An exception from the JSON calls or WebUtil.encryptSHA256 reports the same 10065
                // code and leaves requestBody null.
                callbackHelper.onError(BranelinSDKError.newBuilder(10065)
                        .setClientMessage("realnameAuthenticationNetworkError")
                        .setException(e)
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            }
        }
        return requestBody;
    }
}
