/*
 * Fetches a web login link for a game character as a SingleTask. onStart builds a JSON body from
 * the CharacterStartInfo and reports any build failure as client error 100002 before a network
 * call is made. Otherwise it posts the body with a header computed from that same string. A
 * successful response is parsed into a GetWebLoginLinkFinishMessage for onFinish, and every other
 * outcome ends in onError on the same CallbackHelper.
 */
package com.branelin.sdk.commond.task;

import android.text.TextUtils;

import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.encrypt.WebUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.branelin.sdk.commond.Info.CharacterStartInfo;
import com.branelin.sdk.commond.Info.GetWebLoginLinkFinishMessage;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.GetWebLoginLinkRequest;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.SingleTask;

import org.json.JSONObject;

public class CmdGetWebLoginLink extends SingleTask<CharacterStartInfo, GetWebLoginLinkFinishMessage> {

    @Override
    public String getTaskName() {
        // Returns null as the task name, as CmdLinkAccount and CmdLinkEmail also do.
        return null;
    }

    @Override
    protected void onStart(CharacterStartInfo characterStartInfo,
                           final BaseTask<CharacterStartInfo, GetWebLoginLinkFinishMessage>.CallbackHelper callbackHelper) {
        final String requestBody;
        try {
            // An empty body and a thrown exception both end as error 100002; in the exception
            // case, e.toString() becomes the message.
            requestBody = getRequestBodyString(characterStartInfo);
            if (TextUtils.isEmpty(requestBody)) {
                callbackHelper.onError(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                        .setDomainCode(100002)
                        .setDomainMessage("requestBody is null")
                        .build());
                return;
            }

        } catch (Exception e) {
            callbackHelper.onError(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                    .setDomainCode(100002)
                    .setDomainMessage(e.toString())
                    .build());
            return;
        }
        // getHeaderSign receives exactly the string that is sent as the body, so the header and
        // the body come from one value.
        Call<SDKServerResponse> call = SdkUrlManager.getOriginRetrofit().create(GetWebLoginLinkRequest.class)
                .getWebLoginLink(HeaderManager.getInstance().getHeaderSign(requestBody),requestBody);
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {

            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                if (response.isSuccessful()) {
                    // Parsing sits inside a try, so a reply that the server marks as successful
                    // but whose data cannot be parsed ends as server error 100011 rather than
                    // throwing out of the callback.
                    if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                        LogUtil.i("CmdGetWebLoginLink data:" + response.body().getData());
                        //请求成功
                        try {
                            GetWebLoginLinkFinishMessage finishMessage = GetWebLoginLinkFinishMessage.parseInfo(response.body().getData());
                            callbackHelper.onFinish(finishMessage);
                        } catch (Exception e) {
                            callbackHelper.onError(BranelinCoreError.newBuilder("BranelinErrorDomainServer")
                                    .setDomainCode(100011)
                                    .setDomainMessage("repose data is error")
                                    .build());
                        }

                    } else {
                        //接口返回失败
                        callbackHelper.onError(BranelinCoreError.newBuilder("BranelinErrorDomainServer")
                                .setDomainCode(response.body().getState().getCode())
                                .setDomainMessage(response.body().getState().getMsg())
                                .build());
                    }
                } else {
                    // A non-2xx status uses the HTTP code as the domain code and the response text
                    // as the message.
                    callbackHelper.onError(BranelinCoreError.newBuilder("BranelinErrorDomainServer")
                            .setDomainCode(response.code())
                            .setDomainMessage(SDKRetrofitHelper.responseText(response))
                            .build());
                }
            }

            // Left empty, so nothing is reported to the CallbackHelper from this callback.
            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable throwable, int i) {

            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                // A transport failure is tagged with the client domain and code 100010, with
                // t.toString() as the message.
                callbackHelper.onError(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                        .setDomainCode(100010)
                        .setDomainMessage(t.toString())
                        .build());

            }

            @Override
            public long onRetryDelay(int times) {
                // The same 2-second delay is returned for every attempt; 3 is passed to
                // retryEnqueue together with this callback.
                return 2000;
            }
        },3);


    }

    /**
     * Puts the character id, server and level from the start info into a nested characterInfo
     * object. It adds JMData's online time and the stored "user_total_login_count" as days, which
     * is 0 when nothing is stored. cpScene and a timestamp sit beside it. Any JSON exception goes
     * to onStart's catch.
     */
    private String getRequestBodyString(CharacterStartInfo info) throws Exception {
        JSONObject body = new JSONObject();
        JSONObject characterInfoJson = new JSONObject();


        characterInfoJson.put("character_id", info.getCharacterId());
        characterInfoJson.put("server_id", info.getServerId());
        characterInfoJson.put("level", info.getCharacterLevel());


        characterInfoJson.put("duration", JMData.getOnlineTime());
        characterInfoJson.put("days", PreferencesUtil.getInt(ApplicationContextHolder.get(),
                "user_total_login_count", 0));

        body.put("characterInfo", characterInfoJson);
        body.put("cpScene",info.getCpScene());
        // Integer division turns milliseconds into whole seconds, for example 5999 ms into 5.
        body.put("timestamp", System.currentTimeMillis() / 1000);

        // Runs on the finished object just before toString, so whatever it adds is part of the
        // returned string.
        WebUtil.encryptMD5WithNetworkHeader(body);
        return body.toString();
    }

}
