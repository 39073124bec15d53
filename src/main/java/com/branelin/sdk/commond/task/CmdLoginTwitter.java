/*
 * Runs a Twitter login once sdk init has finished. onSdkinitFinish first stores the start info and
 * callback helper in fields, then checks for an Activity context. It builds a listener and starts
 * CommonLoginManager's addition-account login with the Twitter account type, the create flag and
 * the active code. The listener sends success to onFinish and failure to onError, and turns a
 * cancel into error 100001.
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
 * Twitter 登录   依赖Sdkinit
 */
public class CmdLoginTwitter extends SdkinitDependentTask<SingleLoginTypeStartInfo, CommonAccount> {

    /**
     * Holds the start info from the latest onSdkinitFinish call, and is overwritten on each call.
     */
    SingleLoginTypeStartInfo startInfo = null;
    /**
     * Holds the callback helper from the latest onSdkinitFinish call.
     */
    BaseTask<SingleLoginTypeStartInfo, CommonAccount>.CallbackHelper mCallbackHelper = null;

    /**
     * Returns false for every input and error, and the base class acts on that value.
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
        // The fields are filled before the context check, so even a call that fails here leaves
        // them set.
        this.startInfo = startInfo;
        mCallbackHelper = callbackHelper;
        if (
            startInfo.getContext() == null ||
            (!(startInfo.getContext() instanceof Activity))
        ) {
            // Unlike the Facebook and TapTap tasks, this context error sets no error domain.
            callbackHelper.onError(
                BranelinSDKError.newBuilder(100002)
                    .setClientMessage("contextError")
                    .build()
            );
            return;
        }

        // The listener is built in a local and captures the callbackHelper parameter, not the
        // mCallbackHelper field.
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
                // Cancel is reported through onError as "Operate Canceled" in the client domain.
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
                BaseAdditionAccount.AccountType.ACCOUNT_TYPE_TWITTER,
                startInfo.isCreateAccount(),
                startInfo.getActiveCode(),
                listener
            );
    }

    @Override
    public String getTaskName() {
        return "CmdLoginTwitter";
    }
}
