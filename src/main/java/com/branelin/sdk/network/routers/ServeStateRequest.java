package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Reads whether the game is being served; POST serve/state on SdkUrlManager.getAddictionHost() (host/addictionPrevent/).
 */
public interface ServeStateRequest {

    @POST("serve/state")
    Call<SDKServerResponse> serveState(@HeaderMap Map<String, String> headers, @Body String body);
}
