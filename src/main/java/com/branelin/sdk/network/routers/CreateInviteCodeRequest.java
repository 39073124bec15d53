package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Creates the current account's invite code; POST invite/create on SdkUrlManager.getAccountRetrofit() (host/account/).
 */
public interface CreateInviteCodeRequest {

    @POST("invite/create")
    Call<SDKServerResponse> createInviteCode(@HeaderMap Map<String, String> headers);
}
