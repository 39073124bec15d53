/*
 * Receives the created invite code on success, or an SDK error otherwise.
 */
package com.branelin.authcore.invite;

import com.IPublic;
import com.branelin.core.info.BranelinSDKError;

public interface BranelinSDKCreateInviteCodeCallback extends IPublic {
    void onSuccess(String inviteCode);

    void onFail(BranelinSDKError error);
}
