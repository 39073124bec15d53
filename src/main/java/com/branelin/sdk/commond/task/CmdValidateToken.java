/*
 * Verifies a token with the SDK server when the superclass calls onAppinitFinish, and returns the
 * server's data string through the BaseTask callback helper. The token comes from TokenStartInfo
 * and is sent with SDKRetrofitHelper.retryEnqueue. A success state passes the response data to
 * onFinish; every other outcome becomes a BranelinSDKError passed to onError. There is no re-send
 * loop for server state 1022, so any state other than success fails at once.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.Response;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.TokenStartInfo;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.ValidateTokenRequest;
import com.branelin.sdk.task.BaseTask;

public class CmdValidateToken extends AppinitDependentSingleTask<TokenStartInfo, String>{

    @Override
    protected void onAppinitFinish(
            final TokenStartInfo startInfo, final BaseTask<TokenStartInfo, String>.CallbackHelper callbackHelper) {
        // Uses the origin Retrofit instance rather than the purchase instance. The final argument
        // 1 and the 5 s delay are passed to SDKRetrofitHelper, which decides how they are used.
        SDKRetrofitHelper.getInstance().retryEnqueue(
                SdkUrlManager.getOriginRetrofit().create(ValidateTokenRequest.class)
                        .verifyToken(HeaderManager.getInstance().getHeadersMap(),
                                startInfo.getToken()),
                new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
                    @Override
                    public long onRetryDelay(int failureTime) {
                        // 每隔5s重试一次
                        return 5000;
                    }

                    // Left empty, so no error is reported from this method.
                    @Override
                    public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int tryTime) {
                    }

                    @Override
                    public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                        if (response.isSuccessful()) {
                            if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                                if (callbackHelper != null) {
                                    // The server's data is passed on unchanged as the task's
                                    // String result.
                                    callbackHelper.onFinish(response.body().getData());
                                }
                            } else {
                                if (callbackHelper != null) {
                                    // Any state other than success, including 1022, fails with
                                    // 100008. A null state falls back to the HTTP status and an
                                    // empty message.
                                    callbackHelper.onError(
                                            BranelinSDKError.newBuilder(100008)
                                                    .setClientMessage("validateTokenNetworkError")
                                                    .setDomainCode(response.body().getState() != null ? response.body().getState().getCode() : response.code())
                                                    .setDomainMessage(response.body().getState() != null ? response.body().getState().getMsg() : "")
                                                    .setErrorDomain("SDKErrorDomainSDKServer")
                                                    .build()
                                    );
                                }
                            }
                        } else {
                            if (callbackHelper != null) {
                                // Retrofit leaves body() null for non-2xx responses, so the
                                // message is normally empty and the status code identifies the
                                // failure.
                                callbackHelper.onError(
                                        BranelinSDKError.newBuilder(100009)
                                                .setClientMessage("validateTokenNetworkError")
                                                .setDomainCode(response.code())
                                                .setDomainMessage(((response.body() != null) ?
                                                        response.body().toString() : ""))
                                                .setErrorDomain("SDKErrorDomainSDKServer")
                                                .build());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                        t.printStackTrace();
                        if (callbackHelper != null) {
                            // A transport failure attaches the Throwable with code 100010 and no
                            // domain code.
                            callbackHelper.onError(
                                    BranelinSDKError.newBuilder(100010)
                                            .setClientMessage("validateTokenNetworkError")
                                            .setException(t)
                                            .setErrorDomain("SDKErrorDomainSDKServer")
                                            .build()
                            );
                        }
                    }
                },
                1);
    }

    /**
     * Returns false for every error. What the superclass does with that value is decided there.
     */
    @Override
    protected boolean onAppinitError(TokenStartInfo startInfo, BranelinSDKError error) {
        return false;
    }

    @Override
    public String getTaskName() {
        // The task supplies no name and returns null.
        return null;
    }
}
