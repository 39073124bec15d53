package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;

/**
 * Lists the accounts the current one invited; GET invite/list on SdkUrlManager.getAccountRetrofit() (host/account/).
 */
public interface InviteeListRequest {

    @GET("invite/list")
    Call<SDKServerResponse> inviteeList(@HeaderMap Map<String, String> headers);
}
