package com.valderia.core.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Fetches the encrypted system config (whether the ad-attribution SDK starts); POST system/config on CoreUrlManager.getAttribute() (sdk_host/attribute/).
 */
public interface SystemConfigRequest {

    @POST("system/config")
    Call<SDKServerResponse> getSystemConfig(@HeaderMap Map<String, String> headers, @Body String body);
}
