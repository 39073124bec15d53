/*
 * Runs a Facebook login once sdk init has finished. onSdkinitFinish stores the start info and
 * callback helper in fields, then checks for an Activity context. It builds a listener and starts
 * CommonLoginManager's addition-account login with the Facebook account type. The listener sends
 * success to onFinish, and failure and cancel to onError, so one callback helper gets every
 * outcome.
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
 * facebook 登录   依赖Sdkinit
 */
public class CmdLoginFacebook extends SdkinitDependentTask<SingleLoginTypeStartInfo, CommonAccount> {

    /**
     * Holds the start info from the latest onSdkinitFinish call, and is overwritten on each call.
     */
    SingleLoginTypeStartInfo startInfo = null;
    /**
     * Holds the callback helper from the latest onSdkinitFinish call.
     */
    BaseTask<SingleLoginTypeStartInfo, CommonAccount>.CallbackHelper mCallbackHelper = null;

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
        // Both fields are set before the context check, so they are filled even when the task ends
        // early with an error.
        this.startInfo = startInfo;
        mCallbackHelper = callbackHelper;
        if (
            startInfo.getContext() == null ||
            (!(startInfo.getContext() instanceof Activity))
        ) {
            // This context error sets the client error domain, which the email and device tasks
            // leave out.
            callbackHelper.onError(
                BranelinSDKError.newBuilder(100002)
                    .setClientMessage("contextError")
                    .setErrorDomain("SDKErrorDomainSDKClient")
                    .build()
            );
            return;
        }

        // The listener is built in a local before the login call, and it closes over the
        // callbackHelper parameter rather than the field.
        final CommonLoginManager.LoginListener listener = new CommonLoginManager.LoginListener() {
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
                // A cancel becomes error 100001 "Operate Canceled".
                callbackHelper.onError(
                    BranelinSDKError.newBuilder(100001)
                        .setClientMessage("Operate Canceled")
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build()
                );
            }
        };
        CommonLoginManager.getInstance()
            .loginAdditionAccount(
                (Activity) startInfo.getContext(),
                BaseAdditionAccount.AccountType.ACCOUNT_TYPE_FACEBOOK,
                startInfo.isCreateAccount(),
                startInfo.getActiveCode(),
                listener
            );
    }

    @Override
    public String getTaskName() {
        return "CmdLoginFacebook";
    }
}
