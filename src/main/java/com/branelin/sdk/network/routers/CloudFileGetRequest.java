package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Reads a player's cloud save; POST cloud/get on SdkUrlManager.getOriginRetrofit() (host/).
 */
public interface CloudFileGetRequest {

    @POST("cloud/get")
    Call<SDKServerResponse> getFile(@HeaderMap Map<String, String> headers, @Body String body);
}
