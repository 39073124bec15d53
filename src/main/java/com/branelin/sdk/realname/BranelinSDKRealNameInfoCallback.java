package com.branelin.sdk.realname;

import com.IPublic;
import com.branelin.core.info.BranelinSDKError;

/**
 * Result of a real-name query or authentication.
 */
public interface BranelinSDKRealNameInfoCallback extends IPublic {

    void onSuccess(BranelinSDKRealNameInfo info);

    void onFail(BranelinSDKError error);
}
