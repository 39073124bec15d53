package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Submits the inviter's invite code; POST invite/upload on SdkUrlManager.getAccountRetrofit() (host/account/).
 */
public interface UploadInviteCodeRequest {

    @POST("invite/upload")
    Call<SDKServerResponse> uploadInviteCode(@HeaderMap Map<String, String> headers, @Body String body);
}
