/*
 * Fetches a page of rank data for a user from the SDK server. The request body is built as JSON
 * with uid, page, size and a seconds timestamp, and is passed to WebUtil.encryptSHA256. It is then
 * sent through the retrying Retrofit helper with the current shared headers. Each outcome reaches
 * the listener as either the raw data string or a BranelinSDKError with its own code, and only if
 * a listener was given.
 */
package com.branelin.sdk.rank;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.encrypt.WebUtil;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.RankQueryRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RankManager {

    private RankManager() {
    }

    public static RankManager getInstance() {
        return Instance.instance;
    }

    private static class Instance {
        private static RankManager instance = new RankManager();
    }

    public void getRankQuery(String uid, int page, int size, final BranelinSDKCallback<String> rankResListener) {
        JSONObject questObj = getQuestParam(uid, page, size);
        LogUtil.d("RankManager getRankQuery request param:" + questObj);
        // The trailing 3 and the callback's onRetryDelay set how retryEnqueue re-sends this call.
        SDKRetrofitHelper.getInstance().retryEnqueue(SdkUrlManager.getOriginRetrofit().create(RankQueryRequest.class)
                        .rankQuery(HeaderManager.getInstance().getHeadersMap(), questObj.toString()),
                new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
                    @Override
                    public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                        if (response.isSuccessful()) {
                            // An HTTP 2xx is not enough: the body's own state must also pass
                            // isSucceedState before the data string counts as a result.
                            if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                                String queryValue = response.body().getData();
                                LogUtil.d("RankManager getRankQuery result:" + queryValue);
                                if (rankResListener != null) {
                                    rankResListener.success(queryValue);
                                }
                            } else {
                                if (rankResListener != null) {
                                    // Code 100008 means the HTTP call succeeded but the server
                                    // state reported failure; the domain code and message are
                                    // copied from that state.
                                    rankResListener.failure(BranelinSDKError.newBuilder(100008)
                                            .setClientMessage("onLineParamNetworkError")
                                            .setDomainCode(response.body().getState().getCode())
                                            .setDomainMessage(response.body().getState().getMsg())
                                            .setErrorDomain("SDKErrorDomainSDKServer")
                                            .build());
                                }
                            }
                        } else {
                            if (rankResListener != null) {
                                // Code 100009 means a non-2xx HTTP reply; the domain code is the
                                // HTTP status and the message is the response text.
                                rankResListener.failure(BranelinSDKError.newBuilder(100009)
                                        .setClientMessage("onLineParamNetworkError")
                                        .setDomainCode(response.code())
                                        .setDomainMessage(SDKRetrofitHelper.responseText(response))
                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                        .build());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                        if (rankResListener != null) {
                            // Code 100010 covers transport failures that produce no response; the
                            // throwable is attached to the error.
                            rankResListener.failure(BranelinSDKError.newBuilder(100010)
                                    .setClientMessage("onLineParamNetworkError")
                                    .setException(t)
                                    .setErrorDomain("SDKErrorDomainSDKServer")
                                    .build());
                        }
                    }

                    @Override
                    public long onRetryDelay(int nextRetryTimes) {
                        // Returns 5000 for every retry count, so the wait does not grow between
                        // attempts.
                        return 5000;
                    }

                    @Override
                    public void onRetryFailure(Call<SDKServerResponse> call, Throwable throwable, int retryTimes) {
                    }
                }, 3);
    }

    private JSONObject getQuestParam(String uid, int page, int size) {
        JSONObject requestObj = new JSONObject();
        // Each put sits in its own try block, so one failed field does not stop the later fields
        // from being added.
        try {
            requestObj.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            requestObj.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            requestObj.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Milliseconds are divided down to whole seconds, for example 12345 ms becomes 12.
            requestObj.put("timestamp", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs after all four fields are in place, so whatever it reads or writes covers the
        // complete request object.
        WebUtil.encryptSHA256(requestObj);
        return requestObj;
    }

}
