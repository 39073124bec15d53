/*
 * Sends a redeem code to the server and hands the decrypted reply to a listener on the main
 * thread. getRedeem builds the request body with getQuestParam, then enqueues it through the
 * shared retrying Retrofit helper with the common headers. A successful body's data string is
 * parsed as JSON, its "data" field is AES-decrypted, and the plaintext goes to onSuccessful. An
 * HTTP error, a rejected server state, a transport failure, or a parse or decrypt error ends in
 * onFailed with a BranelinSDKError instead. A holder class lazily creates the one instance.
 */
package com.branelin.sdk.redeem;

import com.IPublic;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.encrypt.AESUtil;
import com.valderia.core.utils.encrypt.WebUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.RedeemRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemManager implements IPublic {

    private RedeemManager() {
    }

    /**
     * The JVM initialises this holder on the first getInstance call, so exactly one RedeemManager
     * is created without explicit locking.
     */
    static class Instance {
        static RedeemManager instance = new RedeemManager();
    }

    public static RedeemManager getInstance() {
        return RedeemManager.Instance.instance;
    }


    /**
     * The code is sent as given. The listener may be null, in which case every outcome is only
     * logged or dropped. All listener calls are posted to the main thread.
     */
    public void getRedeem(String code,final RedeemListener listener) {

        JSONObject param = getQuestParam(code);

        LogUtil.d("RedeemManager getRedeem request param:" + param);
        SDKRetrofitHelper.getInstance().retryEnqueue(
                SdkUrlManager.getOriginRetrofit().create(RedeemRequest.class).redeem(HeaderManager
                        .getInstance().getHeadersMap(),param.toString()), new SDKRetrofitHelper
                        .RetryCallback<SDKServerResponse>() {
                    @Override
                    public long onRetryDelay(int errorCount) {
                        // Returns a fixed 5000 whatever errorCount is, so every retry waits the
                        // same delay.
                        return 5000;
                    }

                    @Override
                    public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int errorCount) {

                    }

                    @Override
                    public void onResponse(Call<SDKServerResponse> call, final Response<SDKServerResponse> response) {
                        // Checks happen in three layers: the HTTP status, then the server state
                        // inside the body, then decoding of the payload. Each layer has its own
                        // error path.
                        if (response.isSuccessful()) {
                            if (SDKRetrofitHelper.isSucceedState(response.body().getState()
                            )) {
                                String result = response.body().getData();
                                LogUtil.d("RedeemManager getRedeem result:" + result);
                                JSONObject jsonObject=new JSONObject();
                                try {
                                    // The body's data string is itself JSON. If it fails to parse,
                                    // the early return makes sure onSuccessful never fires for
                                    // this response.
                                    jsonObject=new JSONObject(result);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    notifyFailed(listener, e);
                                    return;
                                }
                                // optString yields an empty string when "data" is absent, and that
                                // empty value still goes to decryption.
                                String data=jsonObject.optString("data");
                                try {
                                    // Any decryption exception is reported through notifyFailed.
                                    // This gives the same error code 100010 as a transport
                                    // failure.
                                    data= AESUtil.decryptAesEcbP5_128_Base64("YOUR_AES_KEY_16B",data);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    notifyFailed(listener, e);
                                    return;
                                }
                                LogUtil.d("RedeemManager getData:" + data);
                                // This copy is needed because data is reassigned above, and the
                                // Runnable can only capture an effectively final variable.
                                String finData=data;
                                if (listener != null) {
                                    ThreadUtil.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onSuccessful(finData);
                                        }
                                    });
                                }
                            } else {
                                if (listener != null) {
                                    ThreadUtil.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Error code 100008 marks a body whose server state is
                                            // not a success. The domain code and message are
                                            // copied from that state.
                                            listener.onFailed(BranelinSDKError.newBuilder(100008).setClientMessage("onLineParamNetworkError").setDomainCode(response.body().getState().getCode()).setDomainMessage(response.body().getState().getMsg()).setErrorDomain("SDKErrorDomainSDKServer").build());
                                        }
                                    });
                                }
                            }
                        } else {
                            if (listener != null) {
                                ThreadUtil.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Error code 100009 marks a non-successful HTTP status.
                                        // The domain code is the HTTP status, and the message is
                                        // the text from SDKRetrofitHelper.responseText.
                                        listener.onFailed(BranelinSDKError.newBuilder(100009).setClientMessage
                                                ("onLineParamNetworkError").setDomainCode(response.code()).setDomainMessage(SDKRetrofitHelper.responseText(response))
                                                .setErrorDomain("SDKErrorDomainSDKServer").build());
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SDKServerResponse> call, final Throwable t) {
                        if (listener != null) {
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Error code 100010 marks a transport failure and carries the
                                    // Throwable, so callers can inspect the cause.
                                    listener.onFailed(BranelinSDKError.newBuilder(100010).setClientMessage("onLineParamNetworkError").setException(t).setErrorDomain("SDKErrorDomainSDKServer").build());
                                }
                            });
                        }
                    }
                }, 3);
    }


    /**
     * Parse and decrypt failures share this path. It builds the same error as onFailure, so a
     * listener sees one code for all three cases.
     */
    private void notifyFailed(final RedeemListener listener, final Throwable t) {
        if (listener != null) {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onFailed(BranelinSDKError.newBuilder(100010).setClientMessage("onLineParamNetworkError").setException(t).setErrorDomain("SDKErrorDomainSDKServer").build());
                }
            });
        }
    }

    /**
     * Sets "code" and the Unix time in seconds; integer division turns 1700000000123 ms into
     * 1700000000. A failed put is only logged, so that field may be missing. WebUtil.encryptSHA256
     * runs after both puts and its return value is not used.
     */
    private JSONObject getQuestParam(String code){
        JSONObject param = new JSONObject();
        try {
            param.put("code",code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            param.put("timestamp", System.currentTimeMillis()/1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WebUtil.encryptSHA256(param);
        return param;
    }

    /**
     * getRedeem calls exactly one of these per request, on the main thread.
     */
    public interface RedeemListener extends IPublic {

        void onSuccessful(String result);

        void onFailed(BranelinSDKError error);
    }
}
