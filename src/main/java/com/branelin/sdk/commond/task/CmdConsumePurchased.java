/*
 * Asks the purchase server to mark an order as consumed and reports the outcome to a listener.
 * consumePurchased saves the listener in a field and calls startAccessServer. That method builds a
 * body of game_order_id plus a timestamp, runs it through WebUtil.encryptSHA256, and sends it with
 * retryEnqueue. When the server answers with state 1022 the whole request is posted again after 15
 * seconds on the main looper with the same order id, with no other listener callback. Other
 * results map to onSucceed, or to onFail with 100008, 100009 or 100010.
 */
package com.branelin.sdk.commond.task;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.SDKServerResponseState;
import retrofit2.Call;
import retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.encrypt.WebUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.ConsumePurchasedRequest;

import org.json.JSONObject;

public class CmdConsumePurchased {

    /**
     * onSucceed or onFail is called at most once per request that gets a final answer; a 1022
     * reply calls neither.
     */
    public interface CmdConsumePurchasedListener {
        void onSucceed();
        void onFail(BranelinSDKError branelinSDKError);
    }

    /**
     * One field serves every in-flight request of this instance and is read when each callback
     * fires, so calling consumePurchased again redirects the outcome of an earlier order to the
     * new listener.
     */
    private CmdConsumePurchasedListener mCmdConsumePurchasedListener;

    public void consumePurchased(String serverSDKOrderID, CmdConsumePurchasedListener listener) {
        this.mCmdConsumePurchasedListener = listener;
        startAccessServer(serverSDKOrderID);
    }


    private void startAccessServer(final String sdkOrderId) {
        final String params = getRequestBodyString(sdkOrderId);
        // A blank body means there is no listener, so nothing was built, or building failed and
        // onFail was already called; either way no request is sent.
        if (StringUtil.isBlank(params)) {
            return;
        }
        SDKRetrofitHelper.getInstance().retryEnqueue(SdkUrlManager.getPurchaseRetrofit().create(ConsumePurchasedRequest.class)
                .consumePurchase(HeaderManager.getInstance().getHeadersMap(), params), new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public long onRetryDelay(int tryTimes) {
                // Every network retry waits the same 15000, whatever the attempt number.
                return 15000;
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable throwable, int i) {
                // A retry failure is only logged; the listener is not told.
                LogUtil.e("消耗商品重试失败");
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                // A transport failure is reported as 100010 in the server domain, and the
                // throwable is attached.
                t.printStackTrace();
                if (mCmdConsumePurchasedListener != null) {
                    mCmdConsumePurchasedListener.
                            onFail(BranelinSDKError.newBuilder(100010)
                                    .setClientMessage("consumePurchasedNetworkError")
                                    .setException(t)
                                    .setErrorDomain("SDKErrorDomainSDKServer")
                                    .build());
                }
            }

            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                if (response.isSuccessful()) {
                    if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                        if (mCmdConsumePurchasedListener != null) {
                            mCmdConsumePurchasedListener.onSucceed();
                        }
                    } else {
                        // State 1022 schedules a new request with Handler.postDelayed on the main
                        // looper; each further 1022 schedules another. For example, three 1022
                        // replies in a row mean three reposts, about 45 seconds plus network time,
                        // before any callback.
                        if(isServerRetryState(response.body().getState())){
                            LogUtil.e("SDK消耗返回1022，重试");
                            //轮询
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The repost goes through startAccessServer, not
                                    // consumePurchased, so the listener field stays as it is, and
                                    // the body is rebuilt with a fresh timestamp.
                                    startAccessServer(sdkOrderId);
                                }
                            },15000);
                        } else{
                            // Any other failed state is final and is reported as 100008 with the
                            // server's code and message.
                            if (mCmdConsumePurchasedListener != null) {
                                mCmdConsumePurchasedListener.
                                        onFail(BranelinSDKError.newBuilder(100008)
                                                .setClientMessage("consumePurchasedNetworkError")
                                                .setDomainCode(response.body().getState().getCode())
                                                .setDomainMessage(response.body().getState().getMsg())
                                                .setErrorDomain("SDKErrorDomainSDKServer")
                                                .build());
                            }
                        }

                    }

                } else {
                    // A non-2xx status is reported as 100009 with the status code and response
                    // text.
                    if (mCmdConsumePurchasedListener != null) {
                        mCmdConsumePurchasedListener.
                                onFail(BranelinSDKError.newBuilder(100009)
                                        .setClientMessage("consumePurchasedNetworkError")
                                        .setDomainCode(response.code())
                                        .setDomainMessage(SDKRetrofitHelper.responseText(response))
                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                        .build());
                    }
                }
            }
        }, Integer.MAX_VALUE);
    }

    private String getRequestBodyString(String serverSDKOderID) {
        String params = null;
        // The body is only built when a listener is set; otherwise null is returned and
        // startAccessServer stops.
        if (mCmdConsumePurchasedListener != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("game_order_id", serverSDKOderID);
                // The timestamp is in seconds, such as 1234 for 1234567 ms.
                jsonObject.put("timestamp", System.currentTimeMillis() / 1000);
                WebUtil.encryptSHA256(jsonObject);
                params = jsonObject.toString();
                // An empty body is reported as 10032 and then dropped by the isBlank check in
                // startAccessServer.
                if (TextUtils.isEmpty(params)) {
                    mCmdConsumePurchasedListener.
                            onFail(BranelinSDKError.newBuilder(10032)
                                    .setClientMessage("consumePurchasedNetworkError")
                                    .setException(new Exception("requestBody is null"))
                                    .setErrorDomain("SDKErrorDomainSDKClient")
                                    .build());
                }
            } catch (Exception e) {
                // Any exception while building the body leaves params null and is reported as
                // 10032 in the client domain.
                mCmdConsumePurchasedListener.onFail(BranelinSDKError.newBuilder(10032)
                        .setClientMessage("consumePurchasedNetworkError")
                        .setException(e)
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            }
        }
        return params;
    }

    private boolean isServerRetryState(SDKServerResponseState state) {
        // A missing state never counts as the retry code.
        if(state ==null){
            return false;
        }

        return state.getCode()==1022;
    }

}
