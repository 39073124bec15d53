/*
 * Uploads a character's id and name together with its server id and name. getRequestBody nests
 * those four values under "characterInfo", adds a timestamp, and runs the object through
 * WebUtil.encryptSHA256. onStart then posts the result to the origin service through retryEnqueue.
 * Unlike CmdChangePassword it starts directly in onStart and uses callbackHelper without null
 * checks, so a helper must be supplied. A body that cannot be built gives 100002 without any
 * network call.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.Response;
import com.valderia.core.utils.encrypt.WebUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.CharacterStartInfo;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.CharacterInfoUploadRequest;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.SingleTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @deprecated
 * 角色信息上传,此接口废弃
 *
 * */
@Deprecated
public class CmdCharacterInfoUpload extends SingleTask<CharacterStartInfo, String> {

    @Override
    protected void onStart(CharacterStartInfo startInfo, final CallbackHelper callbackHelper) {
        String params = getRequestBody(startInfo.getCharacterId(),
                startInfo.getCharacterName(),
                startInfo.getServerId(),
                startInfo.getServerName());
        // params is null only when getRequestBody hit a JSONException.
        if (StringUtil.isBlank(params)) {
            callbackHelper.onError(new BranelinSDKError.Builder(100002)
                    .setErrorDomain("SDKErrorDomainSDKClient")
                    .setClientMessage("character info create fail")
                    .build());
        } else {
            SDKRetrofitHelper.getInstance().retryEnqueue(SdkUrlManager.getOriginRetrofit().create(CharacterInfoUploadRequest.class)
                    .upload(HeaderManager.getInstance().getHeadersMap(), params), new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {

                @Override
                public long onRetryDelay(int tryCount) {
                    // Each retry waits a fixed 2000, ignoring tryCount.
                    return 2000;
                }

                @Override
                public void onRetryFailure(Call<SDKServerResponse> call, Throwable throwable, int failureTimes) {
                }

                @Override
                public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                    boolean success = response.isSuccessful();
                    if (success) {
                        // Only a success state in the body counts as an upload; a failed state is
                        // reported with the HTTP status and response text, not the server's state
                        // code.
                        if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                            callbackHelper.onFinish("upload success");
                        } else {
                            callbackHelper.onError(new BranelinSDKError.Builder(100008)
                                    .setClientMessage("CmdCharacterInfoUploadNetworkError")
                                    .setDomainCode(response.code())
                                    .setDomainMessage(SDKRetrofitHelper.responseText(response))
                                    .setErrorDomain("SDKErrorDomainSDKServer")
                                    .build());
                        }
                    } else {
                        // 100009 covers non-2xx replies, with the status code as the domain code.
                        callbackHelper.onError(BranelinSDKError.newBuilder(100009)
                                .setClientMessage("CmdCharacterInfoUploadNetworkError")
                                .setDomainCode(response.code())
                                .setDomainMessage(SDKRetrofitHelper.responseText(response))
                                .setErrorDomain("SDKErrorDomainSDKServer")
                                .build());
                    }
                }

                @Override
                public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                    // Transport failures reuse 100008 but in the client domain, so the domain is
                    // what separates them from a rejected server state.
                    callbackHelper.onError(new BranelinSDKError.Builder(100008)
                            .setClientMessage("CmdCharacterInfoUploadNetworkError")
                            .setException(t)
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .build());
                }
            }, 1);
        }


    }

    /**
     * With org.json, putting a null value leaves the key out, so a null id or name is simply
     * missing from "characterInfo".
     */
    private String getRequestBody(String characterId, String characterName, String serverId, String serverName) {
        String params = null;
        try {
            JSONObject characterInfo = new JSONObject();
            characterInfo.put("characterId", characterId);
            characterInfo.put("characterName", characterName);
            characterInfo.put("serverId", serverId);
            characterInfo.put("serverName", serverName);
            JSONObject jsonObject = new JSONObject();
            // The result is shaped as
            // {"characterInfo":{"characterId":…,"characterName":…,"serverId":…,"serverName":…},"timestamp":seconds}.
            jsonObject.put("characterInfo", characterInfo);
            jsonObject.put("timestamp", System.currentTimeMillis() / 1000);
            // This is applied before serialising, so its changes to the object are part of the
            // body.
            WebUtil.encryptSHA256(jsonObject);
            params = jsonObject.toString();
        } catch (JSONException e) {
            // The exception is only printed and null is returned, which onStart turns into error
            // 100002.
            e.printStackTrace();
        }

        return params;
    }

    @Override
    public String getTaskName() {
        return null;
    }

}
