package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Resets a password with an email code; POST password/reset/email on SdkUrlManager.getAccountRetrofit() (host/account/).
 */
public interface ModifyEmailPasswordRequest {

    @POST("password/reset/email")
    Call<SDKServerResponse> modifyEmailPassword(@HeaderMap Map<String, String> headers, @Body String body);
}
