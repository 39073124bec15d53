package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Exchanges a WeChat auth code for an openid; POST wechat/openid on SdkUrlManager.getAccountRetrofit() (host/account/).
 */
public interface GetWeChatOpenidRequest {

    @POST("wechat/openid")
    Call<SDKServerResponse> getOpenid(@HeaderMap Map<String, String> headers, @Body String body);
}
