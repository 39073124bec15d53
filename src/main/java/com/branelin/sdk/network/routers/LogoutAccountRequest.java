package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Logs the current account out; POST logout on SdkUrlManager.getAccountRetrofit() (host/account/).
 */
public interface LogoutAccountRequest {

    @POST("logout")
    Call<SDKServerResponse> logoutAccount(@HeaderMap Map<String, String> headers);
}
