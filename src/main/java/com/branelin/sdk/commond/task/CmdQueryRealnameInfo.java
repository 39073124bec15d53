/*
 * Queries real-name information once SDK initialization has finished, sending only the shared
 * request headers to the addiction host and passing the outcome to the task's callback helper. The
 * request goes through SDKRetrofitHelper.retryEnqueue. Any 2xx HTTP response finishes the task
 * with the string form of the response body. A non-2xx status or a transport failure ends the task
 * with an error instead.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.Response;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.RealNameInfoFinishMessage;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.QueryRealnameInfoRequest;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;

public class CmdQueryRealnameInfo extends SdkinitDependentSingleTask<BaseTaskStartInfo, RealNameInfoFinishMessage> {

    @Override
    public String getTaskName() {
        return null;
    }

    @Override
    protected boolean onSdkinitError(BaseTaskStartInfo startInfo, BranelinSDKError branelinSDKError) {
        // Every initialization error gets the same answer, false, and nothing is reported through
        // a callback helper here.
        return false;
    }

    @Override
    protected void onSdkinitFinish(BaseTaskStartInfo startInfo,
            final BaseTask<BaseTaskStartInfo, RealNameInfoFinishMessage>.CallbackHelper callbackHelper) {
        Call<SDKServerResponse> call = SdkUrlManager.getAddictionHost()
                .create(QueryRealnameInfoRequest.class)
                .queryRealnameInfo(
                        HeaderManager.getInstance().getHeadersMap());
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                // Only the HTTP status is checked here; the server state inside the body is not
                // inspected, so a 2xx reply finishes the task whatever that state holds.
                if (response.isSuccessful()) {
                    if (callbackHelper != null) {
                        callbackHelper.onFinish(new RealNameInfoFinishMessage(response.body().toString()));
                    }
                } else {
                    if (callbackHelper != null) {
                        // 100009 marks an HTTP-level failure. The status code and response text
                        // become the domain code and message, so the caller sees what the server
                        // returned.
                        callbackHelper.onError(BranelinSDKError.newBuilder(100009)
                                .setClientMessage("queryRealnameInfoNetworkError")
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
                    // 100010 marks a call that produced no response at all, so the throwable is
                    // attached in place of a status code.
                    callbackHelper.onError(BranelinSDKError.newBuilder(100010)
                            .setClientMessage("queryRealnameInfoNetworkError")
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
                // The delay is the same 5000 for every retry number rather than growing per
                // attempt, and 1 is passed as retryEnqueue's trailing argument.
                return 5000L;
            }
        }, 1);
    }

}
