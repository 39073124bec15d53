/*
 * Runs an account-and-password login as a SingleTask. onStart first rejects a start info whose
 * context is not an Activity. It then hands the account, password, email and the create and custom
 * flags to AccountLoginManager, and starts CommonLoginManager's addition-account login with the
 * account type. Success reaches onFinish with the CommonAccount, while failure and cancel both
 * reach onError. Unlike most of the login tasks beside it, it extends SingleTask directly and does
 * not wait on an sdk or app init step.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.AccountLoginStartInfo;
import com.branelin.sdk.login.BaseAdditionAccount;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.login.account_login.AccountLoginManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.SingleTask;

/**
 * Account 登录
 */
public class CmdLoginAccount extends SingleTask<AccountLoginStartInfo, CommonAccount> {

    /**
     * Returns this class as the tag that SingleTask works with for this task.
     */
    @Override
    protected Class<? extends SingleTask> getSingleTag() {
        return CmdLoginAccount.class;
    }

    @Override
    protected void onStart(
        AccountLoginStartInfo startInfo,
        final BaseTask<AccountLoginStartInfo, CommonAccount>.CallbackHelper callbackHelper
    ) {
        // A null context also fails the instanceof test. The cast to Activity further down relies
        // on this check passing.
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

        // This has to run before loginAdditionAccount so the credentials and flags are already in
        // AccountLoginManager when the account-type login starts.
        AccountLoginManager.init(
            startInfo.getAccount(),
            startInfo.getPassword(),
            startInfo.getEmail(),
            startInfo.isCreateAccount(),
            startInfo.isCustomAccount()
        );

        CommonLoginManager.getInstance().loginAdditionAccount(
            (Activity) startInfo.getContext(),
            BaseAdditionAccount.AccountType.ACCOUNT_TYPE_ACCOUNT,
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

                // A cancel is reported as error 100001 with the message "cancel" in the client
                // domain, so callers see it as an error.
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

    @Override
    public String getTaskName() {
        return "CmdLoginAccount";
    }
}
