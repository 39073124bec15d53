package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Redeems a gift code; POST redeem on SdkUrlManager.getOriginRetrofit() (host/).
 */
public interface RedeemRequest {

    @POST("redeem")
    Call<SDKServerResponse> redeem(@HeaderMap Map<String, String> headers, @Body String body);
}
