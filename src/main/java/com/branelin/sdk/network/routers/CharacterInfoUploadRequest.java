package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Uploads the player's character info; POST character/upload on SdkUrlManager.getOriginRetrofit() (host/).
 */
public interface CharacterInfoUploadRequest {

    @POST("character/upload")
    Call<SDKServerResponse> upload(@HeaderMap Map<String, String> headers, @Body String body);
}
