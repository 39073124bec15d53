package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Verifies an id card (anti-addiction); POST idcard/verify on SdkUrlManager.getAddictionHost() (host/addictionPrevent/).
 */
public interface VerifyIdCardRequest {

    @POST("idcard/verify")
    Call<SDKServerResponse> verifyIdCard(@HeaderMap Map<String, String> headers, @Body String body);
}
