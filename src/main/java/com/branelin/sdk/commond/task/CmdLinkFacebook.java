/*
 * Links a Facebook account to the current user through the same bind flow as the email and account
 * tasks. It extends SdkinitDependentTask rather than the single-task variant CmdLinkEmail uses.
 * onSdkinitFinish records its arguments, passes the start info's bonus to FacebookLoginManager,
 * and then binds with the Facebook account type. Success gives the current account, failure
 * forwards the error, a cancel gives 100001, and a missing or non-Activity context gives 100002.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.LinkFacebookStartInfo;
import com.branelin.sdk.login.BaseAdditionAccount;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.login.account.CommonAccountManager;
import com.branelin.sdk.login.facebook.FacebookLoginManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;

public class CmdLinkFacebook extends SdkinitDependentTask<LinkFacebookStartInfo, CommonAccount> {
    @Override
    public String getTaskName() {
        return "CmdLinkFacebook";
    }

    @Override
    protected boolean onSdkinitError(LinkFacebookStartInfo baseTaskStartInfo, BranelinSDKError branelinSDKError) {
        // Returns false for every error, as CmdLinkEmail does.
        return false;
    }

    /**
     * Both fields are overwritten on every onSdkinitFinish call and hold the latest start info and
     * helper. The bind listener below uses the callbackHelper parameter, not this field.
     */
    BaseTaskStartInfo startInfo = null;
    BaseTask<LinkFacebookStartInfo, CommonAccount>.CallbackHelper mCallbackHelper = null;

    @Override
    protected void onSdkinitFinish(LinkFacebookStartInfo baseTaskStartInfo,
                                   final BaseTask<LinkFacebookStartInfo, CommonAccount>.CallbackHelper callbackHelper) {
        startInfo = baseTaskStartInfo;
        mCallbackHelper = callbackHelper;
        if (baseTaskStartInfo.getContext() != null && baseTaskStartInfo.getContext() instanceof Activity) {
            final Activity activity = (Activity) baseTaskStartInfo.getContext();
            // FacebookLoginManager receives the bonus value before binding starts.
            FacebookLoginManager.getInstance().init(baseTaskStartInfo.getBonus());
            CommonLoginManager.getInstance().bindAdditionAccount(activity, BaseAdditionAccount.AccountType.ACCOUNT_TYPE_FACEBOOK,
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
                            callbackHelper.onError(BranelinSDKError.newBuilder(100001).setClientMessage("Operate Canceled")
                                    .setErrorDomain("SDKErrorDomainSDKClient").build());

                        }
                    });
        } else {
            callbackHelper.onError(BranelinSDKError.newBuilder(100002).setClientMessage("contextError").build());
        }
    }
}
