/*
 * Links an email address to the current user, with the work done in onSdkinitFinish. That method
 * needs an Activity context, passes the whole start info to EmailLoginManager.init, and then runs
 * bindAdditionAccount with the email account type. Success returns the current account from
 * CommonAccountManager and failure forwards the error. A cancel gives error 100001, and a missing
 * or non-Activity context gives error 100002.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.EmailAuthCodeStartInfo;
import com.branelin.sdk.login.BaseAdditionAccount;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.login.account.CommonAccountManager;
import com.branelin.sdk.login.email.EmailLoginManager;
import com.branelin.sdk.task.BaseTask;

public class CmdLinkEmail extends SdkinitDependentSingleTask<EmailAuthCodeStartInfo, CommonAccount> {
    @Override
    public String getTaskName() {
        return null;
    }

    @Override
    protected boolean onSdkinitError(EmailAuthCodeStartInfo baseTaskStartInfo, BranelinSDKError branelinSDKError) {
        // Returns false for every error, without using the start info or the error.
        return false;
    }

    @Override
    protected void onSdkinitFinish(EmailAuthCodeStartInfo baseTaskStartInfo,
                                   final BaseTask<EmailAuthCodeStartInfo, CommonAccount>.CallbackHelper callbackHelper) {
        if (baseTaskStartInfo.getContext() != null && baseTaskStartInfo.getContext() instanceof Activity) {
            // Gets the full start info rather than single fields as in CmdLinkAccount, and is
            // called before the bind starts.
            EmailLoginManager.init(baseTaskStartInfo);
            final Activity activity = (Activity) baseTaskStartInfo.getContext();
            CommonLoginManager.getInstance().bindAdditionAccount(activity, BaseAdditionAccount.AccountType.ACCOUNT_TYPE_EMAIL,
                    new CommonLoginManager.BindAccountListener() {
                        @Override
                        public void onSucceed() {
                            callbackHelper.onFinish(CommonAccountManager.getInstance(activity).getCurrentAccount());

                        }

                        @Override
                        public void onFail(BranelinSDKError error) {
                            callbackHelper.onError(error);
                        }

                        @Override
                        public void onCancel() {
                            // Cancel and failure both reach onError, so callers see one error
                            // path; a cancel is marked by code 100001 and "Operate Canceled".
                            callbackHelper.onError(BranelinSDKError.newBuilder(100001).setClientMessage("Operate Canceled")
                                    .setErrorDomain("SDKErrorDomainSDKClient").build());

                        }
                    });
        } else {
            callbackHelper.onError(BranelinSDKError.newBuilder(100002).setClientMessage("contextError").build());
        }
    }
}
