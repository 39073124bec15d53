package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Reads the banner config (signed headers); POST banner on SdkUrlManager.getOriginRetrofit() (host/).
 */
public interface GetBannerRequest {

    @POST("banner")
    Call<SDKServerResponse> getBanner(@HeaderMap Map<String, String> headers, @Body String body);
}
