package com.branelin.sdk.social.douyin;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Reads a DouYin user profile with a client token; POST oauth/userinfo/ on DouYinManager.DOUYIN_HOST.
 */
public interface GetUserProfileRequest {

    @POST("oauth/userinfo/")
    Call<SDKServerResponse> getClientToken(@HeaderMap Map<String, String> headers, @Body String body);
}
