package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Reads the game's start-up config (CmdSdkinit); POST init on SdkUrlManager.getConfigRetrofit() (host/config/).
 */
public interface SdkInitRequest {

    @POST("init")
    Call<SDKServerResponse> sdkInit(@HeaderMap Map<String, String> headers, @Body String body);
}
