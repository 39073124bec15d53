/*
 * Logs in with a WeChat account once sdk init has finished. WeChatLoginManager is given the start
 * info first, and then the Activity is handed to CommonLoginManager. Success, failure and cancel
 * are each mapped once onto the task's CallbackHelper, with no retry.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;
import android.content.Context;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.SingleLoginTypeStartInfo;
import com.branelin.sdk.login.BaseAdditionAccount;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.login.wechat.WeChatLoginManager;
import com.branelin.sdk.task.BaseTask;

public class CmdLoginWeChat extends SdkinitDependentTask<SingleLoginTypeStartInfo, CommonAccount> {
    /**
     * Set on every onSdkinitFinish call. The login listener reads this field when it fires, not
     * the method parameter.
     */
    private BaseTask<SingleLoginTypeStartInfo, CommonAccount>.CallbackHelper mCallbackHelper;
    /**
     * Holds the start info's context. The login call casts this field, and the check below has
     * already confirmed it is an Activity.
     */
    private Context context;
    @Override
    protected void onSdkinitFinish(SingleLoginTypeStartInfo startInfo,
            final BaseTask<SingleLoginTypeStartInfo, CommonAccount>.CallbackHelper callbackHelper) {
        // Both fields are assigned before the Activity check, so they hold the latest start info
        // even when the task fails with a context error.
        context =  startInfo.getContext();
        mCallbackHelper = callbackHelper;
        if (startInfo.getContext() != null
                    && startInfo.getContext() instanceof Activity) {
            // WeChatLoginManager.init receives the start info before the login call is made.
            WeChatLoginManager.init(startInfo);
            CommonLoginManager.getInstance().loginAdditionAccount((Activity) context,
                    BaseAdditionAccount.AccountType.ACCOUNT_TYPE_WECHAT,
                    startInfo.isCreateAccount(),
                    startInfo.getActiveCode(),
                    new CommonLoginManager.LoginListener() {
                        @Override
                        public void onSucceed(CommonAccount account) {
                            mCallbackHelper.onFinish(account);
                        }

                        @Override
                        public void onFail(BranelinSDKError error) {
                            // Failures are passed through unchanged. Unlike the visitor login, no
                            // domain code triggers a retry.
                            mCallbackHelper.onError(error);
                        }

                        @Override
                        public void onCancel() {
                            // A cancel is reported as error 100001 in the client domain.
                            mCallbackHelper.onError(BranelinSDKError.newBuilder(
                                    100001).setClientMessage(
                                    "Operate Canceled").setErrorDomain(
                                    "SDKErrorDomainSDKClient").build());
                        }
                    });

            } else {
                // Uses the parameter rather than the field; here both refer to the same helper.
                callbackHelper.onError(BranelinSDKError
                        .newBuilder(100002)
                        .setClientMessage("contextError").build());
          }

    }

    /**
     * Returns false regardless of input.
     */
    @Override
    protected boolean onSdkinitError(SingleLoginTypeStartInfo startInfo, BranelinSDKError branelinSDKError) {
        return false;
    }

    @Override
    public String getTaskName() {
        return null;
    }
}
