package com.branelin.sdk.realname;

import com.IPublic;
import com.branelin.core.info.BranelinSDKError;

/**
 * Result of fetchPaidAmount: the amount paid so far and whether a payment of the queried amount
 * is allowed.
 */
public interface BranelinSDKFetchPaidAmountCallback extends IPublic {

    void onSuccess(BranelinSDKRealnamePaidAmountInfo info);

    void onFail(BranelinSDKError error);
}
