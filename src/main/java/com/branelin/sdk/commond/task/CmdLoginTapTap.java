/*
 * Runs a TapTap login once sdk init has finished. onSdkinitFinish records the start info and
 * callback helper in fields, then rejects a non-Activity context with error 100002 in the client
 * domain. It builds a listener and starts CommonLoginManager's addition-account login with the
 * TapTap account type. Success reaches onFinish, and failure and cancel reach onError.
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
 * TapTap 登录   依赖Sdkinit
 */
public class CmdLoginTapTap extends SdkinitDependentTask<SingleLoginTypeStartInfo, CommonAccount> {

    /**
     * Holds the start info from the latest onSdkinitFinish call, and is overwritten each time.
     */
    SingleLoginTypeStartInfo startInfo = null;
    /**
     * Holds the latest callback helper.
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
    protected void onSdkinitFinish(SingleLoginTypeStartInfo startInfo, final BaseTask<SingleLoginTypeStartInfo, CommonAccount>.CallbackHelper callbackHelper) {
        // Both fields are assigned before the context check, so they are set even when the task
        // ends early.
        this.startInfo = startInfo;
        mCallbackHelper = callbackHelper;
        if (startInfo.getContext() == null || (!(startInfo.getContext() instanceof Activity))) {
            callbackHelper.onError(BranelinSDKError.newBuilder(100002)
                .setClientMessage("contextError")
                .setErrorDomain("SDKErrorDomainSDKClient")
                .build());
            return;
        }

        // The listener closes over the callbackHelper parameter, not the mCallbackHelper field.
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
                // Cancel becomes error 100001 "Operate Canceled" in the client domain.
                callbackHelper.onError(BranelinSDKError.newBuilder(100001)
                    .setClientMessage("Operate Canceled")
                    .setErrorDomain("SDKErrorDomainSDKClient")
                    .build());
            }
        };
        CommonLoginManager.getInstance().loginAdditionAccount((Activity) startInfo.getContext(), BaseAdditionAccount.AccountType.ACCOUNT_TYPE_TAPTAP, startInfo.isCreateAccount(), startInfo.getActiveCode(), listener);

    }

    @Override
    public String getTaskName() {
        return "CmdLoginTapTap";
    }
}
