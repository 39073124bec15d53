/*
 * Runs a Huawei login once sdk init has finished. onSdkinitFinish checks that the start info holds
 * an Activity context, and otherwise stops with error 100002. With a valid context it starts
 * CommonLoginManager's addition-account login with the HMS account type, the create flag and the
 * active code. The listener passes success to onFinish and failures unchanged to onError, and
 * turns a cancel into error 100001.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.SingleLoginTypeStartInfo;
import com.branelin.sdk.login.BaseAdditionAccount;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.task.BaseTask;

/**
 * Huawei  登录
 */
public class CmdLoginHms extends SdkinitDependentTask<SingleLoginTypeStartInfo, CommonAccount> {

    /**
     * Returns false for any input and error, and the base class acts on the value.
     */
    @Override
    protected boolean onSdkinitError(SingleLoginTypeStartInfo input, BranelinSDKError error) {
        return false;
    }

    @Override
    protected void onSdkinitFinish(
        SingleLoginTypeStartInfo startInfo,
        final BaseTask<SingleLoginTypeStartInfo, CommonAccount>.CallbackHelper callbackHelper
    ) {
        // A null context also fails the instanceof test, and both cases end the task before any
        // login call.
        if (
            startInfo.getContext() == null ||
            (!(startInfo.getContext() instanceof Activity))
        ) {
            callbackHelper.onError(
                BranelinSDKError.newBuilder(100002)
                    .setClientMessage("contextError")
                    .build()
            );
            return;
        }
        CommonLoginManager.getInstance()
            .loginAdditionAccount(
                (Activity) startInfo.getContext(),
                BaseAdditionAccount.AccountType.ACCOUNT_TYPE_HMS,
                startInfo.isCreateAccount(),
                startInfo.getActiveCode(),
                new CommonLoginManager.LoginListener() {
                    @Override
                    public void onSucceed(CommonAccount account) {
                        callbackHelper.onFinish(account);
                    }

                    @Override
                    public void onFail(BranelinSDKError error) {
                        callbackHelper.onError(error);
                    }

                    @Override
                    public void onCancel() {
                        // Cancel is reported as an error in the client domain with the message
                        // "Operate Canceled".
                        callbackHelper.onError(
                            BranelinSDKError.newBuilder(100001)
                                .setClientMessage("Operate Canceled")
                                .setErrorDomain("SDKErrorDomainSDKClient")
                                .build()
                        );
                    }
                }
            );
    }

    /**
     * Gives null as the task name.
     */
    @Override
    public String getTaskName() {
        return null;
    }
}
