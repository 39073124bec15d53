/*
 * Logs the current account out on the server. When the server reports a successful state, it
 * starts CmdClearLoginInfo to remove local login data and passes the HTTP response message to the
 * task's callback. The request carries only the shared header map and is sent through
 * SDKRetrofitHelper.retryEnqueue, so results arrive asynchronously. Failures are split into three
 * errors: 100008 when the server state is not a success, 100009 when the HTTP response is not
 * successful, and 100010 when the call itself fails. Every report first checks that the callback
 * helper is not null.
 */
package com.branelin.sdk.commond.task;

import android.content.Context;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.LogoutAccountRequest;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.TaskResult;

public class CmdLogout extends SdkinitDependentSingleTask<BaseTaskStartInfo, String> {
    @Override
    protected void onSdkinitFinish(BaseTaskStartInfo startInfo,
            final BaseTask<BaseTaskStartInfo, String>.CallbackHelper callbackHelper) {
        LogUtil.e("testLog CmdLogout start");
        // The context is passed on so that the local cleanup task can be started with it after the
        // server answers.
        logout(startInfo.getContext(), callbackHelper);
    }

    /**
     * Hands the request and its callbacks to retryEnqueue and returns at once; the outcome arrives
     * later through the RetryCallback.
     */
    private void logout(final Context context,  final BaseTask<BaseTaskStartInfo, String>.CallbackHelper callbackHelper){
        //登出主逻辑
        SDKRetrofitHelper.getInstance().retryEnqueue(
                SdkUrlManager.getAccountRetrofit().create(LogoutAccountRequest.class)
                        .logoutAccount(HeaderManager.getInstance().getHeadersMap()),
                new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
                    @Override
                    public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                        // Both the HTTP status and the state carried in the body must pass before
                        // local data is cleared.
                        if (response.isSuccessful()) {
                            if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                                //执行本地数据清理
                                BaseTask.runTask(CmdClearLoginInfo.class,
                                        new BaseTaskStartInfo(context),
                                        new BaseTask.FinishListner<String>() {
                                            @Override
                                            public void onFinish(TaskResult<String> finishMessage) {
                                                // The cleanup result is only logged; it does not
                                                // change what the caller receives.
                                                LogUtil.i(finishMessage.getFinishResult());
                                            }
                                        });
                                // The caller is told of success right after the cleanup task is
                                // started, without waiting for the cleanup's listener. The result
                                // string is the HTTP response message.
                                if (callbackHelper != null)
                                    callbackHelper.onFinish(response.message());
                            } else {
                                // The server's own state code and message go into the domain
                                // fields, so the caller sees the server's reason for refusing.
                                if (callbackHelper != null)
                                    callbackHelper.onError(BranelinSDKError
                                            .newBuilder(100008)
                                            .setClientMessage("LogoutAccountNetworkError")
                                            .setDomainCode(response.body().getState().getCode())
                                            .setDomainMessage(response.body().getState().getMsg())
                                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                            }
                        } else {
                            // For a non-successful HTTP response, the status code becomes the
                            // domain code and the text from SDKRetrofitHelper.responseText becomes
                            // the domain message.
                            if (callbackHelper != null)
                                callbackHelper.onError(BranelinSDKError.newBuilder(100009).setClientMessage("LogoutAccountNetworkError")
                                        .setDomainCode(response.code()).setDomainMessage(SDKRetrofitHelper.responseText(response)).setErrorDomain("SDKErrorDomainSDKServer")
                                        .build());
                        }
                    }

                    @Override
                    public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                        t.printStackTrace();
                        if (callbackHelper != null) {
                            // A transport failure carries the throwable and is tagged as a
                            // client-domain error, unlike the two server-domain cases above.
                            callbackHelper.onError(BranelinSDKError.newBuilder(100010).setClientMessage("LogoutAccountNetworkError")
                                    .setException(t).setErrorDomain("SDKErrorDomainSDKClient").build());
                        }
                    }

                    @Override
                    public long onRetryDelay(int tryTimes) {
                        // Returns the same delay, 5000, for every attempt, whatever tryTimes is.
                        return 5000L;
                    }

                    // Takes no action on a per-try failure; the caller is told only through
                    // onResponse or onFailure.
                    @Override
                    public void onRetryFailure(Call<SDKServerResponse> call, Throwable throwable, int tryTimes) {

                    }
                }, 1);
    }

    /**
     * Returns false for every input.
     */
    @Override
    protected boolean onSdkinitError(BaseTaskStartInfo startInfo, BranelinSDKError branelinSDKError) {
        return false;
    }

    @Override
    public String getTaskName() {
        return null;
    }
}
