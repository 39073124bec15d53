package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Reads the E-point balance (signed headers); POST epoint/balance on SdkUrlManager.getPurchaseRetrofit() (host/pay/).
 */
public interface GetEpointBalanceRequest {

    @POST("epoint/balance")
    Call<SDKServerResponse> getEpointBalance(@HeaderMap Map<String, String> headers, @Body String body);
}
