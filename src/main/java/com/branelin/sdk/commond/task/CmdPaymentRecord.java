/*
 * Requests the user's payment records and delivers them through PaymentParamsListener. It builds a
 * JSON body holding a timestamp, passes it through WebUtil.encryptSHA256, and posts it with the
 * shared headers via retryEnqueue on the origin Retrofit. Results arrive asynchronously. Error
 * codes separate the failure kinds: 10030 for a body that cannot be built, 100008 for a failed
 * server state or a parse problem, 100009 for a non-successful HTTP response, and 100010 for a
 * failed call. getList returns early, without sending anything, when body building fails.
 */
package com.branelin.sdk.commond.task;

import android.text.TextUtils;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.encrypt.WebUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.PaymentRecordRequest;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches payment records and turns each entry of "paymentRecordInfoList" into
 * BranelinSDKPaymentItemDetails, built with the second constructor argument true.
 */
public class CmdPaymentRecord {

    /**
     * The listener is final so the anonymous callback can use it. The response callbacks check it
     * for null before each report.
     */
    public void getList(final PaymentParamsListener mCmdPaymentParamsListener){
        // Stays null unless a listener is supplied and the body builds.
        String requestBody=null;
        try {
            if (mCmdPaymentParamsListener != null) {
                requestBody = getRequestBody();
                // An empty body string stops the call before any request is sent. The 10030 error
                // wraps an exception whose message says the body is null.
                if (TextUtils.isEmpty(requestBody)){
                    mCmdPaymentParamsListener.onFail(BranelinSDKError.newBuilder(10030)
                            .setClientMessage("purchaseGetPaymentParamsNetworkError")
                            .setException(new Exception("requestBody is null"))
                            .setErrorDomain("SDKErrorDomainSDKClient").build());
                    return;
                }
            }
        }catch (Exception e){
            // A JSONException from getRequestBody, or any other exception thrown while building
            // the body, ends here with the same 10030 error, this time carrying the real
            // exception.
            mCmdPaymentParamsListener.onFail(BranelinSDKError.newBuilder(10030)
                    .setClientMessage("purchaseGetPaymentParamsNetworkError")
                    .setException(e)
                    .setErrorDomain("SDKErrorDomainSDKClient").build());
            return;
        }

        // The origin Retrofit is used here, whereas the catalog fetch uses the purchase Retrofit.
        SDKRetrofitHelper.getInstance().retryEnqueue(
                SdkUrlManager.getOriginRetrofit().create(PaymentRecordRequest.class)
                        .getList(HeaderManager.getInstance().getHeadersMap(),requestBody),
                new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                if (response.isSuccessful()) {
                    if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                        if (mCmdPaymentParamsListener!=null) {
                            try {

                                // The data string is parsed as a JSON object. A malformed string,
                                // or a missing or non-array "paymentRecordInfoList", throws, and
                                // the outer catch reports it as PaymentRecordParseJsonError.
                                JSONObject jsonObject= new JSONObject(response.body().getData());
                                JSONArray jsonArray=jsonObject.getJSONArray("paymentRecordInfoList");
                                // getJSONArray throws rather than returning null, so the else
                                // branch below is reached when the array is present but empty.
                                if (jsonArray!= null && jsonArray.length()>0){
                                    try {
                                        List<BranelinSDKPaymentItemDetails> list = new ArrayList<BranelinSDKPaymentItemDetails>();
                                        // Entries are converted in order. If any one throws, the
                                        // whole call fails with PaymentRecordParseItemsError and
                                        // no partial list is delivered. For example, with three
                                        // entries where the second is not an object,
                                        // getJSONObject(1) throws.
                                        for (int i=0;i<jsonArray.length();i++){
                                           BranelinSDKPaymentItemDetails details =new BranelinSDKPaymentItemDetails(jsonArray.getJSONObject(i),true);
                                            // Logs each converted record under the "purchase" tag.
                                            LogUtil.i("purchase", "CmdPaymentRecord BranelinSDKPaymentItemDetails:" + details);
                                            list.add(details);
                                        }
                                        if (list.size()>0) {
                                            mCmdPaymentParamsListener.onSucceed(list);
                                        }else{
                                            // The domain code here is the HTTP status of a
                                            // response that already succeeded, and the domain
                                            // message is the body's toString.
                                            mCmdPaymentParamsListener.onFail(BranelinSDKError.newBuilder(100008).
                                                    setClientMessage("PaymentRecordResultListIsEmptyError")
                                                    .setDomainCode(response.code())
                                                    .setDomainMessage(response.body() != null ?response.body().toString():"")
                                                    .setErrorDomain("SDKErrorDomainSDKServer").build());
                                        }
                                    }catch (Exception e){
                                        mCmdPaymentParamsListener.onFail(BranelinSDKError.newBuilder(100008).
                                                setClientMessage("PaymentRecordParseItemsError")
                                                .setException(e)
                                                .setErrorDomain("SDKErrorDomainSDKServer").build());
                                    }
                                } else {
                                    // Reached for an empty list. It reports the HTTP status and
                                    // the body string, the same way as the empty-result case
                                    // above.
                                    mCmdPaymentParamsListener.onFail(BranelinSDKError.newBuilder(100008).
                                            setClientMessage("PaymentRecordItemsIsNullError")
                                            .setDomainCode(response.code())
                                            .setDomainMessage(response.body() != null ?response.body().toString():"")
                                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                                }

                            }catch(Exception e){
                                mCmdPaymentParamsListener.onFail(BranelinSDKError.newBuilder(100008).
                                        setClientMessage("PaymentRecordParseJsonError")
                                        .setException(e)
                                        .setErrorDomain("SDKErrorDomainSDKServer").build());
                            }
                        }
                    } else {
                        if(mCmdPaymentParamsListener!=null){
                            // When the server state is not a success, its code and message become
                            // the domain fields of error 100008.
                            mCmdPaymentParamsListener.onFail(BranelinSDKError.newBuilder(100008)
                                    .setClientMessage("PaymentRecordParamsNetworkError")
                                    .setDomainCode(response.body().getState().getCode())
                                    .setDomainMessage(response.body().getState().getMsg())
                                    .setErrorDomain("SDKErrorDomainSDKServer").build());
                        }
                    }
                } else {
                    if(mCmdPaymentParamsListener!=null){
                        // For a non-successful HTTP response, it reports the status code and the
                        // body's toString, or an empty string when there is no body.
                        mCmdPaymentParamsListener.onFail(BranelinSDKError.newBuilder(100009).setClientMessage("PaymentRecordParamsNetworkError")
                                .setDomainCode(response.code()).setDomainMessage(response.body() != null ?response.body().toString():"")
                                .setErrorDomain("SDKErrorDomainSDKServer").build());
                    }
                }
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                t.printStackTrace();
                // A call failure is reported as 100010 with the throwable. Unlike logout, it is
                // tagged with the server domain.
                if(mCmdPaymentParamsListener!=null){
                    mCmdPaymentParamsListener.onFail(BranelinSDKError.newBuilder(100010).setClientMessage("PaymentRecordNetworkError")
                            .setException(t).setErrorDomain("SDKErrorDomainSDKServer").build());
                }
            }

            // A per-try failure does nothing; only onResponse or onFailure reach the listener.
            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable throwable, int tryTimes) {

            }

            @Override
            public long onRetryDelay(int tryTimes) {
                // Returns a constant delay of 5000 for every attempt.
                return 5000L;
            }
        }, 1);

    }

    /**
     * The body starts with one field, "timestamp", in whole seconds: 12345678 ms becomes 12345
     * after the long division. The same JSONObject is passed to WebUtil.encryptSHA256, and the
     * string is taken after that call, so it reflects whatever that call left in the object.
     */
    private String getRequestBody() throws JSONException {
        JSONObject jsonObject =new JSONObject();
        jsonObject.put("timestamp",System.currentTimeMillis()/1000L);
        WebUtil.encryptSHA256(jsonObject);
        return jsonObject.toString();
    }

    /**
     * Receives either the converted record list or the error from getList.
     */
    public interface PaymentParamsListener{
        void onSucceed(List<BranelinSDKPaymentItemDetails> list);

        void onFail(BranelinSDKError error);
    }
}
