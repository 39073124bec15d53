package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Checks a login against the user-verify rules; POST verify on SdkUrlManager.getAccountRetrofit() (host/account/).
 */
public interface UserVerifyRequest {

    @POST("verify")
    Call<SDKServerResponse> userVerify(@HeaderMap Map<String, String> headers, @Body String body);
}
