/*
 * Fetches the third-party accounts linked to the user by forwarding to
 * CommonLoginManager.linkAccountInfo. The list goes to onFinish and any error to onError. Unlike
 * the neighbouring link tasks, this one passes the context on as it is, with no Activity check.
 */
package com.branelin.sdk.commond.task;

import com.branelin.authcore.BranelinSDKThirdPartyAccount;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.SingleTask;

import java.util.List;

public class CmdLinkAccountInfo extends SingleTask<BaseTaskStartInfo, List<BranelinSDKThirdPartyAccount>> {
    @Override
    public String getTaskName() {
        return "CmdLinkAccountInfo";
    }

    @Override
    protected void onStart(BaseTaskStartInfo baseTaskStartInfo,
                           final BaseTask<BaseTaskStartInfo, List<BranelinSDKThirdPartyAccount>>.CallbackHelper callbackHelper) {
        // The callback is the first argument and the start info's context the second; the list is
        // handed on unchanged.
        CommonLoginManager.getInstance().linkAccountInfo(new BranelinSDKCallback<List<BranelinSDKThirdPartyAccount>>() {
            @Override
            public void success(List<BranelinSDKThirdPartyAccount> branelinSDKThirdPartyAccounts) {
                callbackHelper.onFinish(branelinSDKThirdPartyAccounts);
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                callbackHelper.onError(branelinSDKError);
            }
        }, baseTaskStartInfo.getContext());

    }
}
