/*
 * Exposes the invite-code feature as three asynchronous calls: create the user's invite code,
 * fetch the list of invitees, and upload an invite code. Each method starts a command task through
 * BaseTask.runTask with its start info. It then routes the task result to the callback: onSuccess
 * gets the finish result and onFail gets the error result. Instances come from a lazily created
 * singleton.
 */
package com.branelin.authcore.invite;

import com.IPublic;
import com.branelin.sdk.commond.Info.InviteCodeStartInfo;
import com.branelin.sdk.commond.task.CmdCreateInviteCode;
import com.branelin.sdk.commond.task.CmdFetchInviteeList;
import com.branelin.sdk.commond.task.CmdUploadInviteCode;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.TaskResult;

import java.util.List;

/**
 * 邀请纳才 邀请码管理器
 */
public class BranelinSDKInviteCodeManager implements IPublic {

    private static BranelinSDKInviteCodeManager manager;

    private BranelinSDKInviteCodeManager() {
    }

    /**
     * Builds the instance on the first call and returns the same one on every later call.
     */
    public static BranelinSDKInviteCodeManager getInstance() {
        if (manager == null) {
            manager = new BranelinSDKInviteCodeManager();
        }
        return manager;
    }

    /**
     * 生成邀请码
     */
    public void createInviteCode(final BranelinSDKCreateInviteCodeCallback callback) {
        // isFinish picks the branch: true hands the String result to onSuccess, and false hands
        // getErrorResult to onFail. With a null callback the task still runs, but its result is
        // dropped.
        BaseTask.runTask(CmdCreateInviteCode.class, new BaseTaskStartInfo(null), new BaseTask.FinishListner<String>() {
            @Override
            public void onFinish(TaskResult<String> finishMessage) {
                if (callback != null) {
                    if (finishMessage.isFinish()) {
                        callback.onSuccess(finishMessage.getFinishResult());
                    } else {
                        callback.onFail(finishMessage.getErrorResult());
                    }
                }
            }
        });
    }

    /**
     * 查询已经邀请好友列表
     */
    public void fetchInviteeList(final BranelinSDKFetchInviteeListCallback callback) {
        // Same flow as createInviteCode, but on success the callback receives a list of strings.
        BaseTask.runTask(CmdFetchInviteeList.class, new BaseTaskStartInfo(null), new BaseTask.FinishListner<List<String>>() {
            @Override
            public void onFinish(TaskResult<List<String>> finishMessage) {
                if (callback != null) {
                    if (finishMessage.isFinish()) {
                        callback.onSuccess(finishMessage.getFinishResult());
                    } else {
                        callback.onFail(finishMessage.getErrorResult());
                    }
                }
            }
        });
    }

    /**
     * 上传邀请码
     */
    public void uploadInviteCode(String inviteCode , final BranelinSDKUploadInviteCodeCallback callback) {
        // The code to upload travels inside InviteCodeStartInfo, built with a null context like
        // the other start infos here.
        BaseTask.runTask(CmdUploadInviteCode.class, new InviteCodeStartInfo(null , inviteCode), new BaseTask.FinishListner<String>() {
            @Override
            public void onFinish(TaskResult<String> finishMessage) {
                if (callback != null) {
                    if (finishMessage.isFinish()) {
                        callback.onSuccess(finishMessage.getFinishResult());
                    } else {
                        callback.onFail(finishMessage.getErrorResult());
                    }
                }
            }
        });
    }
}
