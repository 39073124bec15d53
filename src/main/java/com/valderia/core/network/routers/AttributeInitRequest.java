package com.valderia.core.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Registers the device's install for attribution and answers the secret that encrypts its attribute data; POST init on CoreUrlManager.getAttribute() (sdk_host/attribute/).
 */
public interface AttributeInitRequest {

    @POST("init")
    Call<SDKServerResponse> init(@HeaderMap Map<String, String> params);
}
