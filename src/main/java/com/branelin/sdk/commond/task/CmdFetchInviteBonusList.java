/*
 * Fetches the invite bonus list from the origin service and turns each entry of the response's
 * "list" array into a BranelinSDKInviteBonusData. The body is built first from a timestamp in
 * seconds processed by WebUtil.encryptSHA256; if that fails, the callback gets 105005 and no
 * request is sent. The queued call reports HTTP and server-state failures as 100008, JSON problems
 * as fetchInviteBonusListParseJsonError, and transport failures after retrying as 100010. Like
 * CmdFetchIPv4Info, it does not wait for SDK initialization and calls its callback without null
 * checks.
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
import com.branelin.core.info.BranelinSDKInviteBonusData;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.InviteBonusListRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CmdFetchInviteBonusList {
    /**
     * cb must be non-null, because every branch calls it directly, including the body-building
     * failures.
     */
    public void fetch(final InviteBonusListCallback cb) {
        String requestBody = null;
        try {
            requestBody = getRequestBodyString();
            // An empty body is treated as unexpected and stops the fetch with 105005 before any
            // network call.
            if (TextUtils.isEmpty(requestBody)) {//非预期
                cb.onFail(BranelinSDKError
                        .newBuilder(105005)
                        .setClientMessage("fetchInviteBonusListParamsNetworkError")
                        .setException(new Exception("requestBody is null"))
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
                return;
            }
        } catch (Exception ex) { //非预期
            // Exceptions thrown by getRequestBodyString are caught here instead of propagating,
            // and the fetch also returns early.
            cb.onFail(BranelinSDKError
                    .newBuilder(105005)
                    .setClientMessage("fetchInviteBonusListParamsNetworkError")
                    .setException(ex)
                    .setErrorDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }

        // The body is sent to the accept method of InviteBonusListRequest on the origin Retrofit,
        // together with the shared headers.
        SDKRetrofitHelper.getInstance().retryEnqueue(
                SdkUrlManager.getOriginRetrofit()
                        .create(InviteBonusListRequest.class)
                        .accept(HeaderManager.getInstance().getHeadersMap(), requestBody)
                , new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
                    @Override
                    public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                        //重试次数用完
                        cb.onFail(BranelinSDKError
                                .newBuilder(100010)
                                .setClientMessage("fetchInviteBonusListNetworkError")
                                .setException(t) //重试之后仍旧有异常
                                .setErrorDomain("SDKErrorDomainSDKServer")
                                .build());
                    }


                    @Override
                    public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                        if (!response.isSuccessful()) {
                            // A non-2xx status is reported here with code 100008 and the HTTP
                            // status as domain code, so a 404 gives domain code 404.
                            cb.onFail(BranelinSDKError
                                    .newBuilder(100008)
                                    .setClientMessage("fetchInviteBonusListNetworkError")
                                    .setDomainCode(response.code())
                                    .setDomainMessage(SDKRetrofitHelper.responseText(response))
                                    .setErrorDomain("SDKErrorDomainSDKServer")
                                    .build());
                        } else {
                            if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                                try {
                                    List<BranelinSDKInviteBonusData> list = new ArrayList<>();
                                    // The data field must hold a JSON object whose "list" key is
                                    // an array. A missing key, a non-object entry or a failing
                                    // item constructor throws, and the whole list is discarded.
                                    JSONObject json = new JSONObject(response.body().getData());
                                    JSONArray jsonArray = json.getJSONArray("list");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject dataJson = jsonArray.getJSONObject(i);
                                        BranelinSDKInviteBonusData item = new BranelinSDKInviteBonusData(dataJson);
                                        list.add(item);
                                    }

                                    // An empty "list" array still counts as success and yields an
                                    // empty list. A partial list is never delivered, because any
                                    // failure skips this call.
                                    cb.onSuccess(list);
                                } catch (Exception e) { //状态ok，但解析数据错误。eg:Json格式错误
                                    cb.onFail(BranelinSDKError
                                            .newBuilder(100008)
                                            .setClientMessage("fetchInviteBonusListParseJsonError")
                                            .setException(e)
                                            .setErrorDomain("SDKErrorDomainSDKServer")
                                            .build());
                                }
                            } else {
                                //状态不ok
                                cb.onFail(BranelinSDKError
                                        .newBuilder(100008)
                                        .setClientMessage("fetchInviteBonusListNetworkError")
                                        .setDomainCode(response.body().getState().getCode())
                                        .setDomainMessage(response.body().getState().getMsg())
                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                        .build());
                            }

                        }
                    }

                    @Override
                    public void onRetryFailure(Call<SDKServerResponse> call, Throwable throwable, int currentRetryCount) {

                    }

                    @Override
                    public long onRetryDelay(int currentRetryCount) {
                        // Returns the same value for every retry count; together with 3 as the
                        // last argument, this matches CmdFetchIPv4Info.
                        return 2000;
                    }
                }, 3);
    }


    /**
     * The body holds only a timestamp, so it changes only with the second in which it is built.
     * Exceptions from put or from the hashing step propagate to fetch.
     */
    private String getRequestBodyString() throws Exception {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("timestamp", System.currentTimeMillis() / 1000); //int 时间戳
        // Its return value is ignored, so it is called for its effect on jsonObject, and it must
        // run before toString.
        WebUtil.encryptSHA256(jsonObject);
        return jsonObject.toString();
    }

    /**
     * Exactly one method is called per fetch, carrying either the parsed list or the error.
     */
    public interface InviteBonusListCallback {
        void onSuccess(List<BranelinSDKInviteBonusData> dataList);

        void onFail(BranelinSDKError error);
    }
}
