package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;

/**
 * Reads the account's real-name state; GET realname/info on SdkUrlManager.getAddictionHost() (host/addictionPrevent/).
 */
public interface QueryRealnameInfoRequest {

    @GET("realname/info")
    Call<SDKServerResponse> queryRealnameInfo(@HeaderMap Map<String, String> headers);
}
