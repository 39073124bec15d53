/*
 * Abstract single task that first runs CmdSdkinit with the start info's context and only then
 * starts its own work. onStart is final, so subclasses supply onSdkinitFinish for the work and
 * onSdkinitError to decide whether they handle an init failure themselves.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.SdkinitFinishMessage;
import com.branelin.sdk.commond.Info.SdkinitInfo;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.SingleTask;
import com.branelin.sdk.task.TaskResult;

/**
 * Single task that runs the SDK init task first and continues only after it has finished.
 */
public abstract class SdkinitDependentSingleTask<StartInfo extends BaseTaskStartInfo, FinishMessage> extends SingleTask<StartInfo, FinishMessage> {
    @Override
    protected final void onStart(final StartInfo startInfo, final BaseTask<StartInfo, FinishMessage>.CallbackHelper callbackHelper) {

        // The init result passes through ThreadUtil.runInBackground and then
        // ThreadUtil.runOnMainThread before either hook is called.
        BaseTask.runTask(CmdSdkinit.class, new SdkinitInfo(startInfo.getContext(), null), new BaseTask.FinishListner<SdkinitFinishMessage>() {
            @Override
            public void onFinish(final TaskResult<SdkinitFinishMessage> finishMessage) {
                ThreadUtil.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // Error path: if onSdkinitError returns true, the subclass owns
                                // the failure and this task reports nothing. If it returns false,
                                // the task ends with error 10022.
                                if (finishMessage.isError()) {
                                    if (!onSdkinitError(startInfo, finishMessage.getErrorResult())) {
                                        LogUtil.e("SdkinitDependentSingleTask " + 10022);
                                        callbackHelper.onError(BranelinSDKError
                                                .newBuilder(10022)
                                                .setClientMessage("SdkinitError")
                                                .setErrorDomain("SDKErrorDomainSDKClient")
                                                .build());
                                    }
                                } else {
                                    // Only a successful init reaches the subclass's work, with the
                                    // same startInfo and callbackHelper passed to onStart.
                                    onSdkinitFinish(startInfo, callbackHelper);
                                }

                            }
                        });
                    }
                });


            }
        });
    }

    /**
     * Receives the helper the subclass uses to end the task with onFinish or onError.
     */
    protected abstract void onSdkinitFinish(StartInfo startInfo, BaseTask<StartInfo, FinishMessage>.CallbackHelper callbackHelper);

    /**
     * Return true only if the subclass has handled the failure itself; false makes onStart report
     * error 10022.
     */
    protected abstract boolean onSdkinitError(StartInfo startInfo, BranelinSDKError branelinSDKError);
}
