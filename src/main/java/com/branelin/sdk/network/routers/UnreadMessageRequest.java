package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;

/**
 * Reads the customer-service unread message counts; GET unread on SdkUrlManager.getCustomerHost2()
 * (the customer host).
 */
public interface UnreadMessageRequest {

    @GET("unread")
    Call<SDKServerResponse> unreadMessage(@HeaderMap Map<String, String> headers);
}
