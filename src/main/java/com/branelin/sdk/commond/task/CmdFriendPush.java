/*
 * Sends a push request for a list of friend ids to the origin host and reports the push id through
 * a BranelinCoreCallback. It works like the command classes beside it but builds BranelinCoreError
 * values instead of BranelinSDKError. Client and parse problems use domain code -1, HTTP errors
 * use the status code, and server refusals use the state's code. The request starts at once, with
 * no init wait.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.config.info.BranelinCoreCallback;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.FriendPushRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Not a task class: asks the server to push a message to the given friends. The server's data is
 * {"push_id": ...}, which the callback receives.
 */
public class CmdFriendPush {

    public void friendPush(List<String> uids, String title, String content, final BranelinCoreCallback<String> callback) {
        String requestBody;
        try {
            // For uids ["u1","u2"], title "Hi" and content "Join", the body is
            // {"uids":["u1","u2"],"title":"Hi","content":"Join"}; a null title or content drops
            // that key.
            requestBody = new JSONObject()
                    .put("uids", new JSONArray(uids))
                    .put("title", title)
                    .put("content", content)
                    .toString();
        } catch (Exception e) {
            // A failure while building the body goes out as a client-domain error with code -1 and
            // the exception text, and the return stops the request.
            callback.failure(BranelinCoreError.newBuilder(BranelinCoreError.BranelinSDKErrorDomain.BranelinSDKErrorDomainSDKClient)
                    .setDomainCode(-1)
                    .setDomainMessage(e.toString())
                    .setException(e)
                    .build());
            return;
        }
        SDKRetrofitHelper.getInstance().retryEnqueue(SdkUrlManager.getOriginRetrofit().create(FriendPushRequest.class)
                .friendPush(HeaderManager.getInstance().getHeadersMap(), requestBody), new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                if (!response.isSuccessful()) {
                    // For a non-2xx status, the message is response.message(), the HTTP status
                    // text, not the SDKRetrofitHelper.responseText the other commands use.
                    callback.failure(BranelinCoreError.newBuilder(BranelinCoreError.BranelinSDKErrorDomain.BranelinSDKErrorDomainSDKServer)
                            .setDomainCode(response.code())
                            .setDomainMessage(response.message())
                            .build());
                } else if (!SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                    callback.failure(BranelinCoreError.newBuilder(BranelinCoreError.BranelinSDKErrorDomain.BranelinSDKErrorDomainSDKServer)
                            .setDomainCode(response.body().getState().getCode())
                            .setDomainMessage(response.body().getState().getMsg())
                            .build());
                } else {
                    try {
                        // getString throws when push_id is missing, so data without it fails with
                        // code -1 instead of passing an empty id.
                        callback.success(new JSONObject(response.body().getData()).getString("push_id"));
                    } catch (Exception e) {
                        callback.failure(BranelinCoreError.newBuilder(BranelinCoreError.BranelinSDKErrorDomain.BranelinSDKErrorDomainSDKServer)
                                .setDomainCode(-1)
                                .setDomainMessage(e.toString())
                                .setException(e)
                                .build());
                    }
                }
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                // A transport failure becomes code -1 with the Throwable's text.
                callback.failure(BranelinCoreError.newBuilder(BranelinCoreError.BranelinSDKErrorDomain.BranelinSDKErrorDomainSDKServer)
                        .setDomainCode(-1)
                        .setDomainMessage(t.toString())
                        .setException(t)
                        .build());
            }

            // Empty, so failed tries are not passed to callback.
            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int tryTime) {
            }

            @Override
            public long onRetryDelay(int tryTime) {
                // A fixed 5000 is returned for every tryTime, and retryEnqueue gets 1 as its last
                // argument, as in the invitee and paid-amount commands.
                return 5000;
            }
        }, 1);
    }
}
