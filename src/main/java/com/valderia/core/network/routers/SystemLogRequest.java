package com.valderia.core.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Fetches the encrypted purchase events to report to the ad-attribution SDK; POST system/logs on CoreUrlManager.getAttribute() (sdk_host/attribute/).
 */
public interface SystemLogRequest {

    @POST("system/logs")
    Call<SDKServerResponse> getSystemLogs(@HeaderMap Map<String, String> headers, @Body String body);
}
