/*
 * Reports a game role to the channel SDK chosen by the distributor that SubSDKConfigManager
 * resolves for the role's context, once SDK initialization finishes. The "OPPO" distributor goes
 * through GameCenterSDK and waits for its asynchronous callback. "VIVO" goes through VivoUnionSDK
 * and finishes at once. Any other distributor finishes without reporting anything.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.utils.LogUtil;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.common.model.biz.ReportUserGameInfoParam;
import com.branelin.authcore.info.BranelinSDKRoleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.RoleLoadFinishMessage;
import com.branelin.sdk.config.SubSDKConfigManager;
import com.branelin.sdk.task.BaseTask;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

public class CmdReportRoleInfo extends SdkinitDependentSingleTask<BranelinSDKRoleInfo, RoleLoadFinishMessage> {

    @Override
    public String getTaskName() {
        return "CmdReportRoleInfo";
    }

    @Override
    protected boolean onSdkinitError(BranelinSDKRoleInfo startInfo, BranelinSDKError branelinSDKError) {
        return false;
    }

    @Override
    protected void onSdkinitFinish(BranelinSDKRoleInfo startInfo,
            final BaseTask<BranelinSDKRoleInfo, RoleLoadFinishMessage>.CallbackHelper callbackHelper) {
        LogUtil.e("testLog CmdReportRoleInfo start");
        // Without a context the distributor cannot be resolved, so the task ends with client error
        // 100002.
        if (startInfo.getContext() == null) {
            callbackHelper.onError(BranelinSDKError.newBuilder(100002).setClientMessage("contextError").setErrorDomain("SDKErrorDomainSDKClient").build());
        } else {
            String distributor = SubSDKConfigManager.getInstance().getFinalDistributor(startInfo.getContext());
            // Distributor names are matched exactly and case-sensitively.
            if (distributor.equals("OPPO")) {
                int roleLevelInt = 0;

                try {
                    // The level arrives as a string. A value such as "12" parses to 12, while
                    // "Lv12" throws and leaves the level at 0, which is still reported after the
                    // error is logged.
                    roleLevelInt = Integer.parseInt(startInfo.getRoleLevel());
                } catch (NumberFormatException e) {
                    LogUtil.e("角色等级 类型转换出错");
                }

                // The task finishes or fails only when GameCenterSDK calls back. Success passes
                // the returned string on, and failure becomes error 10047 with the SDK's message
                // and code.
                GameCenterSDK.getInstance().doReportUserGameInfoData(new ReportUserGameInfoParam(startInfo.getRoleId(), startInfo.getRoleName(), roleLevelInt, startInfo.getRealmId(), startInfo.getRealmName(), startInfo.getChapter(), startInfo.getExt()), new ApiCallback() {
                    public void onSuccess(String s) {
                        callbackHelper.onFinish(new RoleLoadFinishMessage(s));
                    }

                    public void onFailure(String s, int i) {
                        callbackHelper.onError(BranelinSDKError.newBuilder(10047).setClientMessage("onRoleLoadedError").setDomainMessage(s).setDomainCode(i).setErrorDomain("SDKErrorDomainSDKServer").build());
                    }
                });
            } else if (distributor.equals("VIVO")) {
                VivoRoleInfo vivoRoleInfo = new VivoRoleInfo(startInfo.getRoleId(), startInfo.getRoleLevel(), startInfo.getRoleName(), startInfo.getRealmId(), startInfo.getRealmName());
                // reportRoleInfo returns no result here, so the task finishes right after the call
                // with a fixed message. VivoRoleInfo takes the level as the unparsed string.
                VivoUnionSDK.reportRoleInfo(vivoRoleInfo);
                callbackHelper.onFinish(new RoleLoadFinishMessage("vivo role info load finish"));
            } else {
                // Other distributors need no report, so the task still finishes successfully.
                callbackHelper.onFinish(new RoleLoadFinishMessage("role info load finish"));
            }

        }
    }
}
