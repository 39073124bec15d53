/*
 * Requests a new invite code from the account service once SDK initialization has finished, and
 * hands the "code" string from the response data to the task callback. The request goes through
 * SDKRetrofitHelper's retry mechanism with the shared headers. Its callback sorts the outcome into
 * HTTP failure (100009), a non-success server state or unparseable data (100008), and transport
 * failure after retrying ends (100010). Every callback use is guarded, so with a null
 * CallbackHelper the request still runs but its result is dropped.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.Response;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.CreateInviteCodeRequest;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;

import org.json.JSONObject;

/**
 * 返回code
 */


public class CmdCreateInviteCode extends SdkinitDependentSingleTask<BaseTaskStartInfo,String> {


    @Override
    protected void onSdkinitFinish(BaseTaskStartInfo inputVar, final CallbackHelper cb) {

        // The request carries only the headers map from HeaderManager, read when this method runs;
        // no body is sent. The trailing 1 and onRetryDelay below are the retry settings handed to
        // retryEnqueue.
        SDKRetrofitHelper.getInstance().retryEnqueue(
            SdkUrlManager.getAccountRetrofit().create(CreateInviteCodeRequest.class)
            .createInviteCode(HeaderManager.getInstance().getHeadersMap()),
            new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
                @Override
                public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                    // A non-2xx HTTP status is reported before the body is read. The status
                    // becomes the domain code and the response text the domain message, so a 502
                    // gives domain code 502.
                    if (!response.isSuccessful()) {
                        if (cb != null)
                            cb.onError(BranelinSDKError
                                    .newBuilder(100009)
                                    .setClientMessage("createInviteCodeNetworkError")
                                    .setDomainCode(response.code())
                                    .setDomainMessage(SDKRetrofitHelper.responseText(response))
                                    .setErrorDomain("SDKErrorDomainSDKServer")
                                    .build());
                    } else {
                        // HTTP succeeded, so the server's own state object now decides success; a
                        // failing state goes to the else branch below.
                        if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                            try {
                                // The data field is itself a JSON string. Malformed JSON or a
                                // missing "code" key throws and lands in the catch as a parse
                                // error.
                                JSONObject data = new JSONObject(response.body().getData());
                                String code = data.getString("code");
                                if (cb != null)
                                    cb.onFinish(code);
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (cb != null) {
                                    cb.onError(BranelinSDKError
                                            .newBuilder(100008)
                                            .setClientMessage("createInviteCodeParamsParseError")
                                            .setException(e)
                                            .setErrorDomain("SDKErrorDomainSDKServer")
                                            .build());
                                }
                            }
                        } else {
                            // The server reported a non-success state; its code and message are
                            // forwarded as domain code and domain message under error 100008.
                            if (cb != null)
                                cb.onError(BranelinSDKError
                                        .newBuilder(100008)
                                        .setClientMessage("createInviteCodeNetworkError")
                                        .setDomainCode(response.body().getState().getCode())
                                        .setDomainMessage(response.body().getState().getMsg())
                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                        .build());
                        }
                    }
                }

                @Override
                public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                    t.printStackTrace();
                    if (cb != null)
                        cb.onError(BranelinSDKError
                                        .newBuilder(100010)
                                        .setClientMessage("createInviteCodeNetworkError")
                                        .setException(t) //重试之后仍旧有异常
                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                        .build()
                        );
                }

                // Failures between retries produce no callback; the caller hears only from
                // onFailure once retrying ends.
                @Override
                public void onRetryFailure(Call<SDKServerResponse> call, Throwable throwable, int currentRetryCount) {

                }

                @Override
                public long onRetryDelay(int currentRetryCount) {
                    // Returns the same value for every retry count, ignoring currentRetryCount.
                    return 5000;
                }
            }, 1);
    }

    @Override
    protected boolean onSdkinitError(BaseTaskStartInfo inputVar, BranelinSDKError error) {
        // Returns false for every init error, whatever the input.
        return false;
    }

    @Override
    public String getTaskName() {
        return null;
    }
}
