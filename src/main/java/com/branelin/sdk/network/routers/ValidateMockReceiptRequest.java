package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Validates a mock purchase (signed headers); POST validate/mock on SdkUrlManager.getPurchaseRetrofit() (host/pay/).
 */
public interface ValidateMockReceiptRequest {

    @POST("validate/mock")
    Call<SDKServerResponse> validate(@HeaderMap Map<String, String> headers, @Body String body);
}
