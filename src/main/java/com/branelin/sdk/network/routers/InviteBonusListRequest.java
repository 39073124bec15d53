/*
 * Retrofit generates this interface's implementation; accept returns a Call that sends nothing
 * until executed or enqueued.
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Lists the invite bonuses; POST invite/bonus/list on SdkUrlManager.getOriginRetrofit() (host/).
 */
public interface InviteBonusListRequest {

    /**
     * A null header map makes Retrofit throw.
     */
    @POST("invite/bonus/list")
    Call<SDKServerResponse> accept(@HeaderMap Map<String, String> headers, @Body String body);
}
