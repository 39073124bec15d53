/*
 * Retrofit interface; each returned Call is single-use.
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Validates a VIVO payment; POST validate/vivo on SdkUrlManager.getPurchaseRetrofit() (host/pay/).
 */
public interface ValidateVivoPayReceiptRequest {

    /**
     * Each header map entry becomes a request header; a null map makes Retrofit throw.
     */
    @POST("validate/vivo")
    Call<SDKServerResponse> validate(@HeaderMap Map<String, String> headers, @Body String body);
}
