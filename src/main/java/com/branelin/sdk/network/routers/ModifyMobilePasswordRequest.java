package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Resets a password with an SMS code; POST password/reset/mobile on SdkUrlManager.getAccountRetrofit() (host/account/).
 */
public interface ModifyMobilePasswordRequest {

    @POST("password/reset/mobile")
    Call<SDKServerResponse> modifyMobilePassword(@HeaderMap Map<String, String> headers, @Body String body);
}
