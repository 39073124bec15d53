/*
 * Runs a mobile number login once sdk init has finished. onSdkinitFinish checks the start info and
 * its context. It then hands the whole MobileAuthCodeStartInfo to CommonLoginManager's
 * loginMobileAccount, rather than the addition-account call the other login tasks use. Success
 * reaches onFinish, and failure and cancel reach onError.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.MobileAuthCodeStartInfo;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.task.BaseTask;

/**
 * 手机号登录
 */
public class CmdLoginMobile extends SdkinitDependentTask<MobileAuthCodeStartInfo, CommonAccount> {

    /**
     * Returns false for every input and error, and the base class acts on it.
     */
    @Override
    protected boolean onSdkinitError(MobileAuthCodeStartInfo input, BranelinSDKError error) {
        return false;
    }

    @Override
    protected void onSdkinitFinish(
        MobileAuthCodeStartInfo startInfo,
        final BaseTask<MobileAuthCodeStartInfo, CommonAccount>.CallbackHelper callbackHelper) {
        // A null startInfo also gets error 100002 "contextError", the same as a missing or
        // non-Activity context.
        if (startInfo == null || startInfo.getContext() == null || (!(startInfo.getContext() instanceof Activity))) {
            callbackHelper.onError(BranelinSDKError.newBuilder(100002).setClientMessage("contextError").build());
            return;
        }
        CommonLoginManager.getInstance().loginMobileAccount(startInfo, new CommonLoginManager.LoginListener() {
            @Override
            public void onSucceed(CommonAccount account) {
                callbackHelper.onFinish(account);
            }

            @Override
            public void onFail(BranelinSDKError error) {
                callbackHelper.onError(error);
            }

            // Cancel becomes error 100001 "Operate Canceled" in the client domain.
            @Override
            public void onCancel() {

                callbackHelper.onError(BranelinSDKError.newBuilder(100001)
                    .setClientMessage("Operate Canceled")
                    .setErrorDomain("SDKErrorDomainSDKClient")
                    .build()
                );
            }
        });

    }

    /**
     * Gives null as the task name.
     */
    @Override
    public String getTaskName() {
        return null;
    }
}
