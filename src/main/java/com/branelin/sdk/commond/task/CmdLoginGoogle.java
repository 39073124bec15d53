/*
 * Runs a Google login once sdk init has finished. onSdkinitFinish rejects a null or non-Activity
 * context with error 100002. It then starts CommonLoginManager's addition-account login with the
 * Google account type, the create flag and the active code. Success reaches onFinish with the
 * account, and failure and cancel reach onError.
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
 * Google 登录
 */
public class CmdLoginGoogle extends SdkinitDependentTask<SingleLoginTypeStartInfo, CommonAccount> {

    /**
     * Returns false for every input and error, and the base class decides what follows.
     */
    @Override
    protected boolean onSdkinitError(SingleLoginTypeStartInfo input, BranelinSDKError error) {
        return false;
    }

    @Override
    protected void onSdkinitFinish(
        SingleLoginTypeStartInfo startInfo,
        final BaseTask<SingleLoginTypeStartInfo, CommonAccount>.CallbackHelper callbackHelper) {
        // The cast to Activity in the login call below relies on this check passing.
        if (startInfo.getContext() == null || (!(startInfo.getContext() instanceof Activity))) {
            callbackHelper.onError(BranelinSDKError.newBuilder(100002).setClientMessage("contextError").build());
            return;
        }
        CommonLoginManager.getInstance().loginAdditionAccount((Activity) startInfo.getContext(), BaseAdditionAccount.AccountType.ACCOUNT_TYPE_GOOGLE, startInfo.isCreateAccount(), startInfo.getActiveCode(), new CommonLoginManager.LoginListener() {
            @Override
            public void onSucceed(CommonAccount account) {
                callbackHelper.onFinish(account);
            }

            @Override
            public void onFail(BranelinSDKError error) {
                callbackHelper.onError(error);
            }

            // Cancel is turned into error 100001 "Operate Canceled" in the client domain, so a
            // caller sees it through onError.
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

    @Override
    public String getTaskName() {
        return "CmdLoginGoogle";
    }
}
