/*
 * Runs an email login once sdk init has finished. onSdkinitFinish checks for an Activity context
 * and passes the whole EmailAuthCodeStartInfo to EmailLoginManager. It then starts
 * CommonLoginManager's addition-account login with the email account type. Success reaches
 * onFinish with the CommonAccount, and failure and cancel reach onError. A cancel becomes error
 * 100001 with the message "cancel".
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.EmailAuthCodeStartInfo;
import com.branelin.sdk.login.BaseAdditionAccount;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.login.email.EmailLoginManager;
import com.branelin.sdk.task.BaseTask;

/**
 * Email 登录
 */
public class CmdLoginEmail extends SdkinitDependentTask<EmailAuthCodeStartInfo, CommonAccount> {

    /**
     * Returns false for every input and error, and leaves it to the base class to act on that.
     */
    @Override
    protected boolean onSdkinitError(EmailAuthCodeStartInfo input, BranelinSDKError error) {
        return false;
    }

    @Override
    protected void onSdkinitFinish(
        EmailAuthCodeStartInfo startInfo,
        final BaseTask<EmailAuthCodeStartInfo, CommonAccount>.CallbackHelper callbackHelper
    ) {
        // A null context also fails the instanceof test. Either case ends the task with error
        // 100002, with no domain set.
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

        // This must come before loginAdditionAccount so the email-type login starts with this
        // start info already given to EmailLoginManager.
        EmailLoginManager.init(startInfo);

        CommonLoginManager.getInstance()
            .loginAdditionAccount(
                (Activity) startInfo.getContext(),
                BaseAdditionAccount.AccountType.ACCOUNT_TYPE_EMAIL,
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
                        callbackHelper.onError(
                            BranelinSDKError.newBuilder(100001)
                                .setClientMessage("cancel")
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
