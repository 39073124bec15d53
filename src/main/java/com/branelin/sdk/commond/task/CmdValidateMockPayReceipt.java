/*
 * Asks the purchase server to validate a mock payment by its id, with the same request shape and
 * outcome handling as the Epoint validator but through ValidateMockReceiptRequest. validate sends
 * a signed one-field JSON body via SDKRetrofitHelper.retryEnqueue. A succeeding server state calls
 * success(null), other states or non-2xx statuses call failure with 100008 or 100009, and
 * transport errors call failure with 100010. Its error client messages reuse the Epoint string, so
 * the client message alone does not tell the two apart.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.ValidateMockReceiptRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdValidateMockPayReceipt {

    /**
     * Each onResponse or onFailure ends in one callback call, and success always carries null.
     */
    public void validate(String paymentId, BranelinSDKCallback<String> callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("paymentId", paymentId);
        } catch (JSONException e) {
            // Wrapping in a RuntimeException keeps validate free of a checked throws clause.
            throw new RuntimeException(e);
        }
        // The sign and the body are both taken from object.toString(), so they match by
        // construction. The trailing 1 and onRetryDelay are handed to the helper's retry handling.
        SDKRetrofitHelper.getInstance().retryEnqueue(SdkUrlManager.getPurchaseRetrofit()
                        .create(ValidateMockReceiptRequest.class).validate(HeaderManager.getInstance()
                                .getHeaderSign(object.toString()), object.toString())
                , new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {

                    @Override
                    public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                        if (response.isSuccessful()) {
                            LogUtil.i("startAccessServer--response-success");
                            // A 2xx status with a non-success body state still ends in failure.
                            if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                                LogUtil.i("startAccessServer--response-isSucceedState:" + response.body().getState());
                                callback.success(null);
                            } else {
                                LogUtil.i("startAccessServer--response-not SucceedState:" + response.body().getState());
                                // Without a state object the HTTP code stands in, e.g. a 200 gives
                                // domain code 200 with an empty message.
                                callback.failure(BranelinSDKError.newBuilder(100008)
                                                .setClientMessage("validateEpointReceiptNetworkError")
                                                .setDomainCode(response.body().getState() != null ? response.body().getState().getCode() : response.code())
                                                .setDomainMessage(response.body().getState() != null ? response.body().getState().getMsg() : "")
                                                .setErrorDomain("SDKErrorDomainSDKServer")
                                        .build());
                            }
                        } else {
                            LogUtil.i("startAccessServer--response-fail");
                            // The message comes from SDKRetrofitHelper.responseText, since the
                            // typed body is not available for an unsuccessful status.
                            callback.failure(BranelinSDKError.newBuilder(100009)
                                    .setClientMessage("validateEpointReceiptNetworkError")
                                    .setDomainCode(response.code())
                                    .setDomainMessage(SDKRetrofitHelper.responseText(response))
                                    .setErrorDomain("SDKErrorDomainSDKServer")
                                    .build());
                        }
                    }

                    @Override
                    public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                        //验证票据网络问题
                        t.printStackTrace();
                        // The throwable is attached as the exception, with no domain code.
                        callback.failure(BranelinSDKError.newBuilder(100010)
                                .setClientMessage("validateEpointReceiptNetworkError")
                                .setException(t)
                                .setErrorDomain("SDKErrorDomainSDKServer")
                                .build());
                    }

                    @Override
                    public long onRetryDelay(int tryTime) {
                        // Zero delay is returned for every attempt number.
                        return 0;
                    }

                    // Left empty, so this hook neither logs nor reaches the callback.
                    @Override
                    public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int tryTimeOut) {
                    }
                }
                , 1);
    }
}
