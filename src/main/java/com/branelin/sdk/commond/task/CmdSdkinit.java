/*
 * Runs the SDK's server init after Appinit: it builds a body from sub-SDK, app and device info,
 * posts it to the config host, and caches the returned data in two static fields shared by every
 * instance. A cached success short-circuits any later run before a body is built. Failures cache
 * nothing, so the next run asks the server again. Errors follow the usual split, with 100002 for a
 * body that could not be built.
 */
package com.branelin.sdk.commond.task;

import android.content.Context;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppUtils;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.SdkinitFinishMessage;
import com.branelin.sdk.commond.Info.SdkinitInfo;
import com.branelin.sdk.config.DeviceConfigManager;
import com.branelin.sdk.config.SubSDKConfigManager;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.SdkInitRequest;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Asks the server for the game's start-up config once Appinit has finished. The first successful
 * answer is kept for the life of the process; later runs finish with it at once.
 */
public class CmdSdkinit extends AppinitDependentSingleTask<SdkinitInfo, SdkinitFinishMessage> {

    /**
     * True once the server has answered init with a success state.
     */
    public static volatile boolean hadinitSucceed = false;
    /**
     * Holds the data string of the first successful answer; it is read only after hadinitSucceed
     * is seen true.
     */
    private static volatile String initData;

    @Override
    protected void onAppinitFinish(final SdkinitInfo startInfo, final CallbackHelper callbackHelper) {
        // On a cache hit, the task finishes with the stored data and skips building the body or
        // calling the server.
        if (hadinitSucceed) {
            callbackHelper.onFinish(new SdkinitFinishMessage(initData));
            return;
        }
        Context context = startInfo.getContext();
        String requestBody;
        try {
            // The sub-SDK info object is the base; the puts below add to it, and put replaces any
            // key of the same name already there.
            JSONObject body = SubSDKConfigManager.getInstance().getSDKInfoJson(context);
            body.put("sdk_info", SubSDKConfigManager.getInstance().getSdkInfoParamJson());
            body.put("package_name", context.getPackageName());
            body.put("version_name", AppUtils.getVersionName(context));
            body.put("version_code", AppUtils.getVersionCode(context));
            body.put("device_info", DeviceConfigManager.getInstance().getCommonDeviceInfoParamJson(context));
            requestBody = body.toString();
        } catch (Exception e) {
            // Any exception while gathering this info ends the task with client error 100002
            // before a request is made.
            callbackHelper.onError(BranelinSDKError.newBuilder(100002)
                    .setClientMessage("sdkinitParamsError")
                    .setException(e)
                    .setErrorDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }

        SDKRetrofitHelper.getInstance().retryEnqueue(SdkUrlManager.getConfigRetrofit().create(SdkInitRequest.class)
                .sdkInit(HeaderManager.getInstance().getHeadersMap(), requestBody), new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                // A non-2xx status becomes 100009 with the HTTP code and response text, and
                // nothing is cached.
                if (!response.isSuccessful()) {
                    callbackHelper.onError(BranelinSDKError.newBuilder(100009)
                            .setClientMessage("sdkinitNetworkError")
                            .setDomainCode(response.code())
                            .setDomainMessage(SDKRetrofitHelper.responseText(response))
                            .setErrorDomain("SDKErrorDomainSDKServer")
                            .build());
                } else if (!SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                    // A failing server state becomes 100008 with the server's code and message,
                    // and hadinitSucceed stays false.
                    callbackHelper.onError(BranelinSDKError.newBuilder(100008)
                            .setClientMessage("sdkinitServerError")
                            .setDomainCode(response.body().getState().getCode())
                            .setDomainMessage(response.body().getState().getMsg())
                            .setErrorDomain("SDKErrorDomainSDKServer")
                            .build());
                } else {
                    LogUtil.i("CmdSdkinit data:" + response.body().getData());
                    // initData is written before the volatile flag is set, so a thread that sees
                    // hadinitSucceed true also sees this data.
                    initData = response.body().getData();
                    hadinitSucceed = true;
                    callbackHelper.onFinish(new SdkinitFinishMessage(initData));
                }
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                // A transport failure becomes 100010 with the Throwable; since nothing is cached,
                // the next run sends a new request.
                callbackHelper.onError(BranelinSDKError.newBuilder(100010)
                        .setClientMessage("sdkinitNetworkError")
                        .setException(t)
                        .setErrorDomain("SDKErrorDomainSDKServer")
                        .build());
            }

            // Empty, so failed tries are not passed to callbackHelper.
            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int tryTime) {
            }

            @Override
            public long onRetryDelay(int tryTime) {
                // A fixed 3000 is returned between tries, with 3 as retryEnqueue's last argument,
                // more than the 1 the other init-dependent commands pass.
                return 3000;
            }
        }, 3);
    }

    @Override
    protected boolean onAppinitError(SdkinitInfo startInfo, BranelinSDKError error) {
        return false;
    }

    /**
     * "CmdSdkInit" is the one task name BranelinSDKEvents lets through even with SDK event logging
     * off.
     */
    @Override
    public String getTaskName() {
        return "CmdSdkInit";
    }
}
