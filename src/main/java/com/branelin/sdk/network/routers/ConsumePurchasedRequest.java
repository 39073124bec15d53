package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Marks a purchased item consumed; POST consume on SdkUrlManager.getPurchaseRetrofit() (host/pay/).
 */
public interface ConsumePurchasedRequest {

    @POST("consume")
    Call<SDKServerResponse> consumePurchase(@HeaderMap Map<String, String> headers, @Body String body);
}
