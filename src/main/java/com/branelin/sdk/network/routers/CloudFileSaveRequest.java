package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Writes a player's cloud save; POST cloud/save on SdkUrlManager.getOriginRetrofit() (host/).
 */
public interface CloudFileSaveRequest {

    @POST("cloud/save")
    Call<SDKServerResponse> saveFile(@HeaderMap Map<String, String> headers, @Body String body);
}
