/*
 * Receives the invitor on success after a code upload, or an SDK error.
 */
package com.branelin.authcore.invite;

import com.IPublic;
import com.branelin.core.info.BranelinSDKError;

public interface BranelinSDKUploadInviteCodeCallback extends IPublic {
    void onSuccess(String invitor);

    void onFail(BranelinSDKError error);
}
