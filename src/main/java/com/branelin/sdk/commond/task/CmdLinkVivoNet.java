/*
 * Binds an ACCOUNT_TYPE_VIVO_NET additional account from an Activity and delivers the user's
 * account as it stands after the bind. The context check gates everything: only an Activity
 * reaches CommonLoginManager.bindAdditionAccount, and anything else reports error 100002
 * (contextError). The listener then resolves the task. onSucceed fetches the current CommonAccount
 * for that Activity and passes it to onFinish, onFail forwards the given error, and onCancel turns
 * the cancel into error 100001.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.login.BaseAdditionAccount;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.login.account.CommonAccountManager;
import com.branelin.sdk.task.BaseTaskStartInfo;

public class CmdLinkVivoNet extends SdkinitDependentTask<BaseTaskStartInfo, CommonAccount> {
    /**
     * Returns false whatever the error, and no callback is fired here.
     */
    @Override
    protected boolean onSdkinitError(BaseTaskStartInfo startInfo, BranelinSDKError error) {
        return false;
    }

    @Override
    protected void onSdkinitFinish(BaseTaskStartInfo startInfo, final CallbackHelper callbackHelper) {
        if (startInfo.getContext() != null && startInfo.getContext() instanceof Activity) {
            final Activity activity = (Activity) startInfo.getContext();
            BaseAdditionAccount.AccountType accountType = BaseAdditionAccount.AccountType.ACCOUNT_TYPE_VIVO_NET;
            CommonLoginManager.getInstance().bindAdditionAccount(activity, accountType, new CommonLoginManager.BindAccountListener() {
                @Override
                public void onSucceed() {
                    CommonAccount commonAccount = CommonAccountManager.getInstance(activity).getCurrentAccount();
                    callbackHelper.onFinish(commonAccount);
                }

                @Override
                public void onFail(BranelinSDKError error) {
                    callbackHelper.onError(error);
                }

                @Override
                public void onCancel() {
                    // A cancel ends the task as a failure, code 100001 in domain
                    // SDKErrorDomainSDKClient, never as a finish.
                    callbackHelper.onError(BranelinSDKError.newBuilder(100001).setClientMessage("Operate Canceled").setErrorDomain("SDKErrorDomainSDKClient").build());
                }
            });
        }else{
            callbackHelper.onError(BranelinSDKError.newBuilder(100002).setClientMessage("contextError").build());
        }
    }

    @Override
    public String getTaskName() {
        return "CmdLinkVivoNet";
    }
}
