package com.valderia.core.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * When an attribution is already stored: answers the secret for a new one, or a blank secret to keep the stored one; POST init/active on CoreUrlManager.getAttribute() (sdk_host/attribute/).
 */
public interface AttributeInitActiveRequest {

    @POST("init/active")
    Call<SDKServerResponse> init(@HeaderMap Map<String, String> params);
}
