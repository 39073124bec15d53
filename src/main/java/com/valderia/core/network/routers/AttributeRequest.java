package com.valderia.core.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Sends the device's encrypted attribute data and answers the encrypted attribution; POST report on CoreUrlManager.getAttribute() (sdk_host/attribute/).
 */
public interface AttributeRequest {

    @POST("report")
    Call<SDKServerResponse> attribute(@HeaderMap Map<String, String> params, @Body String body);
}
