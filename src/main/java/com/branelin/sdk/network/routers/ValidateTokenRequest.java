package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Checks a session token; POST token/verify on SdkUrlManager.getOriginRetrofit() (host/).
 */
public interface ValidateTokenRequest {

    @POST("token/verify")
    Call<SDKServerResponse> verifyToken(@HeaderMap Map<String, String> headers, @Body String body);
}
