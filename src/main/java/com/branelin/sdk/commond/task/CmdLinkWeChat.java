/*
 * Binds an ACCOUNT_TYPE_WECHAT additional account to the current user and returns the account
 * afterwards. onSdkinitFinish keeps the context and callback in fields and hands the start info to
 * WeChatLoginManager.init. Only then does it start the bind through CommonLoginManager, whose
 * listener reports through the stored callback. Success re-reads the current CommonAccount,
 * failure forwards the error, and cancel becomes error 100001. A non-Activity context fails with
 * 100002 before WeChatLoginManager is touched.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;
import android.content.Context;

import com.valderia.core.utils.LogUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.SingleLoginTypeStartInfo;
import com.branelin.sdk.login.BaseAdditionAccount;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.login.account.CommonAccountManager;
import com.branelin.sdk.login.wechat.WeChatLoginManager;

public class CmdLinkWeChat extends SdkinitDependentTask<SingleLoginTypeStartInfo, CommonAccount> {
    /**
     * Set once per run: BaseTask.runTask makes a new task for each call, so a pending bind's
     * listener reads the values of its own call.
     */
    private Context context;
    /**
     * Read only by the bind listener; the context-error branch uses the parameter.
     */
    private CallbackHelper mCallbackHelper;

    @Override
    protected boolean onSdkinitError(SingleLoginTypeStartInfo startInfo, BranelinSDKError error) {
        return false;
    }

    @Override
    protected void onSdkinitFinish(SingleLoginTypeStartInfo startInfo, final CallbackHelper callbackHelper) {
        // A null start info or callback is logged, and the method returns without firing any
        // callback.
        if(startInfo == null || callbackHelper == null){
            LogUtil.e("CmdLinkWeChat WechatAuthCodeStartInfo is null");
            return ;
        }

        context = startInfo.getContext();
        mCallbackHelper = callbackHelper;

        if (startInfo.getContext() != null && startInfo.getContext() instanceof Activity) {

            // Runs before the bind, so WeChatLoginManager already holds this start info when the
            // WeChat bind begins.
            WeChatLoginManager.init(startInfo);
            CommonLoginManager.getInstance().bindAdditionAccount((Activity) context, BaseAdditionAccount.AccountType.ACCOUNT_TYPE_WECHAT, new CommonLoginManager.BindAccountListener() {
                @Override
                public void onSucceed() {
                    CommonAccount commonAccount = CommonAccountManager.getInstance(context).getCurrentAccount();
                    mCallbackHelper.onFinish(commonAccount);
                }

                @Override
                public void onFail(BranelinSDKError error) {
                    mCallbackHelper.onError(error);
                }

                @Override
                public void onCancel() {
                    mCallbackHelper.onError(BranelinSDKError.newBuilder(100001).setClientMessage("Operate Canceled").setErrorDomain("SDKErrorDomainSDKClient").build());
                }
            });
        }else{
            callbackHelper.onError(BranelinSDKError.newBuilder(100002).setClientMessage("contextError").build());
        }
    }

    @Override
    public String getTaskName() {
        return "CmdLinkWeChat";
    }


}
