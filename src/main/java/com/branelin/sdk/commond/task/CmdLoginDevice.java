/*
 * Runs a device login once sdk init has finished. onSdkinitFinish checks for an Activity context,
 * then calls CommonLoginManager's addition-account login with the device account type, the create
 * flag and the active code. The listener forwards success to onFinish and passes failures on
 * unchanged to onError. A cancel is turned into error 100001 in the client domain, so every
 * outcome ends on the one callback helper.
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
 * 设备登录
 */
public class CmdLoginDevice extends SdkinitDependentTask<SingleLoginTypeStartInfo, CommonAccount> {


    /**
     * Returns false for any input and error, and the base class acts on that value.
     */
    @Override
    protected boolean onSdkinitError(SingleLoginTypeStartInfo input, BranelinSDKError error) {
        return false;
    }

    @Override
    protected void onSdkinitFinish(
        SingleLoginTypeStartInfo startInfo,
        final BaseTask<SingleLoginTypeStartInfo, CommonAccount>.CallbackHelper callbackHelper) {
        // Error 100002 "contextError" carries no error domain here. The cast to Activity below
        // depends on this check.
        if (startInfo.getContext() == null || (!(startInfo.getContext() instanceof Activity))) {
            callbackHelper.onError(BranelinSDKError.newBuilder(100002).setClientMessage("contextError").build());
            return;
        }
        CommonLoginManager.getInstance().loginAdditionAccount(
            (Activity) startInfo.getContext(),
            BaseAdditionAccount.AccountType.ACCOUNT_TYPE_DEVICE,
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
                    // Cancel is reported through onError rather than as a separate outcome.
                    callbackHelper.onError(BranelinSDKError.newBuilder(100001)
                        .setClientMessage("Operate Canceled")
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build()
                    );
                }
            });
    }

    @Override
    public String getTaskName() {
        return "CmdLoginDevice";
    }
}
