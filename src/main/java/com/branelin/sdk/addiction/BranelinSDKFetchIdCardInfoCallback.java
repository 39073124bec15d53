package com.branelin.sdk.addiction;

import com.IPublic;
import com.branelin.core.info.BranelinSDKError;

/**
 * Result of fetchIdCardInfo: the ID card info the account was verified with.
 */
public interface BranelinSDKFetchIdCardInfoCallback extends IPublic {

    void onSuccess(BranelinSDKIdCardInfo info);

    void onFail(BranelinSDKError error);
}
