/*
 * A Retrofit interface with one call that posts a prebuilt string body and caller-supplied headers
 * to invite/bonus/accept, relative to the base URL of the Retrofit instance that creates it.
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Claims one invite bonus; POST invite/bonus/accept on SdkUrlManager.getOriginRetrofit() (host/).
 */
public interface AcceptInviteBonusRequest {

    @POST("invite/bonus/accept")
    Call<SDKServerResponse> accept(@HeaderMap Map<String, String> headers, @Body String body);
}
