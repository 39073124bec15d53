/*
 * Queries the server state after SDK init and returns the raw reply. A timestamp-only JSON body is
 * signed and posted to the addiction host service. Any HTTP 2xx reply counts as success, because
 * the response's state field is not checked. The body's string form is wrapped in a
 * ServerInfoFinishMessage, and HTTP or transport failures become errors 100009 or 100010.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.Response;
import com.valderia.core.utils.encrypt.WebUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.ServerInfoFinishMessage;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.ServeStateRequest;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询服务器状态。
 */
public class CmdServeState extends SdkinitDependentSingleTask<BaseTaskStartInfo, ServerInfoFinishMessage> {

    @Override
    protected void onSdkinitFinish(BaseTaskStartInfo baseTaskStartInfo,
            final BaseTask<BaseTaskStartInfo, ServerInfoFinishMessage>.CallbackHelper callbackHelper) {

        final JSONObject requestParam = new JSONObject();
        try {
            // A JSONException here is only printed, and the request still goes out with whatever
            // the object holds.
            requestParam.put("timestamp", System.currentTimeMillis() / 1000L);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Signs whatever fields were set above, and the next line serializes the result.
        WebUtil.encryptSHA256(requestParam);
        String requestBody = requestParam.toString();

        // Uses the addiction host Retrofit instance, not the account one used by the other tasks.
        ServeStateRequest manager = SdkUrlManager.getAddictionHost().create(ServeStateRequest.class);
        Call<SDKServerResponse> call = manager.serveState(HeaderManager.getInstance().getHeadersMap(), requestBody);
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                if (response.isSuccessful()) {
                    if (callbackHelper != null) {
                        // Passes response.body().toString(), the string form of the
                        // SDKServerResponse object, to the finish message.
                        callbackHelper.onFinish(new ServerInfoFinishMessage(response.body().toString()));
                    }
                } else {
                    if (callbackHelper != null) {
                        // A non-2xx reply becomes error 100009 with the HTTP code and response
                        // text.
                        callbackHelper.onError(BranelinSDKError.newBuilder(100009).setClientMessage("serveStateInfoNetworkError")
                                .setDomainCode(response.code()).setDomainMessage(SDKRetrofitHelper.responseText(response))
                                .setErrorDomain("SDKErrorDomainSDKServer")
                                .build());
                    }
                }
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                t.printStackTrace();
                if (callbackHelper != null) {
                    // A transport failure is printed and reported as 100010 with the throwable.
                    callbackHelper.onError(BranelinSDKError.newBuilder(100010).setClientMessage("serveStateInfoNetworkError")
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
                // Fixed 5000 ms between retries; the retry count 1 is passed just below.
                return 5000L;
            }
        }, 1);
    }

    @Override
    protected boolean onSdkinitError(BaseTaskStartInfo baseTaskStartInfo, BranelinSDKError branelinSDKError) {
        return false;
    }

    @Override
    public String getTaskName() {
        // Returns a fixed name, where the reset and invite-code tasks return null.
        return "CmdServeState";
    }


}
