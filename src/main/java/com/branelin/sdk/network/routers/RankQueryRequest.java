package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Reads one page of the leaderboard; POST rank/query on SdkUrlManager.getOriginRetrofit() (host/).
 */
public interface RankQueryRequest {

    @POST("rank/query")
    Call<SDKServerResponse> rankQuery(@HeaderMap Map<String, String> headers, @Body String body);
}
