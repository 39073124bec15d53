package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Sends an email verification code; POST email/code on SdkUrlManager.getAccountRetrofit() (host/account/).
 */
public interface FetchEmailAuthCodeRequest {

    @POST("email/code")
    Call<SDKServerResponse> fetchEmailAuthCode(@HeaderMap Map<String, String> headers, @Body String body);
}
