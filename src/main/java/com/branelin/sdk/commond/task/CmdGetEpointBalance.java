/*
 * Fetches the current e-point balance and passes it to a BranelinSDKCallback as an Integer. The
 * request body is an empty JSON object, sent through the purchase Retrofit instance with a header
 * sign over that same string. SDKRetrofitHelper gets a single attempt with no delay. Outcomes map
 * to success with the parsed balance, or to failure with 100008 for a server state error, 100009
 * for an HTTP error and 100010 for a transport error.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.Response;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.GetEpointBalanceRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdGetEpointBalance {
    public void getEpointBalance(final BranelinSDKCallback<Integer> cpEventLister){
        // No fields are added. Both toString calls below give the same "{}" string, so the sign
        // matches the body that is sent.
        JSONObject requestBody = new JSONObject();
        final GetEpointBalanceRequest getEpointBalanceRequest = SdkUrlManager.getPurchaseRetrofit().create(GetEpointBalanceRequest.class);
        final Call<SDKServerResponse> getEpointBalanceCall = getEpointBalanceRequest.getEpointBalance(HeaderManager.getInstance().getHeaderSign(requestBody.toString()),requestBody.toString());
        SDKRetrofitHelper.getInstance().retryEnqueue(
                getEpointBalanceCall,
                new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
                    @Override
                    public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                        if (response.isSuccessful()) {
                            if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                                // Starts at 0 so the value stays 0 when data cannot be read.
                                int epointBalance = 0;
                                try {
                                    JSONObject dataObject = new JSONObject(response.body().getData());
                                    // optInt yields 0 when "epointBalance" is missing or not
                                    // numeric. If data is not valid JSON, the exception is caught
                                    // and success is still reported with 0.
                                    epointBalance = dataObject.optInt("epointBalance");
                                } catch (JSONException e) {

                                }
                                cpEventLister.success(epointBalance);
                            } else {
                                // The server state failed, so the server's code and message are
                                // carried in an error with client code 100008.
                                cpEventLister.failure(BranelinSDKError
                                        .newBuilder(100008)
                                        .setClientMessage("CmdGetEpointBalanceNetworkError")
                                        .setDomainCode(response.body().getState().getCode())
                                        .setDomainMessage(response.body().getState().getMsg())
                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                        .build());
                            }
                        } else {
                            // A non-2xx HTTP reply uses client code 100009, with the HTTP status
                            // as the domain code.
                            cpEventLister.failure(BranelinSDKError
                                    .newBuilder(100009)
                                    .setClientMessage("CmdGetEpointBalanceNetworkError")
                                    .setDomainCode(response.code())
                                    .setDomainMessage(SDKRetrofitHelper.responseText(response))
                                    .setErrorDomain("SDKErrorDomainSDKServer")
                                    .build());
                        }
                    }

                    @Override
                    public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                        t.printStackTrace();
                        // A transport failure carries the throwable itself rather than a domain
                        // code, under client code 100010.
                        cpEventLister.failure(BranelinSDKError
                                .newBuilder(100010)
                                .setClientMessage("CmdGetEpointBalanceNetworkError")
                                .setException(t)
                                .setErrorDomain("SDKErrorDomainSDKServer")
                                .build());
                    }

                    @Override
                    public void onRetryFailure(Call<SDKServerResponse> call, Throwable throwable, int tryTimes) {

                    }

                    @Override
                    public long onRetryDelay(int tryTimes) {
                        // No wait between attempts, and with an attempt count of 1 this delay does
                        // not matter.
                        return 0;
                    }
                },
                1
        );
    }
}
