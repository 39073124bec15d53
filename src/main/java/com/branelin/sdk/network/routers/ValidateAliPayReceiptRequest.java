/*
 * Retrofit implements this interface; validate packs the header map and string body into one
 * unsent POST Call.
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Validates an Alipay payment; POST validate/alipay on SdkUrlManager.getPurchaseRetrofit() (host/pay/).
 */
public interface ValidateAliPayReceiptRequest {

    /**
     * Relative path, appended to the base URL's path.
     */
    @POST("validate/alipay")
    Call<SDKServerResponse> validate(@HeaderMap Map<String, String> headers, @Body String body);
}
