/*
 * Asks the server whether a banner should be shown for a character and reports the answer as a
 * Boolean through the task's callback helper. onStart first builds a JSON body from the start info
 * with getRequestBodyString and stops with a client error if that fails. It then sends the body
 * with a header sign computed from the same string. SDKRetrofitHelper gets up to 3 attempts, 2
 * seconds apart. Each response or failure handled below ends in onFinish with the server's "show"
 * flag or in onError with a BranelinCoreError, whose domain string separates client faults from
 * server ones.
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
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.GetBannerRequest;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.SingleTask;

import org.json.JSONObject;

public class CmdGetBanner extends SingleTask<CharacterStartInfo, Boolean> {
    @Override
    protected void onStart(CharacterStartInfo startInfo, final BaseTask<CharacterStartInfo, Boolean>.CallbackHelper callbackHelper) {
        // Declared outside the try so the request code below can use the built body after the
        // checks pass.
        String requestBody;
        try {
            requestBody = getRequestBodyString(startInfo);
            // An empty body goes to onError with the same code 100002 as a build exception, and
            // the method returns so no request is made.
            if (TextUtils.isEmpty(requestBody)) {
                callbackHelper.onError(BranelinCoreError
                    .newBuilder("BranelinErrorDomainClient")
                    .setDomainCode(100002)
                    .setDomainMessage("requestBody is null")
                    .build());
                return;
            }
        } catch (Exception e) {
            // Any exception from building or signing the body becomes client error 100002 carrying
            // the exception text, and the early return skips the network call.
            callbackHelper.onError(BranelinCoreError
                .newBuilder("BranelinErrorDomainClient")
                .setDomainCode(100002)
                .setDomainMessage(e.toString())
                .build());
            return;
        }

        GetBannerRequest getBannerRequest = SdkUrlManager.getOriginRetrofit().create(GetBannerRequest.class);
        // The header sign is computed from the exact string that is sent as the body, so the two
        // must stay the same string.
        final Call<SDKServerResponse> getBannerCodeCall = getBannerRequest.getBanner(HeaderManager.getInstance().getHeaderSign(requestBody), requestBody);
        SDKRetrofitHelper.getInstance().retryEnqueue(
            getBannerCodeCall,
            new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
                @Override
                public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                    // Two levels of success: the HTTP status first, then the server's own state
                    // object inside the body.
                    if (response.isSuccessful()) {
                        if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                            LogUtil.i("GetBannerRequest data:" + response.body().getData());
                            try {
                                // The data field must be a JSON object string with a boolean
                                // "show". For example, {"show":true} gives onFinish(true); a
                                // missing key or a non-boolean value throws and becomes server
                                // error 100011.
                                boolean show = new JSONObject(response.body().getData()).getBoolean("show");
                                callbackHelper.onFinish(show);
                            } catch (Exception e) {
                                callbackHelper.onError(BranelinCoreError
                                    .newBuilder("BranelinErrorDomainServer")
                                    .setDomainCode(100011)
                                    .setDomainMessage("repose data is error")
                                    .build());
                            }
                        } else {
                            // The HTTP call succeeded but the server state did not, so the
                            // server's own code and message are passed on unchanged.
                            callbackHelper.onError(BranelinCoreError
                                .newBuilder("BranelinErrorDomainServer")
                                .setDomainCode(response.body().getState().getCode())
                                .setDomainMessage(response.body().getState().getMsg())
                                .build());
                        }
                    } else {
                        // For a non-2xx reply, the HTTP status code (for example 500) becomes the
                        // domain code and the response text becomes the message.
                        callbackHelper.onError(BranelinCoreError
                            .newBuilder("BranelinErrorDomainServer")
                            .setDomainCode(response.code())
                            .setDomainMessage(SDKRetrofitHelper.responseText(response))
                            .build());
                    }
                }

                @Override
                public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                    // A transport-level failure is reported in the client domain with code 100010
                    // and the throwable's text.
                    callbackHelper.onError(BranelinCoreError
                        .newBuilder("BranelinErrorDomainClient")
                        .setDomainCode(100010)
                        .setDomainMessage(t.toString())
                        .build());
                }

                // Nothing is reported for a single failed attempt.
                @Override
                public void onRetryFailure(Call<SDKServerResponse> call, Throwable throwable, int tryTimes) {

                }

                @Override
                public long onRetryDelay(int tryTimes) {
                    // A fixed 2000 ms wait whatever the attempt number.
                    return 2 * 1000;
                }
            },
            3
        );
    }

    /**
     * 构建服务器请求的Body参数告Json字符串
     *
     * @return Json字符串
     */
    private String getRequestBodyString(CharacterStartInfo startInfo) throws Exception {
        // The body nests the character fields under "characterInfo", next to the scene and
        // timestamp at top level.
        JSONObject characterInfo = new JSONObject();
        JSONObject requestBody = new JSONObject();

        characterInfo.put("character_id", startInfo.getCharacterId());
        characterInfo.put("server_id", startInfo.getServerId());
        characterInfo.put("level", startInfo.getCharacterLevel());
        characterInfo.put("duration", JMData.getOnlineTime());
        // The login-day count comes from preferences and is 0 if the key was never stored.
        characterInfo.put("days", PreferencesUtil.getInt(ApplicationContextHolder.get(), "user_total_login_count", 0));

        requestBody.put("characterInfo", characterInfo);
        requestBody.put("cpScene", startInfo.getCpScene());
        // The timestamp is in whole seconds: for example, 12345678 ms becomes 12345.
        requestBody.put("timestamp", System.currentTimeMillis() / 1000);
        // Called after every field is in place and before serialising, and its return value is
        // unused.
        WebUtil.encryptMD5WithNetworkHeader(requestBody);

        return requestBody.toString();
    }

    @Override
    public String getTaskName() {
        // This task reports a null name.
        return null;
    }
}
