package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Pays with E-points (signed headers); POST validate/epoint on SdkUrlManager.getPurchaseRetrofit() (host/pay/).
 */
public interface ValidateEpointReceiptRequest {

    @POST("validate/epoint")
    Call<SDKServerResponse> validate(@HeaderMap Map<String, String> headers, @Body String body);
}
