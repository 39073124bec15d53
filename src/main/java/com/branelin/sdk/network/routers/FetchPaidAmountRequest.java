package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Reads the paid amount and whether a payment is allowed; POST paidAmount on SdkUrlManager.getAddictionHost() (host/addictionPrevent/).
 */
public interface FetchPaidAmountRequest {

    @POST("paidAmount")
    Call<SDKServerResponse> fetchPaidAmount(@HeaderMap Map<String, String> headers, @Body String body);
}
