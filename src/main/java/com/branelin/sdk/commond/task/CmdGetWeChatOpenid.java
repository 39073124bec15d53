/*
 * Exchanges a WeChat authorization code for a map of values returned by the account server.
 * getWeChatOpenid stores the listener in a field and then calls startAccessServer. That method
 * builds a JSON body from the code, sends it with the shared header map through retryEnqueue, and
 * routes the outcome to onSuccess or to one of several onFail errors. The listener field is read
 * both while the body is built and when the response arrives, so it must be set before
 * startAccessServer runs.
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
import com.valderia.core.utils.text.JsonUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.GetWeChatOpenidRequest;

import java.util.Map;

import org.json.JSONObject;

public class CmdGetWeChatOpenid {
   /**
    * Every getWeChatOpenid call overwrites this field, and the response callbacks read it only
    * when they run, so a response reaches whichever listener was stored last.
    */
   private GetWeChatOpenidListener mGetWeChatOpenidListener;
   public void getWeChatOpenid(GetWeChatOpenidListener getWeChatOpenidListener, String code) {
        mGetWeChatOpenidListener = getWeChatOpenidListener;
        startAccessServer(code);
    }

    private void startAccessServer(String code) {
        // With no listener, getRequestBodyString returns null. After a build failure it tells the
        // listener and returns a null or empty body. In every one of these cases the blank check
        // below stops here, so no request is sent.
        String requestBodyString = getRequestBodyString(code);
        if (StringUtil.isBlank(requestBodyString)) {
            return;
        }

        Call<SDKServerResponse> call = SdkUrlManager.getAccountRetrofit().create(GetWeChatOpenidRequest.class)
                .getOpenid(HeaderManager.getInstance().getHeadersMap(), requestBodyString);
        // onRetryDelay below returns the same 15 seconds whatever attempt number it receives.
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {

            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                if (response.isSuccessful()) {
                    // A 2xx HTTP status is not enough: the state object in the body decides
                    // between success and error 100008, which carries the server's own code and
                    // message.
                    if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                        //请求成功
                        if (mGetWeChatOpenidListener != null) {
                            String data = response.body().getData();
                            // The data string is turned by JsonUtil into the Map<String,String>
                            // that the listener receives.
                            Map<String,String> dataMap = JsonUtil.parseKeyAndValueToMap(data);
                            mGetWeChatOpenidListener.onSuccess(dataMap);

                        }
                    } else {
                        //接口返回失败
                        if (mGetWeChatOpenidListener != null) {
                            BranelinSDKError error = BranelinSDKError.newBuilder(100008)
                                    .setClientMessage("getWeChatOpenidNetworkError")
                                    .setDomainCode(response.body().getState().getCode())
                                    .setDomainMessage(response.body().getState().getMsg())
                                    .setErrorDomain("SDKErrorDomainSDKServer")
                                    .build();
                            mGetWeChatOpenidListener.onFail(error);
                        }
                    }
                } else {
                    //Http请求失败
                    if (mGetWeChatOpenidListener != null) {
                        // A non-2xx status becomes error 100009, with the HTTP code as the domain
                        // code and SDKRetrofitHelper's response text as the message.
                        BranelinSDKError error = BranelinSDKError.newBuilder(100009)
                                .setClientMessage("getWeChatOpenidNetworkError")
                                .setDomainCode(response.code())
                                .setDomainMessage(SDKRetrofitHelper.responseText(response))
                                .setErrorDomain("SDKErrorDomainSDKServer")
                                .build();
                        mGetWeChatOpenidListener.onFail(error);
                    }
                }
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable throwable, int i) {
                // This callback only logs, so the listener hears nothing from it.
                LogUtil.e("获取微信openid网络问题");

            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                t.printStackTrace();
                if (mGetWeChatOpenidListener != null) {
                    // A transport failure becomes error 100010 with the throwable attached and no
                    // domain code, unlike the two response branches.
                    BranelinSDKError error = BranelinSDKError.newBuilder(100010)
                            .setClientMessage("getWeChatOpenidNetworkError")
                            .setException(t)
                            .setErrorDomain("SDKErrorDomainSDKServer")
                            .build();
                    mGetWeChatOpenidListener.onFail(error);
                }
            }

            @Override
            public long onRetryDelay(int times) {
                return 15 *1000;
            }
        }, 2);


    }

    /**
     * Both failure paths report client error 10056 through the listener. With no listener, the
     * whole block is skipped and null is returned.
     */
    private String getRequestBodyString(String code) {
        String requestBody = null;
        if (mGetWeChatOpenidListener != null) {
            try {
                JSONObject jsonRequest = new JSONObject();
                jsonRequest.put("code", code);
                // The body string is read from jsonRequest after this call, so anything the call
                // adds to the object is sent along with the code.
                WebUtil.encryptSHA256(jsonRequest);
                requestBody = jsonRequest.toString();
                if (TextUtils.isEmpty(requestBody)) {
                    BranelinSDKError error = BranelinSDKError.newBuilder(10056)
                            .setClientMessage("getWeChatOpenidNetworkError")
                            .setException(new Exception("requestBody is null"))
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .build();
                    mGetWeChatOpenidListener.onFail(error);
                }
            } catch (Exception e) {
                BranelinSDKError error = BranelinSDKError.newBuilder(10056)
                        .setClientMessage("getWeChatOpenidNetworkError")
                        .setException(e)
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build();
                mGetWeChatOpenidListener.onFail(error);
            }
        }
        return requestBody;
    }

    public interface GetWeChatOpenidListener {
        void onSuccess(Map<String,String> maps);

        void onFail(BranelinSDKError error);
    }
}
