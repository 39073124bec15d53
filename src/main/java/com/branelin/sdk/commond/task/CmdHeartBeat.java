/*
 * Reports accumulated online time to the addiction host and passes the server's total back to a
 * listener. postOnlineTime builds a body from the accumulated value and a timestamp in seconds,
 * run through WebUtil.encryptSHA256. If that fails it stops with client error 10064; otherwise it
 * sends the body through retryEnqueue. A successful reply is parsed on the main thread and its
 * total_time goes to onSuccess, while every failure becomes a BranelinSDKError for onFail. With a
 * null listener, the request is still sent but no result is delivered.
 */
package com.branelin.sdk.commond.task;

import android.text.TextUtils;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.Response;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.encrypt.WebUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.HeartBeatRequest;

import org.json.JSONObject;

/**
 * 汇总玩家在线时长
 */
@Deprecated
public class CmdHeartBeat {
    public void postOnlineTime(long accumulate, final CmdHeartBeatListener cmdHeartBeatListener) {
        String requestBody = null;
        // The body is built whether or not a listener is given. Only a given listener hears of a
        // failure to build it.
        try {
            requestBody = getRequestBodyString(accumulate);
            if (TextUtils.isEmpty(requestBody)) {
                if (cmdHeartBeatListener != null) {
                    BranelinSDKError error = BranelinSDKError.newBuilder(10064)
                            .setClientMessage("heartBeatNetworkError")
                            .setException(new Exception("requestBody is null"))
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .build();
                    cmdHeartBeatListener.onFail(error);
                }
                return;
            }
        } catch (Exception e) {
            if (cmdHeartBeatListener != null) {
                BranelinSDKError error = BranelinSDKError.newBuilder(10064)
                        .setClientMessage("heartBeatNetworkError")
                        .setException(e)
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build();
                cmdHeartBeatListener.onFail(error);
            }
            return;
        }
        String finalRequestBody = requestBody;
        // Unlike CmdGetWebLoginLink, this call sends the shared header map rather than a header
        // computed from the body.
        Call<SDKServerResponse> call = SdkUrlManager.getAddictionHost().create(HeartBeatRequest.class)
                .heartBeat(HeaderManager.getInstance().getHeadersMap(), finalRequestBody);
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {

            @Override
            public void onResponse(Call<SDKServerResponse> call, final Response<SDKServerResponse> response) {
                if (response.isSuccessful()) {
                    if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                        //请求成功
                        if (cmdHeartBeatListener != null) {
                            // Only this success path moves to the main thread, so onSuccess and
                            // the parse-failure onFail run there. The other onFail calls run on
                            // whichever thread invokes this callback.
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response.body().getData());
                                        // optLong gives 0 when total_time is missing or not
                                        // numeric, so such a reply reports 0 instead of failing.
                                        // Only data that cannot be read as a JSON object reaches
                                        // the catch below.
                                        long total_time = jsonObject.optLong("total_time");
                                        cmdHeartBeatListener.onSuccess(total_time);
                                    } catch (Exception e) {
                                        // A parse failure reuses 100008, the same code as a
                                        // server-state failure. Only the client message
                                        // "heartBeatParamsParseError" tells the two apart.
                                        BranelinSDKError error = BranelinSDKError.newBuilder(100008)
                                                .setClientMessage("heartBeatParamsParseError")
                                                .setException(e)
                                                .setErrorDomain("SDKErrorDomainSDKServer")
                                                .build();
                                        cmdHeartBeatListener.onFail(error);
                                    }
                                }
                            });
                        }
                    } else {
                        //接口返回失败
                        if (cmdHeartBeatListener != null) {
                            BranelinSDKError error = BranelinSDKError.newBuilder(100008)
                                    .setClientMessage("heartBeatNetworkError")
                                    .setDomainCode(response.body().getState().getCode())
                                    .setDomainMessage(response.body().getState().getMsg())
                                    .setErrorDomain("SDKErrorDomainSDKServer")
                                    .build();
                            cmdHeartBeatListener.onFail(error);
                        }
                    }
                } else {
                    //Http请求失败
                    if (cmdHeartBeatListener != null) {
                        // A non-2xx status becomes error 100009, with the HTTP code and the
                        // response text.
                        BranelinSDKError error = BranelinSDKError.newBuilder(100009)
                                .setClientMessage("heartBeatNetworkError")
                                .setDomainCode(response.code())
                                .setDomainMessage(SDKRetrofitHelper.responseText(response))
                                .setErrorDomain("SDKErrorDomainSDKServer")
                                .build();
                        cmdHeartBeatListener.onFail(error);
                    }
                }
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable throwable, int i) {

            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                // The stack trace is printed even with no listener; a listener then receives error
                // 100010 with the throwable attached.
                t.printStackTrace();
                if (cmdHeartBeatListener != null) {
                    BranelinSDKError error = BranelinSDKError.newBuilder(100010)
                            .setClientMessage("heartBeatNetworkError")
                            .setException(t)
                            .setErrorDomain("SDKErrorDomainSDKServer")
                            .build();
                    cmdHeartBeatListener.onFail(error);
                }
            }

            @Override
            public long onRetryDelay(int times) {
                // The same 5-second delay is returned for every attempt; 1 is passed to
                // retryEnqueue with this callback.
                return 5 *1000;
            }
        },1);


    }

    /**
     * The timestamp is whole seconds, since integer division drops the milliseconds. encryptSHA256
     * runs on the object before toString, so the string includes anything it adds. JSON exceptions
     * propagate to the catch in postOnlineTime.
     */
    private String getRequestBodyString(long accumulate) throws Exception{
        JSONObject body = new JSONObject();
        body.put("accumulate", accumulate);
        body.put("timestamp", System.currentTimeMillis() / 1000);
        WebUtil.encryptSHA256(body);
        return body.toString();
    }

    public interface CmdHeartBeatListener {
        void onSuccess(long timer);

        void onFail(BranelinSDKError error);
    }
}
