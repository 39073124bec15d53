/*
 * Sends an authenticated invitee-list request to the account host once SDK init has finished, and
 * turns the answer into a list of id strings for the task callback. onSdkinitFinish builds the
 * call with the shared header map and hands it to SDKRetrofitHelper.retryEnqueue. The anonymous
 * RetryCallback then sorts each outcome into onFinish or onError. HTTP errors, failing server
 * states and data that cannot be parsed each get their own code.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.InviteeListRequest;
import com.branelin.sdk.task.BaseTaskStartInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Lists the ids of the accounts the current account has invited. The server's data is a JSON
 * array of ids.
 */
public class CmdFetchInviteeList extends SdkinitDependentSingleTask<BaseTaskStartInfo, List<String>> {

    @Override
    protected void onSdkinitFinish(BaseTaskStartInfo startInfo, final CallbackHelper cb) {
        SDKRetrofitHelper.getInstance().retryEnqueue(
                SdkUrlManager.getAccountRetrofit().create(InviteeListRequest.class)
                        .inviteeList(HeaderManager.getInstance().getHeadersMap()),
                new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
                    @Override
                    public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                        // This check runs first because the body is read only after it: a non-2xx
                        // answer becomes error 100009, with the HTTP status as domain code and the
                        // response text as message.
                        if (!response.isSuccessful()) {
                            cb.onError(BranelinSDKError.newBuilder(100009)
                                    .setClientMessage("fetchInviteeListNetworkError")
                                    .setDomainCode(response.code())
                                    .setDomainMessage(SDKRetrofitHelper.responseText(response))
                                    .setErrorDomain("SDKErrorDomainSDKServer")
                                    .build());
                        } else if (!SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                            // HTTP succeeded but the server's state is a failure, so error 100008
                            // carries the server's own code and message.
                            cb.onError(BranelinSDKError.newBuilder(100008)
                                    .setClientMessage("fetchInviteeListNetworkError")
                                    .setDomainCode(response.body().getState().getCode())
                                    .setDomainMessage(response.body().getState().getMsg())
                                    .setErrorDomain("SDKErrorDomainSDKServer")
                                    .build());
                        } else {
                            try {
                                // Each element is read as a string; for example, data ["a1","b2"]
                                // gives the list [a1, b2], and [] gives an empty list that still
                                // goes to onFinish.
                                JSONArray array = new JSONArray(response.body().getData());
                                List<String> invitees = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    invitees.add(array.getString(i));
                                }
                                cb.onFinish(invitees);
                            } catch (Exception e) {
                                // Data that is not a JSON array, or any other exception in this
                                // block, ends as 100008 with the exception attached rather than a
                                // domain code.
                                cb.onError(BranelinSDKError.newBuilder(100008)
                                        .setClientMessage("fetchInviteeListParamsParseError")
                                        .setException(e)
                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                        .build());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                        // A transport failure with no HTTP answer becomes error 100010 with the
                        // Throwable attached.
                        cb.onError(BranelinSDKError.newBuilder(100010)
                                .setClientMessage("fetchInviteeListNetworkError")
                                .setException(t)
                                .setErrorDomain("SDKErrorDomainSDKServer")
                                .build());
                    }

                    // Left empty, so a failed try is not reported to cb; only onResponse and
                    // onFailure reach it.
                    @Override
                    public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int tryTime) {
                    }

                    @Override
                    public long onRetryDelay(int tryTime) {
                        // The same 5000 is returned for every tryTime, so waits do not grow
                        // between tries.
                        return 5000;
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
