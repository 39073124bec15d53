package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Unlinks an account or deletes the current one; POST unlink on SdkUrlManager.getAccountRetrofit() (host/account/).
 */
public interface LogUnlinkRequest {

    @POST("unlink")
    Call<SDKServerResponse> logUnlink(@HeaderMap Map<String, String> headers, @Body String body);
}
