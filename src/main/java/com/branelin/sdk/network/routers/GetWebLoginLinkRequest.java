package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Reads the web login link (signed headers); POST web/login/link on SdkUrlManager.getOriginRetrofit() (host/).
 */
public interface GetWebLoginLinkRequest {

    @POST("web/login/link")
    Call<SDKServerResponse> getWebLoginLink(@HeaderMap Map<String, String> headers, @Body String body);
}
