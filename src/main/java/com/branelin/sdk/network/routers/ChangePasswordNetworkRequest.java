package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Changes the current account's password; POST password/change on SdkUrlManager.getAccountRetrofit() (host/account/).
 */
public interface ChangePasswordNetworkRequest {

    @POST("password/change")
    Call<SDKServerResponse> changePassword(@HeaderMap Map<String, String> headers, @Body String body);
}
