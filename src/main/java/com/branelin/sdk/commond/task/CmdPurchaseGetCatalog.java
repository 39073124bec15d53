/*
 * Fetches the purchase catalog and delivers it through CmdGetCatalogListener. The request carries
 * only the shared header map and goes through retryEnqueue on the purchase Retrofit. On success
 * the raw data string is logged and converted. Errors follow the same scheme as the payment-record
 * fetch: 100008 for a failed server state or a parse problem, 100009 for a non-successful HTTP
 * response, and 100010 for a failed call, each with its own client message.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.PurchaseGetCatalogRequest;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the catalog and turns each entry of "items" into BranelinSDKPaymentItemDetails with the
 * single-argument constructor.
 */
public class CmdPurchaseGetCatalog {

    /**
     * No request body is built, so there is no early failure path before the request. The listener
     * may be null and is checked before each report.
     */
    public void getCatalog(final CmdGetCatalogListener mCmdGetCatalogListener){

        SDKRetrofitHelper.getInstance().retryEnqueue(
                SdkUrlManager.getPurchaseRetrofit().create(PurchaseGetCatalogRequest.class)
                        .getCatalog(HeaderManager.getInstance().getHeadersMap()),
                new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable throwable, int tryTimes) {
                // A per-try failure is only logged; the listener hears nothing until onResponse or
                // onFailure.
                LogUtil.e("purchase", "CmdPurchaseGetCatalog---onRetryFailure");
            }

            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                if (response.isSuccessful())
                {
                    if (SDKRetrofitHelper.isSucceedState(response.body().getState())){
                        // The raw data is logged before the listener check, so it is logged even
                        // when no listener was given.
                        LogUtil.i("获取商品列表结果:"+response.body().getData());
                        if (mCmdGetCatalogListener!=null) {
                            try {

                                // A malformed data string, or a missing or non-array "items" key,
                                // throws here and becomes purchaseGetCatalogParseJsonError.
                                JSONObject jsonObject= new JSONObject(response.body().getData());
                                JSONArray jsonArray=jsonObject.getJSONArray("items");
                                // Because getJSONArray throws instead of returning null, the else
                                // branch below is reached only for an empty array.
                                if (jsonArray!= null && jsonArray.length()>0){
                                    try {
                                      List<BranelinSDKPaymentItemDetails> list = new ArrayList<BranelinSDKPaymentItemDetails>();
                                        // If any entry fails conversion, the call stops with
                                        // purchaseGetCatalogParseItemsError and no list is
                                        // delivered. For example, with items holding an object and
                                        // then the number 5, getJSONObject(1) throws.
                                        for (int i=0;i<jsonArray.length();i++){
                                            BranelinSDKPaymentItemDetails details =new BranelinSDKPaymentItemDetails(jsonArray.getJSONObject(i));

                                            list.add(details);
                                        }
                                        if (list.size()>0) {
                                            mCmdGetCatalogListener.onSucceed(list);
                                        }else{
                                            // The domain code is the status of a response that
                                            // already succeeded, and the domain message is the
                                            // body's toString.
                                            mCmdGetCatalogListener.onFail(BranelinSDKError.newBuilder(100008).
                                                    setClientMessage("purchaseGetCatalogResultListIsEmptyError").setDomainCode(response.code()).setDomainMessage(response.body() != null ?response.body().toString():"")
                                                    .setErrorDomain("SDKErrorDomainSDKServer").build());
                                        }
                                    }catch (Exception e){
                                        mCmdGetCatalogListener.onFail(BranelinSDKError.newBuilder(100008).
                                                setClientMessage("purchaseGetCatalogParseItemsError")
                                                .setException(e)
                                                .setErrorDomain("SDKErrorDomainSDKServer").build());
                                    }
                                } else {
                                    // Reports the empty array with the HTTP status and the body
                                    // string as its domain fields.
                                    mCmdGetCatalogListener.onFail(BranelinSDKError.newBuilder(100008).
                                            setClientMessage("purchaseGetCatalogItemsIsNullError").setDomainCode(response.code()).setDomainMessage(response.body() != null ?response.body().toString():"")
                                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                                }

                        }catch(Exception e){
                            mCmdGetCatalogListener.onFail(BranelinSDKError.newBuilder(100008).
                                    setClientMessage("purchaseGetCatalogParseJsonError")
                                    .setException(e)
                                    .setErrorDomain("SDKErrorDomainSDKServer").build());
                        }
                        }
                    }else {
                        if(mCmdGetCatalogListener!=null){
                            // The server's state code and message become the domain fields, as in
                            // the other fetches.
                            mCmdGetCatalogListener.onFail(BranelinSDKError.newBuilder(100008)
                                    .setClientMessage("purchaseGetCatalogNetworkError")
                                    .setDomainCode(response.body().getState().getCode())
                                    .setDomainMessage(response.body().getState().getMsg())
                                    .setErrorDomain("SDKErrorDomainSDKServer").build());
                        }
                    }
                }else {
                     if(mCmdGetCatalogListener!=null){
                         // For a non-successful status, it uses the body's toString, or an empty
                         // string, as the domain message, rather than
                         // SDKRetrofitHelper.responseText as logout does.
                         mCmdGetCatalogListener.onFail(BranelinSDKError.newBuilder(100009).setClientMessage("purchaseGetCatalogNetworkError")
                                .setDomainCode(response.code()).setDomainMessage(response.body() != null ?response.body().toString():"")
                                .setErrorDomain("SDKErrorDomainSDKServer").build());
                     }
                }
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                    t.printStackTrace();
                    if(mCmdGetCatalogListener!=null){
                        // A failed call carries the throwable and is tagged with the server
                        // domain.
                        mCmdGetCatalogListener.onFail(BranelinSDKError.newBuilder(100010).setClientMessage("purchaseGetCatalogNetworkError")
                                .setException(t).setErrorDomain("SDKErrorDomainSDKServer").build());
                    }
            }

            @Override
            public long onRetryDelay(int tryTimes) {
                // Returns the same delay, 5000, for every attempt.
                return 5000L;
            }
        }, 1);

    }

    /**
     * Receives either the converted catalog list or the error from getCatalog.
     */
    public interface CmdGetCatalogListener{
        void onSucceed(List<BranelinSDKPaymentItemDetails> list);

        void onFail(BranelinSDKError error);
    }
}
