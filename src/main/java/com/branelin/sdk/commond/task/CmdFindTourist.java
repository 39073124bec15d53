/*
 * Looks up a visitor id for a device by posting its Android ID to the account host, and hands the
 * result to a CmdFindTouristListener. The request starts at once, with no init wait. The listener
 * hears back through onSuccess or onError. Error codes follow the same split as the task commands:
 * 105005 for body building, 100009 for HTTP errors, 100008 for a failing state or bad data, and
 * 100010 for transport failure.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.FindTouristRequest;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Not a task class: asks the account server for the visitor id already bound to a device's
 * Android ID. The server's data is {"uid": ...}; a blank uid means none is bound.
 */
public class CmdFindTourist {

    /**
     * This callback pair for fetchValidTouristId is called from inside the RetryCallback, on
     * whatever thread SDKRetrofitHelper runs it on.
     */
    public interface CmdFindTouristListener {
        void onSuccess(String uid);

        void onError(BranelinSDKError error);
    }

    public void fetchValidTouristId(String androidId, final CmdFindTouristListener listener) {
        String requestBody;
        try {
            // The body is {"android_id": androidId}; JSONObject.put drops the key when the value
            // is null, so a null id sends {}.
            requestBody = new JSONObject().put("android_id", androidId).toString();
        } catch (Exception e) {
            listener.onError(BranelinSDKError.newBuilder(105005)
                    .setClientMessage("findTouristParamsError")
                    .setException(e)
                    .setErrorDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }
        // Unlike the task commands, this passes 2 as retryEnqueue's last argument and waits 2000
        // between tries.
        SDKRetrofitHelper.getInstance().retryEnqueue(SdkUrlManager.getAccountRetrofit().create(FindTouristRequest.class)
                .findTourist(HeaderManager.getInstance().getHeadersMap(), requestBody), new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                // This check runs first so that the body is read only after a 2xx status.
                if (!response.isSuccessful()) {
                    listener.onError(BranelinSDKError.newBuilder(100009)
                            .setClientMessage("findTouristNetworkError")
                            .setDomainCode(response.code())
                            .setDomainMessage(SDKRetrofitHelper.responseText(response))
                            .setErrorDomain("SDKErrorDomainSDKServer")
                            .build());
                } else if (!SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                    listener.onError(BranelinSDKError.newBuilder(100008)
                            .setClientMessage("findTouristNetworkError")
                            .setDomainCode(response.body().getState().getCode())
                            .setDomainMessage(response.body().getState().getMsg())
                            .setErrorDomain("SDKErrorDomainSDKServer")
                            .build());
                } else {
                    try {
                        // optString gives "" when the data has no uid key, so {} reaches onSuccess
                        // as an empty id rather than an error; data that is not a JSON object goes
                        // to the catch.
                        listener.onSuccess(new JSONObject(response.body().getData()).optString("uid"));
                    } catch (Exception e) {
                        listener.onError(BranelinSDKError.newBuilder(100008)
                                .setClientMessage("findTouristParamsParseError")
                                .setException(e)
                                .setErrorDomain("SDKErrorDomainSDKServer")
                                .build());
                    }
                }
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                // A transport failure becomes 100010 with the Throwable.
                listener.onError(BranelinSDKError.newBuilder(100010)
                        .setClientMessage("findTouristNetworkError")
                        .setException(t)
                        .setErrorDomain("SDKErrorDomainSDKServer")
                        .build());
            }

            // Empty, so failed tries are not passed to the listener.
            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int tryTime) {
            }

            @Override
            public long onRetryDelay(int tryTime) {
                return 2000;
            }
        }, 2);
    }
}
