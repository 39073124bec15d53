/*
 * Fetches IPv4 information from a caller-supplied URL and turns the response data into a
 * BranelinSDKIPv4Info. Unlike the task classes, it does not wait for SDK initialization and
 * reports through its own OnFetchIPv4InfoCallback. That callback must be non-null, because every
 * branch calls it without a check. Failures split into HTTP errors (100009), server-state or parse
 * errors (100008) and transport errors after retrying ends (100010).
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.network.CoreUrlManager;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.Response;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.core.info.BranelinSDKIPv4Info;
import com.branelin.sdk.network.routers.FetchIPv4InfoRequest;

import org.json.JSONObject;

public class CmdFetchIPv4Info {
    /**
     * The Retrofit instance comes from the given url on each call, and the shared headers are read
     * at that moment.
     */
    public void fetch(String url, final OnFetchIPv4InfoCallback callback) {
        SDKRetrofitHelper.getInstance().retryEnqueue(
                CoreUrlManager.getRetrofitFromUrl(url)
                        .create(FetchIPv4InfoRequest.class)
                        .fetchIPv4Info(HeaderManager.getInstance().getHeadersMap())
                , new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
                    // Once retries run out the callback receives onFail with 100010.
                    @Override
                    public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                        //重试次数用完
                        callback.onFail(BranelinSDKError
                                .newBuilder(100010)
                                .setClientMessage("fetchIPv4NetworkError")
                                .setException(t)
                                .setErrorDomain("SDKErrorDomainSDKServer")
                                .build());
                    }


                    @Override
                    public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                        // A non-2xx status is reported with the HTTP status as domain code, before
                        // the body is read.
                        if (!response.isSuccessful()) {
                            callback.onFail(BranelinSDKError
                                    .newBuilder(100009)
                                    .setClientMessage("fetchIPv4NetworkError")
                                    .setDomainCode(response.code())
                                    .setDomainMessage(SDKRetrofitHelper.responseText(response))
                                    .setErrorDomain("SDKErrorDomainSDKServer")
                                    .build());
                        } else {
                            if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                                try {
                                    // The data string is parsed here and then read by the
                                    // BranelinSDKIPv4Info constructor. An exception from either
                                    // step goes to the catch as fetchIPv4ParamsParseError.
                                    JSONObject data = new JSONObject(response.body().getData());
                                    BranelinSDKIPv4Info ip = new BranelinSDKIPv4Info(data);
                                    callback.onSuccess(ip);
                                } catch (Exception e) { //状态ok，但解析数据错误。eg:Json格式错误
                                    callback.onFail(BranelinSDKError
                                            .newBuilder(100008)
                                            .setClientMessage("fetchIPv4ParamsParseError")
                                            .setException(e)
                                            .setErrorDomain("SDKErrorDomainSDKServer")
                                            .build());
                                }
                            } else {

                                // The server answered, but its state is not a success; its code
                                // and message are forwarded.
                                callback.onFail(BranelinSDKError
                                        .newBuilder(100008)
                                        .setClientMessage("fetchIPv4NetworkError")
                                        .setDomainCode(response.body().getState().getCode())
                                        .setDomainMessage(response.body().getState().getMsg())
                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                        .build());
                            }

                        }
                    }

                    @Override
                    public void onRetryFailure(Call<SDKServerResponse> call, Throwable throwable, int currentRetryCount) {

                    }

                    @Override
                    public long onRetryDelay(int currentRetryCount) {
                        // Returns 2000 for every retry count, with 3 as the last argument, against
                        // 5000 and 1 in the task classes.
                        return 2000;
                    }
                }, 3);
    }

    /**
     * One of these is called per fetch.
     */
    public interface OnFetchIPv4InfoCallback {
        /**
         * Called only after both the server state and the parsed data check out.
         */
        void onSuccess(BranelinSDKIPv4Info sdkIPv4Info);

        /**
         * Receives every kind of failure; the error code shows which stage failed.
         */
        void onFail(BranelinSDKError error);
    }
}
