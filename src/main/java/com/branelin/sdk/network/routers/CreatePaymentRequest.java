package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Creates an order: payment methods or payment params (encrypted body, signed headers); POST create on SdkUrlManager.getPurchaseRetrofit() (host/pay/).
 */
public interface CreatePaymentRequest {

    @POST("create")
    Call<SDKServerResponse> createPayment(@HeaderMap Map<String, String> headers, @Body String body);
}
