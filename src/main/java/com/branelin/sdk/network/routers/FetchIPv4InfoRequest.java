package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;

/**
 * Reads the device's IPv4/geo info from the configured IPv4 URL; GET . on the IPv4 URL itself.
 */
public interface FetchIPv4InfoRequest {

    @GET(".")
    Call<SDKServerResponse> fetchIPv4Info(@HeaderMap Map<String, String> headers);
}
