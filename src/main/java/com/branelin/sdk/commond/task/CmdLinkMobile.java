/*
 * Binds a mobile-number account to the current user by passing the whole MobileAuthCodeStartInfo
 * to CommonLoginManager.bindMobileAccount, not an account type. It extends
 * SdkinitDependentSingleTask and also accepts a null start info, which gets the same error 100002
 * as a non-Activity context. The bind listener maps success to the freshly read current
 * CommonAccount, failure to the forwarded error, and cancel to error 100001.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.MobileAuthCodeStartInfo;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.login.account.CommonAccountManager;

public class CmdLinkMobile extends SdkinitDependentSingleTask<MobileAuthCodeStartInfo, CommonAccount> {
    public CmdLinkMobile() {
    }

    @Override
    protected boolean onSdkinitError(MobileAuthCodeStartInfo startInfo, BranelinSDKError error) {
        return false;
    }

    @Override
    public String getTaskName() {
        return null;
    }

    @Override
    protected void onSdkinitFinish(MobileAuthCodeStartInfo startInfo, final CallbackHelper callbackHelper) {
        // The null check on startInfo comes first, so getContext is never called on null.
        if (startInfo != null && startInfo.getContext() != null && startInfo.getContext() instanceof Activity) {
            final Activity activity = (Activity) startInfo.getContext();
            CommonLoginManager.getInstance().bindMobileAccount(activity, startInfo, new CommonLoginManager.BindAccountListener() {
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
                    // A cancel ends as an error, not as a null result.
                    callbackHelper.onError(BranelinSDKError.newBuilder(100001).setClientMessage("Operate Canceled").setErrorDomain("SDKErrorDomainSDKClient").build());
                }
            });
        }else{
            callbackHelper.onError(BranelinSDKError.newBuilder(100002).setClientMessage("contextError").build());
        }
    }
}
