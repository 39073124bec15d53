package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;

/**
 * Reads the account's verified id-card info; GET idcard on SdkUrlManager.getAddictionHost() (host/addictionPrevent/).
 */
public interface FetchIdCardInfoRequest {

    @GET("idcard")
    Call<SDKServerResponse> fetchIdCardInfo(@HeaderMap Map<String, String> headers);
}
