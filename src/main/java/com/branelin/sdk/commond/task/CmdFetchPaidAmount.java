/*
 * Builds a one-key JSON body from the real-name manager's amount, posts it with the shared headers
 * to the anti-addiction host after SDK init, and reports through callbackHelper. If building the
 * body fails, the task stops before any request is sent. Otherwise the RetryCallback picks one of
 * three outcomes from the HTTP status and the server state. Unlike the invitee and tourist
 * commands, the success payload is the whole response, not its data field.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.RealNameInfoFinishMessage;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.FetchPaidAmountRequest;
import com.branelin.sdk.realname.BranelinSDKRealNameManager;
import com.branelin.sdk.task.BaseTaskStartInfo;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Asks the anti-addiction server how much the account has paid and whether a payment of
 * BranelinSDKRealNameManager.getAmount() is allowed. The whole answer ({state, data}) is passed on;
 * a refusal (failing state) is reported with the server's code.
 */
public class CmdFetchPaidAmount extends SdkinitDependentSingleTask<BaseTaskStartInfo, RealNameInfoFinishMessage> {

    @Override
    protected void onSdkinitFinish(BaseTaskStartInfo startInfo, final CallbackHelper callbackHelper) {
        String requestBody;
        try {
            // The body is {"amount": value of getAmount()}; any exception while building it ends
            // the task with client error 105005, and the return below keeps the request from being
            // sent.
            requestBody = new JSONObject().put("amount", BranelinSDKRealNameManager.getAmount()).toString();
        } catch (Exception e) {
            callbackHelper.onError(BranelinSDKError.newBuilder(105005)
                    .setClientMessage("fetchPaidAmountParamsError")
                    .setException(e)
                    .setErrorDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }
        SDKRetrofitHelper.getInstance().retryEnqueue(SdkUrlManager.getAddictionHost().create(FetchPaidAmountRequest.class)
                .fetchPaidAmount(HeaderManager.getInstance().getHeadersMap(), requestBody), new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                // The && short-circuits, so the body's state is read only when HTTP succeeded; on
                // success the payload is response.body().toString(), so its form is whatever
                // SDKServerResponse.toString() gives.
                if (response.isSuccessful() && SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                    callbackHelper.onFinish(new RealNameInfoFinishMessage(response.body().toString()));
                } else if (response.isSuccessful()) {
                    // HTTP succeeded but the state failed, so error 100008 carries the server's
                    // code and message.
                    callbackHelper.onError(BranelinSDKError.newBuilder(100008)
                            .setClientMessage("fetchPaidAmountNetworkError")
                            .setDomainCode(response.body().getState().getCode())
                            .setDomainMessage(response.body().getState().getMsg())
                            .setErrorDomain("SDKErrorDomainSDKServer")
                            .build());
                } else {
                    // A non-2xx status becomes 100009 with the HTTP code and response text; the
                    // body is not read on this path.
                    callbackHelper.onError(BranelinSDKError.newBuilder(100009)
                            .setClientMessage("fetchPaidAmountNetworkError")
                            .setDomainCode(response.code())
                            .setDomainMessage(SDKRetrofitHelper.responseText(response))
                            .setErrorDomain("SDKErrorDomainSDKServer")
                            .build());
                }
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                // No HTTP answer at all becomes 100010 with the Throwable.
                callbackHelper.onError(BranelinSDKError.newBuilder(100010)
                        .setClientMessage("fetchPaidAmountNetworkError")
                        .setException(t)
                        .setErrorDomain("SDKErrorDomainSDKServer")
                        .build());
            }

            // Empty, so failed tries are not passed to callbackHelper.
            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int tryTime) {
            }

            @Override
            public long onRetryDelay(int tryTime) {
                // A fixed 5000L is returned whatever tryTime is.
                return 5000L;
            }
        }, 1);
    }

    @Override
    protected boolean onSdkinitError(BaseTaskStartInfo startInfo, BranelinSDKError error) {
        return false;
    }

    @Override
    public String getTaskName() {
        return null;
    }
}
