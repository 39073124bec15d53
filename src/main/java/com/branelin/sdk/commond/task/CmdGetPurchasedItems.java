/*
 * Fetches the consumable items and subscriptions bought for a character and reports them through a
 * three-method listener. getPurchasedItems falls back to the current account's game account id
 * when no character id is given. It builds a signed body with getRequestBodyString and posts it to
 * the purchase Retrofit instance with the common header map, allowing up to 3 attempts 5 seconds
 * apart. When the server state succeeds, the data field is checked against a locally computed
 * sign. The "consumable_items" and "subscriptions" arrays are then handled one after the other, so
 * one response can produce two listener calls, each a success or an onFail. HTTP, server-state and
 * transport failures all go to onFail.
 */
package com.branelin.sdk.commond.task;

import android.text.TextUtils;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.Response;
import com.valderia.core.utils.encrypt.WebUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.GetPurchasedItemsRequest;
import com.branelin.sdk.purchase.BranelinSDKPurchasedItem;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CmdGetPurchasedItems {
    /**
     * Within one request the listener can be called up to twice: once for consumables and once for
     * subscriptions, each either a success or onFail.
     */
    public interface CmdGetPurchasedItemsListener {
        void onConsumableSuc(List<BranelinSDKPurchasedItem> consumableItems);

        void onSubscriptionSuc(List<BranelinSDKSubscriptionItem> subscriptionItems);

        void onFail(BranelinSDKError error);
    }


    public void getPurchasedItems(String characterId, final CmdGetPurchasedItemsListener mCmdGetPurchasedItemsListener) {
        // A blank id is replaced only when an account is logged in; otherwise the blank value is
        // still put into the body.
        if (StringUtil.isBlank(characterId)) {
            if (CommonLoginManager.getInstance().getCurrentAccount() != null) {
                characterId = CommonLoginManager.getInstance().getCurrentAccount().getGameAccountId();
            }
        }
        String requestBody = null;
        // With a null listener the body is never built, so requestBody is still null when the call
        // is created below.
        if (null != mCmdGetPurchasedItemsListener) {
            try {
                requestBody = getRequestBodyString(characterId);
                if (TextUtils.isEmpty(requestBody)) {
                    // An empty body is reported as client error 10031, and the return skips the
                    // network call.
                    mCmdGetPurchasedItemsListener.onFail(BranelinSDKError
                            .newBuilder(10031)
                            .setClientMessage("getPurchasedItemsNetworkError")
                            .setException(new Exception("requestBody is null"))
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .build());
                    return;
                }
            } catch (Exception e) {
                // An exception from building or signing the body is also reported as 10031, before
                // any request is sent.
                mCmdGetPurchasedItemsListener.onFail(BranelinSDKError
                        .newBuilder(10031)
                        .setClientMessage("getPurchasedItemsNetworkError")
                        .setException(e)
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
                return;
            }
        }
        final GetPurchasedItemsRequest getPurchasedItemsRequest = SdkUrlManager.getPurchaseRetrofit().create(GetPurchasedItemsRequest.class);
        // Sends the shared header map rather than a sign over the body.
        final Call<SDKServerResponse> getPurchasedItemsCall = getPurchasedItemsRequest.getPurchasedItems(HeaderManager.getInstance().getHeadersMap(), requestBody);
        // Allows up to 3 attempts, with onRetryDelay supplying the wait between them.
        SDKRetrofitHelper.getInstance().retryEnqueue(
                getPurchasedItemsCall,
                new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
                    @Override
                    public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                        if (response.isSuccessful()) {
                            if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                                if (null != mCmdGetPurchasedItemsListener) {
                                    try {
                                        // The data string is parsed once and reused for the sign
                                        // check and for both item arrays.
                                        JSONObject jsonObject = new JSONObject(response.body().getData());
                                        // optString returns an empty string, never null, when
                                        // "sign" is absent, so the comparison below runs whenever
                                        // data parses.
                                        String serverSign = jsonObject.optString("sign");
                                        // The expected sign is computed by WebUtil from a
                                        // JSONObject parsed from the body's string form, using the
                                        // given key name and secret. If that string is not JSON,
                                        // the parse throws and the outer catch reports a JSON
                                        // parse error.
                                        String sign = WebUtil.encryptSHA256ReturnSign(new JSONObject(response.body().toString()), "secret", "YOUR_SIGN_SECRET");
                                        // A mismatch reports 100010 and returns before either list
                                        // callback, so the caller gets no items at all.
                                        if (serverSign != null && !serverSign.equals(sign)) {
                                            mCmdGetPurchasedItemsListener.onFail(BranelinSDKError
                                                    .newBuilder(100010)
                                                    .setClientMessage("getPurchasedItemsCheckSignError")
                                                    .setErrorDomain("SDKErrorDomainSDKServer")
                                                    .build());
                                            return;
                                        }

                                        // optJSONArray gives null when the key is missing or the
                                        // value is not an array, and both cases take the
                                        // empty-list branches below.
                                        JSONArray consumable_items_js = jsonObject.optJSONArray("consumable_items");
                                        JSONArray subscription_items_js = jsonObject.optJSONArray("subscriptions");
                                        if (null != consumable_items_js && consumable_items_js.length() > 0) {
                                            try {
                                                List<BranelinSDKPurchasedItem> list = new ArrayList<>();
                                                // If any element is not an object, or the item
                                                // constructor throws, the whole consumable list is
                                                // dropped and the catch reports a parse error; no
                                                // partial list is delivered.
                                                for (int i = 0; i < consumable_items_js.length(); i++) {
                                                    JSONObject object = consumable_items_js.getJSONObject(i);
                                                    list.add(new BranelinSDKPurchasedItem(object));
                                                }
                                                if (list.size() > 0) {
                                                    mCmdGetPurchasedItemsListener.onConsumableSuc(list);
                                                } else {
                                                    mCmdGetPurchasedItemsListener.onFail(BranelinSDKError
                                                            .newBuilder(100008)
                                                            .setClientMessage("getPurchasedItemsResultListIsEmptyError---Consumable")
                                                            .setDomainCode(response.code())
                                                            .setDomainMessage(SDKRetrofitHelper.responseText(response))
                                                            .setErrorDomain("SDKErrorDomainSDKServer")
                                                            .build());
                                                }
                                            } catch (Exception e) {
                                                // Reports the consumable parse failure as 100008
                                                // with the exception. The subscription handling
                                                // below still runs afterwards.
                                                mCmdGetPurchasedItemsListener.onFail(BranelinSDKError
                                                        .newBuilder(100008)
                                                        .setClientMessage("getPurchasedItemsParseItemError---Consumable")
                                                        .setException(e)
                                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                                        .build());
                                            }
                                        } else {
                                            // A missing or empty consumable array counts as
                                            // success with an empty list, not as a failure.
                                            mCmdGetPurchasedItemsListener.onConsumableSuc(new ArrayList<BranelinSDKPurchasedItem>());
                                        }
                                        // Subscriptions are handled whatever happened to
                                        // consumables. For example, a consumable parse error
                                        // followed by valid subscriptions yields onFail and then
                                        // onSubscriptionSuc.
                                        if (null != subscription_items_js && subscription_items_js.length() > 0) {
                                            try {
                                                List<BranelinSDKSubscriptionItem> list = new ArrayList<>();
                                                for (int i = 0; i < subscription_items_js.length(); i++) {
                                                    JSONObject object = subscription_items_js.getJSONObject(i);
                                                    // As with consumables, one bad element makes the
                                                    // whole subscription list fall through to the catch
                                                    // below.
                                                    list.add(new BranelinSDKSubscriptionItem(object));
                                                }
                                                if (list.size() > 0) {
                                                    mCmdGetPurchasedItemsListener.onSubscriptionSuc(list);
                                                } else {
                                                    mCmdGetPurchasedItemsListener.onFail(BranelinSDKError
                                                            .newBuilder(100008)
                                                            .setClientMessage("getPurchasedItemsResultListIsEmptyError---Subscription")
                                                            .setDomainCode(response.code())
                                                            .setDomainMessage(response.body() != null ? response.body().getData() : "")
                                                            .setErrorDomain("SDKErrorDomainSDKServer")
                                                            .build());
                                                }
                                            } catch (Exception e) {
                                                // Reports the subscription parse failure as 100008
                                                // with the exception, separate from any consumable
                                                // outcome.
                                                mCmdGetPurchasedItemsListener.onFail(BranelinSDKError
                                                        .newBuilder(100008)
                                                        .setClientMessage("getPurchasedItemsParseItemError---Subscription")
                                                        .setException(e)
                                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                                        .build());
                                            }
                                        } else {
                                            // A missing or empty subscription array is likewise
                                            // reported as success with an empty list.
                                            mCmdGetPurchasedItemsListener.onSubscriptionSuc(new ArrayList<BranelinSDKSubscriptionItem>());
                                        }
                                    } catch (Exception e) {
                                        // Catches failures parsing data or computing the sign, and
                                        // anything thrown outside the two inner try blocks, as
                                        // 100008 with the exception.
                                        mCmdGetPurchasedItemsListener.onFail(BranelinSDKError
                                                .newBuilder(100008)
                                                .setClientMessage("getPurchasedItemsParseJsonError")
                                                .setException(e)
                                                .setErrorDomain("SDKErrorDomainSDKServer")
                                                .build());
                                    }
                                }
                            } else {
                                if (null != mCmdGetPurchasedItemsListener) {
                                    // The HTTP call succeeded but the server state did not, so the
                                    // server's code and message are passed on with client code
                                    // 100008.
                                    mCmdGetPurchasedItemsListener.onFail(BranelinSDKError
                                            .newBuilder(100008)
                                            .setClientMessage("getPurchasedItemsNetworkError")
                                            .setDomainCode(response.body().getState().getCode())
                                            .setDomainMessage(response.body().getState().getMsg())
                                            .setErrorDomain("SDKErrorDomainSDKServer")
                                            .build());
                                }
                            }
                        } else {
                            if (null != mCmdGetPurchasedItemsListener) {
                                // Retrofit gives a null body for non-2xx replies, so the message
                                // here is usually the empty string, with the HTTP status as the
                                // domain code.
                                mCmdGetPurchasedItemsListener.onFail(BranelinSDKError
                                        .newBuilder(100009)
                                        .setClientMessage("getPurchasedItemsNetworkError")
                                        .setDomainCode(response.code())
                                        .setDomainMessage(response.body() != null ? response.body().toString() : "")
                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                        .build());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                        t.printStackTrace();
                        if (null != mCmdGetPurchasedItemsListener) {
                            // A transport failure is reported as 100010 with the throwable
                            // attached.
                            mCmdGetPurchasedItemsListener.onFail(
                                    BranelinSDKError
                                            .newBuilder(100010)
                                            .setClientMessage("getPurchasedItemsNetworkError")
                                            .setException(t)
                                            .setErrorDomain("SDKErrorDomainSDKServer")
                                            .build());
                        }
                    }

                    @Override
                    public void onRetryFailure(Call<SDKServerResponse> call, Throwable throwable, int tryTimes) {

                    }

                    @Override
                    public long onRetryDelay(int tryTimes) {
                        // Waits a fixed 5000 ms before each retry, whatever the attempt number.
                        return 5 * 1000;
                    }
                },
                3
        );
    }

    /**
     * Builds the body from the character id and a timestamp in whole seconds, then signs it with
     * encryptSHA256 once both fields are in place. Exceptions propagate to getPurchasedItems,
     * which reports them as 10031.
     */
    private String getRequestBodyString(String characterId) throws Exception {
        JSONObject body = new JSONObject();
        body.put("character_id", characterId);
        body.put("timestamp", System.currentTimeMillis() / 1000);
        WebUtil.encryptSHA256(body);
        return body.toString();
    }

}
