package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Sends an SMS verification code; POST mobile/code on SdkUrlManager.getAccountRetrofit() (host/account/).
 */
public interface MobileAuthCodeRequest {

    @POST("mobile/code")
    Call<SDKServerResponse> getMobileAuthCode(@HeaderMap Map<String, String> headers, @Body String body);
}
