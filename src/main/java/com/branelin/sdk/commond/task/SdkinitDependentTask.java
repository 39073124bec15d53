/*
 * Makes each subclass task run the sdkinit command first and continue only after it finishes.
 * onStart is final: it runs CmdSdkinit with the start context, then moves the result to a
 * background thread and from there to the main thread. On success, onSdkinitFinish takes over with
 * the same start info and callback helper. On failure, onSdkinitError decides; if it returns
 * false, the task itself reports error 10022 through the callback helper.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.SdkinitFinishMessage;
import com.branelin.sdk.commond.Info.SdkinitInfo;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.TaskResult;

public abstract class SdkinitDependentTask<StartInfo extends BaseTaskStartInfo, FinishMessage> extends BaseTask<StartInfo, FinishMessage> {

    @Override
    protected final void onStart(final StartInfo startInfo, final CallbackHelper callbackHelper) {
        runTask(CmdSdkinit.class, new SdkinitInfo(startInfo.getContext(), null), new FinishListner<SdkinitFinishMessage>() {
            @Override
            public void onFinish(final TaskResult<SdkinitFinishMessage> finishMessage) {
                ThreadUtil.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!finishMessage.isError()) {
                                    onSdkinitFinish(startInfo,callbackHelper);
                                } else if (!onSdkinitError(startInfo, finishMessage.getErrorResult())) {
                                    LogUtil.e("SdkinitDependentTask 10022");
                                    callbackHelper.onError(BranelinSDKError.newBuilder(10022).setClientMessage("SdkinitError").setErrorDomain("SDKErrorDomainSDKClient").build());
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Returning true suppresses the generic 10022 error that onStart would otherwise send, so the
     * subclass then owns ending the task.
     */
    protected abstract boolean onSdkinitError(StartInfo startInfo, BranelinSDKError errorResult);

    /**
     * Called on the main thread once sdkinit has succeeded.
     */
    protected abstract void onSdkinitFinish(StartInfo startInfo, CallbackHelper callbackHelper);

}
