package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Lists purchased and subscription items; POST items on SdkUrlManager.getPurchaseRetrofit() (host/pay/).
 */
public interface GetPurchasedItemsRequest {

    @POST("items")
    Call<SDKServerResponse> getPurchasedItems(@HeaderMap Map<String, String> headers, @Body String body);
}
