/*
 * Links an account-and-password login to the current user as a SingleTask. onStart requires the
 * start info's context to be an Activity. It passes the account, password and custom-account flag
 * to AccountLoginManager.init, then runs CommonLoginManager.bindAdditionAccount with the account
 * type. Success returns the current account, failure forwards the error, and a cancel becomes
 * error 100001.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.AccountLoginStartInfo;
import com.branelin.sdk.login.BaseAdditionAccount;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.login.account.CommonAccountManager;
import com.branelin.sdk.login.account_login.AccountLoginManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.SingleTask;

public class CmdLinkAccount extends SingleTask<AccountLoginStartInfo, CommonAccount> {
    @Override
    public String getTaskName() {
        return null;
    }

    @Override
    protected Class<? extends SingleTask> getSingleTag() {
        // Returns its own class as the value of the getSingleTag override that SingleTask
        // provides.
        return CmdLinkAccount.class;
    }

    @Override
    protected void onStart(AccountLoginStartInfo baseTaskStartInfo,
                           final BaseTask<AccountLoginStartInfo, CommonAccount>.CallbackHelper callbackHelper) {
        // instanceof is already false for null, so a null context and a non-Activity context both
        // take the else branch and end in error 100002, which has no error domain set.
        if (baseTaskStartInfo.getContext() != null && baseTaskStartInfo.getContext() instanceof Activity) {
            AccountLoginManager.init(baseTaskStartInfo.getAccount(), baseTaskStartInfo.getPassword(), null, true, baseTaskStartInfo.isCustomAccount());
            final Activity activity = (Activity) baseTaskStartInfo.getContext();
            CommonLoginManager.getInstance().bindAdditionAccount(activity, BaseAdditionAccount.AccountType.ACCOUNT_TYPE_ACCOUNT,
                    new CommonLoginManager.BindAccountListener() {
                        @Override
                        public void onSucceed() {
                            // The result is read from CommonAccountManager once the bind succeeds,
                            // because the listener itself passes no account.
                            callbackHelper.onFinish(CommonAccountManager.getInstance(activity).getCurrentAccount());

                        }

                        @Override
                        public void onFail(BranelinSDKError error) {
                            callbackHelper.onError(error);
                        }

                        @Override
                        public void onCancel() {
                            callbackHelper.onError(BranelinSDKError.newBuilder(100001)
                                    .setClientMessage("Operate Canceled")
                                    .setErrorDomain("SDKErrorDomainSDKClient").build());

                        }
                    });
        } else {
            callbackHelper.onError(BranelinSDKError.newBuilder(100002).setClientMessage("contextError").build());
        }
    }
}
