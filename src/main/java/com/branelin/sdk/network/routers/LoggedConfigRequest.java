package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Reads the after-login config (signed headers); POST config/logged on SdkUrlManager.getOriginRetrofit() (host/).
 */
public interface LoggedConfigRequest {

    @POST("config/logged")
    Call<SDKServerResponse> getLoggedConfig(@HeaderMap Map<String, String> headers, @Body String body);
}
