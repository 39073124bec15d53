/*
 * Validates an HMS purchase with the purchase server and reports the outcome to a
 * ValidateHmsPayReceiptListener. The flow matches the Google validator: the listener is stored,
 * startAccessServer builds a body through getRequestBodyString and enqueues it with
 * SDKRetrofitHelper.retryEnqueue, and a 1022 server state re-runs startAccessServer up to two
 * times, two seconds apart. The differences are these: the request carries the whole header map
 * instead of a body sign, the body goes through WebUtil.encryptSHA256, and failures after 1022
 * report the HTTP code and the body's toString. The listener and retryTimes are instance fields
 * shared by all calls on one object.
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
import com.branelin.sdk.network.routers.ValidateHmsReceiptRequest;

import java.util.Map;

import org.json.JSONObject;

public class CmdValidateHmsPayReceipt {

    /**
     * Checked before every callback; while it is null, getRequestBodyString builds nothing and no
     * outcome is reported.
     */
    private ValidateHmsPayReceiptListener mCmdValidateHmsPayReceiptListener;

    public interface ValidateHmsPayReceiptListener{
        void onSuccess();
        void onFail(BranelinSDKError error);
    }

    public void validateHmsPayReceipt(
            ValidateHmsPayReceiptListener validateHmsPayReceiptListener,
            final String purchaseData, final String dataSignature, final String signatureAlgorithm) {

        // Must be set before startAccessServer, since the body builder returns null without a
        // listener.
        mCmdValidateHmsPayReceiptListener = validateHmsPayReceiptListener;

        startAccessServer(purchaseData, dataSignature, signatureAlgorithm);
    }

    private void startAccessServer(final String purchaseData, final String dataSignature, final String signatureAlgorithm) {


        String requestBody = getRequestBodyString(purchaseData, dataSignature, signatureAlgorithm);
        LogUtil.i("requestBody:" + requestBody);
        // A blank body means building failed and onFail already ran, or no listener was set; in
        // both cases nothing is sent.
        if (StringUtil.isBlank(requestBody)) {
            return;
        }
        Map<String, String> headerMap = HeaderManager.getInstance().getHeadersMap();
        for (String key : headerMap.keySet()) {
            LogUtil.d("key-" + key + ":" + headerMap.get(key));
        }
        // The header map itself is passed here, not a sign of requestBody, so the body string is
        // not tied to any header value. The trailing 3 and the 2000 ms from onRetryDelay feed the
        // helper's own retry handling, apart from the 1022 re-runs.
        SDKRetrofitHelper.getInstance()
                .retryEnqueue(SdkUrlManager.getPurchaseRetrofit().create(ValidateHmsReceiptRequest.class)
                        .validate(HeaderManager.getInstance().getHeadersMap(), requestBody), new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {

                    @Override
                    public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryTime) {
                        // Only logs; the listener is not told anything from here.
                        LogUtil.e("验证票据网络问题-gg");
                        t.printStackTrace();
                    }

                    @Override
                    public long onRetryDelay(int errorCount) {
                        LogUtil.i("startAccessServer--onRetryDelay");
                        // The same 2000 ms is returned whatever errorCount is.
                        return 2 * 1000;
                    }

                    @Override
                    public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                        LogUtil.i("startAccessServer--onResponse");
                        if (response.isSuccessful()) {
                            LogUtil.i("startAccessServer--response-success");
                            // The body's state decides success; a 2xx status alone does not.
                            if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                                LogUtil.i("startAccessServer--response-isSucceedState:" + response.body().getState());
                                if (mCmdValidateHmsPayReceiptListener != null) {
                                    mCmdValidateHmsPayReceiptListener.onSuccess();
                                }
                            } else if (isServerRetryState(response.body().getState())) {
                                //1022 重试两次，仍失败则回调失败
                                LogUtil.i("startAccessServer--response-notSucceedState");
                                LogUtil.e("SDK验证票据返回1022，重试");
                                // Starting from 0, the first two 1022 replies schedule re-runs and
                                // raise retryTimes to 1 and then 2; the third 1022 reply fails
                                // with 100008. That makes at most three requests on this path.
                                if(retryTimes >= 2){
                                    if (mCmdValidateHmsPayReceiptListener != null) {
                                        // The domain code here is the HTTP status (e.g. 200) and
                                        // the message is the body's toString, not the state's own
                                        // code and message as in the branch below.
                                        mCmdValidateHmsPayReceiptListener.onFail(BranelinSDKError.newBuilder(100008)
                                                .setClientMessage("validateHmsPayReceiptNetworkError")
                                                .setDomainCode(response.code())
                                                .setDomainMessage(response.body() != null ? response.body().toString() : "")
                                                .setErrorDomain("SDKErrorDomainSDKServer").build());
                                    }

                                }else{
                                    retryTimes++;
                                    // The delayed re-run on the main looper rebuilds the body, so
                                    // each attempt carries a new timestamp.
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            startAccessServer(purchaseData, dataSignature, signatureAlgorithm);
                                        }
                                    },2000);
                                }

                            } else {
                                LogUtil.i("startAccessServer--response-not SucceedState:" + response.body().getState());
                                if (mCmdValidateHmsPayReceiptListener != null) {
                                    // Any other non-success state fails at once; with no state
                                    // object the HTTP code stands in and the message is empty.
                                    mCmdValidateHmsPayReceiptListener.onFail(BranelinSDKError.newBuilder(100008)
                                            .setClientMessage("validateHmsPayReceiptNetworkError")
                                            .setDomainCode(response.body().getState() != null ? response.body().getState().getCode() : response.code())
                                            .setDomainMessage(response.body().getState() != null ? response.body().getState().getMsg() : "")
                                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                                }
                            }
                        } else {
                            LogUtil.i("startAccessServer--response-fail");
                            //响应不成功
                            if (mCmdValidateHmsPayReceiptListener != null) {
                                // Retrofit leaves body() null for an unsuccessful status, so this
                                // message is normally empty; the error body is not read.
                                mCmdValidateHmsPayReceiptListener.onFail(BranelinSDKError.newBuilder(100009)
                                        .setClientMessage("validateHmsPayReceiptNetworkError")
                                        .setDomainCode(response.code())
                                        .setDomainMessage(response.body() != null ? response.body().toString() : "")
                                        .setErrorDomain("SDKErrorDomainSDKServer").build());
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                        LogUtil.i("startAccessServer--onFailure");
                        //验证票据网络问题
                        t.printStackTrace();
                        if (mCmdValidateHmsPayReceiptListener != null) {
                            // The throwable is attached as the exception; no domain code is set on
                            // this path.
                            mCmdValidateHmsPayReceiptListener.onFail(BranelinSDKError.newBuilder(100010)
                                    .setClientMessage("validateHmsPayReceiptNetworkError")
                                    .setException(t)
                                    .setErrorDomain("SDKErrorDomainSDKServer").build());
                        }
                    }
                }, 3);


    }

    /**
     * Counts 1022 re-runs for the life of the object and is never reset in this class, so a reused
     * instance starts from its earlier count.
     */
    private int retryTimes = 0;

    /**
     * 获取请求体json字符串
     */
    private String getRequestBodyString(String purchaseData, String dataSignature, String signatureAlgorithm) {
        String requestBody = null;
        // Without a listener this returns null, and startAccessServer stops without reporting.
        if (mCmdValidateHmsPayReceiptListener != null) {
            try {
                JSONObject bodyObject = new JSONObject();
                bodyObject.put("inAppPurchaseData", purchaseData);
                bodyObject.put("inAppDataSignature", dataSignature);
                bodyObject.put("signatureAlgorithm", signatureAlgorithm);
                // Whole seconds by integer division, e.g. 1700000000123 ms gives 1700000000.
                bodyObject.put("timestamp", System.currentTimeMillis() / 1000);
                // Runs on bodyObject before toString, so its effect on the object is part of the
                // body that is sent.
                WebUtil.encryptSHA256(bodyObject);
                requestBody = bodyObject.toString();
                // Client-side build failures here use code 10075. On this branch requestBody keeps
                // its value, and startAccessServer's blank check decides whether to stop.
                if (TextUtils.isEmpty(requestBody)) {
                    mCmdValidateHmsPayReceiptListener.onFail(BranelinSDKError.newBuilder(10075)
                            .setClientMessage("validateHmsPayReceiptNetworkError")
                            .setException(new Exception("requestBody is null"))
                            .setErrorDomain("SDKErrorDomainSDKClient").build());
                }
            } catch (Exception e) {
                // requestBody stays null on this path, so nothing is sent after this onFail.
                mCmdValidateHmsPayReceiptListener.onFail(BranelinSDKError.newBuilder(10075)
                        .setClientMessage("validateHmsPayReceiptNetworkError")
                        .setException(e)
                        .setErrorDomain("SDKErrorDomainSDKClient").build());
            }

        }
        return requestBody;
    }

    private boolean isServerRetryState(SDKServerResponseState state) {
        if (state == null) {
            return false;
        }
        // Only code 1022 triggers a re-run; a null state never does.
        return state.getCode() == 1022;
    }

}
