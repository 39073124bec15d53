/*
 * Deprecated task that fetches ID card information from the addiction host after SDK
 * initialization. It returns the raw data string wrapped in a FetchIdCardInfoFinishMessage. The
 * request carries only the shared headers and goes through retryEnqueue. HTTP failures map to
 * 100009, a non-success server state to 100008 and transport failures after retrying to 100010,
 * each guarded against a null callback.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.Response;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.FetchIdCardInfoFinishMessage;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.FetchIdCardInfoRequest;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;

@Deprecated
public class CmdFetchIdCardInfo  extends SdkinitDependentSingleTask<BaseTaskStartInfo,FetchIdCardInfoFinishMessage> {


    @Override
    protected void onSdkinitFinish(BaseTaskStartInfo inputVar, final CallbackHelper cb) {
        // Uses the Retrofit from getAddictionHost, not the account Retrofit used by the
        // invite-code and email tasks.
        SDKRetrofitHelper.getInstance().retryEnqueue(
            SdkUrlManager.getAddictionHost().create(FetchIdCardInfoRequest.class)
                    .fetchIdCardInfo(HeaderManager.getInstance().getHeadersMap())
                , new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
                    @Override
                    public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                        // The HTTP status is checked first, so body() is read only for 2xx
                        // responses.
                        if (!response.isSuccessful()) {
                            if (cb != null)
                                cb.onError(BranelinSDKError
                                        .newBuilder(100009)
                                        .setClientMessage("fetchIdCardInfoNetworkError")
                                        .setDomainCode(response.code())
                                        .setDomainMessage(SDKRetrofitHelper.responseText(response))
                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                        .build());
                        } else {
                            if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                                // The data string is passed on without parsing, so no parse error
                                // can occur on this path; interpreting it is left to whoever
                                // consumes the message.
                                if (cb != null)
                                    cb.onFinish(new FetchIdCardInfoFinishMessage(response.body().getData()));
                            } else {
                                if (cb != null)
                                    cb.onError(BranelinSDKError
                                            .newBuilder(100008)
                                            .setClientMessage("fetchIdCardInfoNetworkError")
                                            .setDomainCode(response.body().getState().getCode())
                                            .setDomainMessage(response.body().getState().getMsg())
                                            .setErrorDomain("SDKErrorDomainSDKServer")
                                            .build());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                        // Reached once retrying ends without any response; the throwable is kept
                        // on the error.
                        t.printStackTrace();
                        if (cb != null)
                            cb.onError(BranelinSDKError
                                    .newBuilder(100010)
                                    .setClientMessage("fetchIdCardInfoNetworkError")
                                    .setException(t) //重试之后仍旧有异常
                                    .setErrorDomain("SDKErrorDomainSDKServer")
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

    @Override
    protected boolean onSdkinitError(BaseTaskStartInfo inputVar, BranelinSDKError error) {
        // Returns false for every init error.
        return false;
    }

    @Override
    public String getTaskName() {
        // The task name is null here, whereas CmdExitGame returns its class name.
        return null;
    }
}
