package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Reports play time (anti-addiction heartbeat); POST heartbeat on SdkUrlManager.getAddictionHost() (host/addictionPrevent/).
 */
public interface HeartBeatRequest {

    @POST("heartbeat")
    Call<SDKServerResponse> heartBeat(@HeaderMap Map<String, String> headers, @Body String body);
}
