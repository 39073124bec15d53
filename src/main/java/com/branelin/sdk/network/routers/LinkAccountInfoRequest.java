package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Lists the accounts linked to the current one; POST link/info on SdkUrlManager.getAccountRetrofit() (host/account/).
 */
public interface LinkAccountInfoRequest {

    @POST("link/info")
    Call<SDKServerResponse> linkAccountInfo(@HeaderMap Map<String, String> headers, @Body String body);
}
