package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Lists the account's payment records; POST pay/record on SdkUrlManager.getOriginRetrofit() (host/).
 */
public interface PaymentRecordRequest {

    @POST("pay/record")
    Call<SDKServerResponse> getList(@HeaderMap Map<String, String> headers, @Body String body);
}
