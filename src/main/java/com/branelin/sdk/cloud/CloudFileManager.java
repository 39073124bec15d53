/*
 * Sends a user's cloud file to the server and fetches it back through one shared instance that
 * keeps no fields between calls. Each public method builds a JSON body with getQuestParam, creates
 * a Retrofit service from SdkUrlManager's origin Retrofit, attaches the headers from HeaderManager
 * and hands the call to SDKRetrofitHelper.retryEnqueue. The callbacks pass the server data to the
 * listener on success. Otherwise they pass a BranelinSDKError whose code separates a rejected
 * server state, a non-successful HTTP status and a transport failure.
 */
package com.branelin.sdk.cloud;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.encrypt.WebUtil;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.CloudFileGetRequest;
import com.branelin.sdk.network.routers.CloudFileSaveRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudFileManager {

    //*****单例******
    private static class Instance {
        /**
         * Holder-class singleton: the instance is created when Instance is first initialized, on
         * the first getInstance call, and class initialization makes that happen once even across
         * threads.
         */
        private static CloudFileManager instance = new CloudFileManager();
    }

    /**
     * Private so that getInstance is the only way to obtain the manager.
     */
    private CloudFileManager() {

    }

    public static CloudFileManager getInstance() {
        return Instance.instance;
    }

    /**
     * Uploads fileData as version fileVersion for uid and reports through listener, which may be
     * null. The request body is the JSON from the three-argument getQuestParam, sent as a string.
     */
    public void saveCloudFile(String uid, int fileVersion, String fileData, final BranelinSDKCallback<String> listener) {
        JSONObject questParam = getQuestParam(uid, fileVersion, fileData);
        LogUtil.d("CloudFileManager saveCloudFile request param:" + questParam);
        CloudFileSaveRequest cloudFileSaveRequest = SdkUrlManager.getOriginRetrofit().create(CloudFileSaveRequest.class);
        Call<SDKServerResponse> responseCall = cloudFileSaveRequest.saveFile(HeaderManager.getInstance().getHeadersMap(), questParam.toString());
        // The trailing 3 is passed to retryEnqueue as its retry count, and onRetryDelay below
        // supplies the wait between tries.
        SDKRetrofitHelper.getInstance().retryEnqueue(responseCall, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                // Only a successful HTTP status reaches the body. The server then reports its own
                // state inside the body, so both checks must pass before data counts as the
                // result.
                if (response.isSuccessful()) {
                    if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                        // The data field goes to the listener as a raw string, unparsed.
                        String result = response.body().getData();
                        LogUtil.d("CloudFileManager saveCloudFile result:" + result);
                        if (listener != null) {
                            listener.success(result);
                        }
                    } else {
                        if (listener != null) {
                            // HTTP succeeded but the server state did not: error 100008 carries
                            // the server's own code and message.
                            listener.failure(
                                    BranelinSDKError.newBuilder(100008)
                                            .setClientMessage("onLineParamNetworkError")
                                            .setDomainCode(response.body().getState().getCode())
                                            .setDomainMessage(response.body().getState().getMsg())
                                            .setErrorDomain("SDKErrorDomainSDKServer")
                                            .build());
                        }
                    }
                } else {
                    if (listener != null) {
                        // Non-successful HTTP status: error 100009 carries the HTTP code and the
                        // response text from SDKRetrofitHelper.
                        listener.failure(BranelinSDKError.newBuilder(100009)
                                .setClientMessage("onLineParamNetworkError")
                                .setDomainCode(response.code())
                                .setDomainMessage(SDKRetrofitHelper.responseText(response))
                                .setErrorDomain("SDKErrorDomainSDKServer")
                                .build());
                    }
                }
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                if (listener != null) {
                    // Failure with no response at all: error 100010 wraps the Throwable instead of
                    // a domain code.
                    listener.failure(BranelinSDKError.newBuilder(100010)
                            .setClientMessage("onLineParamNetworkError")
                            .setException(t)
                            .setErrorDomain("SDKErrorDomainSDKServer")
                            .build());
                }
            }

            @Override
            public long onRetryDelay(int tryTimes) {
                // Same value for every attempt; tryTimes is ignored, so the wait does not grow.
                return 5000;
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable throwable, int tryTimes) {

            }
        },3);
    }

    /**
     * Fetches the stored file for uid. The body carries only uid and timestamp, and result
     * handling mirrors saveCloudFile, with the same error codes for the same cases.
     */
    public void getCloudFile(String uid, final BranelinSDKCallback<String> listener) {
        JSONObject questParam = getQuestParam(uid);
        LogUtil.d("CloudFileManager getCloudFile request param:" + questParam);
        CloudFileGetRequest cloudFileGetRequest = SdkUrlManager.getOriginRetrofit().create(CloudFileGetRequest.class);
        Call<SDKServerResponse> responseCall = cloudFileGetRequest.getFile(HeaderManager.getInstance().getHeadersMap(), questParam.toString());
        SDKRetrofitHelper.getInstance().retryEnqueue(responseCall, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                if (response.isSuccessful()) {
                    if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                        String result = response.body().getData();
                        LogUtil.d("CloudFileManager getCloudFile result:" + result);
                        if (listener != null) {
                            listener.success(result);
                        }
                    } else {
                        if (listener != null) {
                            listener.failure(
                                    BranelinSDKError.newBuilder(100008)
                                            .setClientMessage("onLineParamNetworkError")
                                            .setDomainCode(response.body().getState().getCode())
                                            .setDomainMessage(response.body().getState().getMsg())
                                            .setErrorDomain("SDKErrorDomainSDKServer")
                                            .build());
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.failure(BranelinSDKError.newBuilder(100009)
                                .setClientMessage("onLineParamNetworkError")
                                .setDomainCode(response.code())
                                .setDomainMessage(SDKRetrofitHelper.responseText(response))
                                .setErrorDomain("SDKErrorDomainSDKServer")
                                .build());
                    }
                }
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                if (listener != null) {
                    listener.failure(BranelinSDKError.newBuilder(100010)
                            .setClientMessage("onLineParamNetworkError")
                            .setException(t)
                            .setErrorDomain("SDKErrorDomainSDKServer")
                            .build());
                }
            }

            @Override
            public long onRetryDelay(int tryTimes) {
                return 5000;
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable throwable, int tryTimes) {

            }
        },3);
    }

    /**
     * Builds the fetch body. Each put has its own try, so a JSONException on one key still leaves
     * the others in place, and the object is processed and returned either way.
     */
    private JSONObject getQuestParam(String uid) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Whole seconds by integer division, e.g. 1234567 ms becomes 1234.
            jsonObject.put("timestamp", (System.currentTimeMillis() / 1000));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Called only after every field, timestamp included, has been added; its return value is
        // not used.
        WebUtil.encryptSHA256(jsonObject);
        return jsonObject;
    }
    /**
     * Builds the save body from uid, fileVersion, fileData and a seconds timestamp, each put
     * guarded separately.
     */
    private JSONObject getQuestParam(String uid, int fileVersion, String fileData) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put("fileVersion", fileVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put("fileData", fileData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put("timestamp", (System.currentTimeMillis() / 1000));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs last, after fileData and the timestamp are in the object, the same as for the fetch
        // body.
        WebUtil.encryptSHA256(jsonObject);
        return jsonObject;
    }
}
