/*
 * Runs a CustomSVC login once app init has finished. onAppinitFinish checks that the start info
 * carries an Activity. It then calls CommonLoginManager's addition-account login with the
 * CustomSVC account type, the create flag, the active code and an extra true argument that the
 * sibling tasks do not pass. Success reaches onFinish, and failure and cancel both reach onError.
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
 * CustomSVC 登录
 */
public class CmdLoginCustomSVC extends AppinitDependentSingleTask<SingleLoginTypeStartInfo, CommonAccount> {

    /**
     * Returns false for every input and error. What that value leads to is decided by the base
     * class.
     */
    @Override
    protected boolean onAppinitError(SingleLoginTypeStartInfo input, BranelinSDKError error) {
        return false;
    }

    @Override
    protected void onAppinitFinish(SingleLoginTypeStartInfo startInfo, final BaseTask<SingleLoginTypeStartInfo, CommonAccount>.CallbackHelper callbackHelper) {
        // A null or non-Activity context ends the task with error 100002 before any login call is
        // made.
        if (startInfo.getContext() == null || (!(startInfo.getContext() instanceof Activity))) {
            callbackHelper.onError(BranelinSDKError.newBuilder(100002).setClientMessage("contextError").build());
            return;
        }
        CommonLoginManager.getInstance().loginAdditionAccount(
            (Activity) startInfo.getContext(),
            BaseAdditionAccount.AccountType.ACCOUNT_TYPE_CUSTOM_SVC,
            startInfo.isCreateAccount(),
            startInfo.getActiveCode(),
            true,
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
                // A cancel becomes error 100001 "Operate Canceled" in the client domain.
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
