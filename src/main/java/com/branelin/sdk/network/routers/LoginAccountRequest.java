package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Logs in (or creates) an SDK account; POST login on SdkUrlManager.getAccountRetrofit() (host/account/).
 */
public interface LoginAccountRequest {

    @POST("login")
    Call<SDKServerResponse> loginAccount(@HeaderMap Map<String, String> headers, @Body String body);
}
