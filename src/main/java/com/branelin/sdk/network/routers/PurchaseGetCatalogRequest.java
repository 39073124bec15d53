package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;

/**
 * Reads the item catalogue; GET catalog on SdkUrlManager.getPurchaseRetrofit() (host/pay/).
 */
public interface PurchaseGetCatalogRequest {

    @GET("catalog")
    Call<SDKServerResponse> getCatalog(@HeaderMap Map<String, String> headers);
}
