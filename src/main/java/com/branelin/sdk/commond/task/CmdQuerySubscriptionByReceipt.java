/*
 * Looks up a subscription from a purchase receipt and hands the result to a
 * GetSubscriptionByReceiptListener rather than a task callback helper. It builds a JSON body
 * holding the receipt, a seconds timestamp and a fixed payment method. It sends that body with the
 * shared headers through SDKRetrofitHelper.retryEnqueue. It then turns the "subscription" object
 * in the server's data into a BranelinSDKSubscriptionItem. When a listener is given, a failure in
 * body building, HTTP status, server state, JSON parsing or transport ends in onFail, each with
 * its own error code or client message.
 */
package com.branelin.sdk.commond.task;

import android.text.TextUtils;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.Response;
import com.valderia.core.utils.encrypt.WebUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.QuerySubscriptionByReceiptRequest;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItem;

import org.json.JSONObject;

public class CmdQuerySubscriptionByReceipt {

    public interface GetSubscriptionByReceiptListener {
        void onSucceed(BranelinSDKSubscriptionItem item);

        void onFail(BranelinSDKError error);
    }

    public void getSubscriptionByReceipt(final GetSubscriptionByReceiptListener mCmdGetSubscriptionByReceipt, final String receipt) {
        // Stays null unless a listener is given, because the body is only built inside the
        // listener check.
        String requestBody = null;
        if (mCmdGetSubscriptionByReceipt != null) {
            try {
                requestBody = getRequestBodyString(receipt);
                // An empty serialized body is treated as client error 10029 and stops the method
                // before any network call.
                if (TextUtils.isEmpty(requestBody)) {
                    mCmdGetSubscriptionByReceipt.onFail(BranelinSDKError.newBuilder(10029)
                            .setClientMessage("purchaseGetPaymentMethodsNetworkError")
                            .setException(new Exception("requestBody is null"))
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .build());
                    return;
                }
            } catch (Exception e) {
                mCmdGetSubscriptionByReceipt.onFail(BranelinSDKError.newBuilder(10029)
                        .setClientMessage("purchaseGetPaymentMethodsNetworkError")
                        .setException(e)
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
                return;
            }
        }
        Call<SDKServerResponse> call = SdkUrlManager.getPurchaseRetrofit().create(QuerySubscriptionByReceiptRequest.class).querySubs(HeaderManager.getInstance().getHeadersMap(), requestBody);
        // The call is handed to retryEnqueue with a trailing argument of 3 and a fixed 5000 delay
        // per retry; the task classes in this package pass 1.
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                if (response.isSuccessful()) {
                    // A 2xx reply is not enough on its own: the body's state must also pass
                    // SDKRetrofitHelper.isSucceedState before the data is parsed.
                    if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                        if (mCmdGetSubscriptionByReceipt != null) {
                            try {
                                // getData must be JSON object text holding a "subscription"
                                // object, e.g. {"subscription":{...}}. Malformed text or a missing
                                // key throws and lands in the parse-error branch below.
                                JSONObject data = new JSONObject(response.body().getData());
                                JSONObject subscription = data.getJSONObject("subscription");
                                BranelinSDKSubscriptionItem subscriptionItem = new BranelinSDKSubscriptionItem(subscription);
                                mCmdGetSubscriptionByReceipt.onSucceed(subscriptionItem);
                            } catch (Exception e) {
                                // Parse failures reuse code 100008, but carry the
                                // querySubscriptionByReceiptParseJsonError client message, which
                                // is what separates them from a failing server state.
                                mCmdGetSubscriptionByReceipt.onFail(BranelinSDKError.newBuilder(100008)
                                        .setClientMessage("querySubscriptionByReceiptParseJsonError")
                                        .setDomainCode(response.code())
                                        .setDomainMessage(SDKRetrofitHelper.responseText(response))
                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                        .build());
                            }
                        }
                    } else {
                        if (mCmdGetSubscriptionByReceipt != null) {
                            // A failing server state reports the HTTP status and response text,
                            // not the state's own code and message.
                            mCmdGetSubscriptionByReceipt.onFail(BranelinSDKError.newBuilder(100008)
                                    .setClientMessage("querySubscriptionByReceiptNetworkError")
                                    .setDomainCode(response.code())
                                    .setDomainMessage(SDKRetrofitHelper.responseText(response))
                                    .setErrorDomain("SDKErrorDomainSDKServer")
                                    .build());
                        }
                    }
                } else {
                    if (mCmdGetSubscriptionByReceipt != null) {
                        // A non-2xx HTTP status gives code 100009, carrying the status code and
                        // response text.
                        mCmdGetSubscriptionByReceipt.onFail(BranelinSDKError.newBuilder(100009)
                                .setClientMessage("querySubscriptionByReceiptNetworkError")
                                .setDomainCode(response.code())
                                .setDomainMessage(SDKRetrofitHelper.responseText(response))
                                .setErrorDomain("SDKErrorDomainSDKServer")
                                .build());
                    }
                }
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                t.printStackTrace();
                if (mCmdGetSubscriptionByReceipt != null) {
                    mCmdGetSubscriptionByReceipt.onFail(BranelinSDKError.newBuilder(100010)
                            .setClientMessage("querySubscriptionByReceiptNetworkError")
                            .setException(t)
                            .setErrorDomain("SDKErrorDomainSDKServer")
                            .build());
                }
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable throwable, int number) {

            }

            @Override
            public long onRetryDelay(int retryNum) {
                return 5000L;
            }
        }, 3);
    }

    private String getRequestBodyString(String receipt) throws Exception {
        JSONObject mJSONObject = new JSONObject();
        // org.json drops a key whose value is null, so a null receipt leaves "receipt" out of the
        // body rather than sending null.
        mJSONObject.put("receipt", receipt);
        // The timestamp is in whole seconds, not milliseconds: 12345678 ms becomes 12345.
        mJSONObject.put("timestamp", System.currentTimeMillis() / 1000);
        mJSONObject.put("payment_method", "GOOGLE_PLAY_BILLING");
        // This runs after every field is set, and its return value is unused, so the body sent is
        // whatever the object holds once the call returns.
        WebUtil.encryptSHA256(mJSONObject);
        return mJSONObject.toString();
    }

}
