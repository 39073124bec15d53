package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Links a third-party account to the current one; POST link on SdkUrlManager.getAccountRetrofit() (host/account/).
 */
public interface LinkAccountRequest {

    @POST("link")
    Call<SDKServerResponse> linkAccount(@HeaderMap Map<String, String> headers, @Body String body);
}
