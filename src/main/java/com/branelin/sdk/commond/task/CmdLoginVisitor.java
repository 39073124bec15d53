/*
 * Logs in with a visitor account through CommonLoginManager once sdk init has finished, and
 * reports the account or an error through the task's CallbackHelper. The start info must carry an
 * Activity as its context; otherwise the task fails at once with error 100002. A failure whose
 * domain code is 5028 triggers a single recovery: the stored "login_visitor_uuid" preference is
 * removed and the same login call is issued again, and that call's result is passed straight
 * through. Any other failure, or a cancel, ends the task with an error.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;

import com.valderia.core.utils.io.PreferencesUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.SingleLoginTypeStartInfo;
import com.branelin.sdk.login.BaseAdditionAccount;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.task.BaseTask;

public class CmdLoginVisitor extends SdkinitDependentTask<SingleLoginTypeStartInfo, CommonAccount> {

    /**
     * Runs after sdk init. The create-account flag and the active code from the start info are
     * forwarded unchanged to both the first login attempt and the retry.
     */
    @Override
    protected void onSdkinitFinish(final SingleLoginTypeStartInfo startInfo,
            final BaseTask<SingleLoginTypeStartInfo, CommonAccount>.CallbackHelper callbackHelper) {
         // The login manager takes an Activity. A null context also fails the instanceof test, so
         // both cases end in the contextError branch below.
         if (startInfo.getContext() != null
                    && startInfo.getContext() instanceof Activity) {
                CommonLoginManager.getInstance().loginAdditionAccount((Activity) startInfo.getContext(),
                        BaseAdditionAccount.AccountType.ACCOUNT_TYPE_VISITOR,
                        startInfo.isCreateAccount(),
                        startInfo.getActiveCode(),
                        new CommonLoginManager.LoginListener() {
                            @Override
                            public void onSucceed(CommonAccount account) {
                                callbackHelper.onFinish(account);
                            }

                            @Override
                            public void onFail(BranelinSDKError error) {
                                // Only domain code 5028 leads to a retry. The retry's listener
                                // reports its own failures directly, so a second 5028 ends the
                                // task instead of looping.
                                if (error.getDomainCode() == 5028) {
                                    //清除本地游客信息后重新登录
                                    PreferencesUtil.removeKey(startInfo.getContext(), "login_visitor_uuid");
                                    CommonLoginManager.getInstance().loginAdditionAccount((Activity) startInfo.getContext(),
                                            BaseAdditionAccount.AccountType.ACCOUNT_TYPE_VISITOR,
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
                                                    // A cancel during the retry becomes error 100001
                                                    // with client message "cancel". This differs from
                                                    // the "Operate Canceled" message used on the first
                                                    // attempt, so callers that match on the message must
                                                    // handle both.
                                                    callbackHelper.onError(BranelinSDKError.newBuilder(
                                                            100001).setClientMessage(
                                                            "cancel").setErrorDomain(
                                                            "SDKErrorDomainSDKClient").build());
                                                }
                                            });
                                } else {
                                    callbackHelper.onError(error);
                                }
                            }

                            @Override
                            public void onCancel() {
                                // A cancel on the first attempt is not a separate outcome for the
                                // caller: it becomes error 100001 in the client domain.
                                callbackHelper.onError(BranelinSDKError.newBuilder(
                                        100001).setClientMessage(
                                        "Operate Canceled").setErrorDomain(
                                        "SDKErrorDomainSDKClient").build());
                            }
                        });

            } else {
                // Unlike the cancel errors, this error has no error domain set.
                callbackHelper.onError(BranelinSDKError
                        .newBuilder(100002)
                        .setClientMessage("contextError").build());
          }

    }

    /**
     * Returns false for every start info and error.
     */
    @Override
    protected boolean onSdkinitError(SingleLoginTypeStartInfo startInfo, BranelinSDKError branelinSDKError) {
        return false;
    }

    /**
     * Returns null as the task name.
     */
    @Override
    public String getTaskName() {
        return null;
    }
}
