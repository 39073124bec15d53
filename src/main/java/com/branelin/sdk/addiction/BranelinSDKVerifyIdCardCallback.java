package com.branelin.sdk.addiction;

import com.IPublic;
import com.branelin.core.info.BranelinSDKError;

/**
 * Result of verifyIdCard.
 */
public interface BranelinSDKVerifyIdCardCallback extends IPublic {

    void onSuccess();

    void onFail(BranelinSDKError error);
}
