package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Reads subscriptions by store receipt; POST subscription/query on SdkUrlManager.getPurchaseRetrofit() (host/pay/).
 */
public interface QuerySubscriptionByReceiptRequest {

    @POST("subscription/query")
    Call<SDKServerResponse> querySubs(@HeaderMap Map<String, String> headers, @Body String body);
}
