package com.branelin.sdk.social.douyin;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Asks DouYin's open platform for a client token (client_credential grant); POST oauth/client_token/ on DouYinManager.DOUYIN_HOST.
 */
public interface ClientTokenRequest {

    @POST("oauth/client_token/")
    Call<SDKServerResponse> getClientToken(@HeaderMap Map<String, String> headers, @Body String body);
}
