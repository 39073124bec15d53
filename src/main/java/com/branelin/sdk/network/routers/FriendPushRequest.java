package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Sends a push message to friends; POST push/friend on SdkUrlManager.getOriginRetrofit() (host/).
 */
public interface FriendPushRequest {

    @POST("push/friend")
    Call<SDKServerResponse> friendPush(@HeaderMap Map<String, String> headers, @Body String body);
}
