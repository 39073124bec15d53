package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Finds the visitor id already bound to this device; POST tourist/find on SdkUrlManager.getAccountRetrofit() (host/account/).
 */
public interface FindTouristRequest {

    @POST("tourist/find")
    Call<SDKServerResponse> findTourist(@HeaderMap Map<String, String> headers, @Body String body);
}
