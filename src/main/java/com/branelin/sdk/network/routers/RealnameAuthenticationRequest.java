/*
 * Retrofit proxies this interface, turning each realnameAuthentication call into one POST with the
 * given headers and body.
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Submits a real-name authentication; POST realname/auth on SdkUrlManager.getAddictionHost() (host/addictionPrevent/).
 */
public interface RealnameAuthenticationRequest {

    /**
     * Each returned Call runs once; clone it to retry.
     */
    @POST("realname/auth")
    Call<SDKServerResponse> realnameAuthentication(@HeaderMap Map<String, String> headers, @Body String body);
}
