package com.branelin.sdk.purchase;

import com.IPublic;
import com.branelin.core.info.BranelinSDKError;

/**
 * Result of startPayment. Processing means the store took the payment and the item arrives
 * through the unconsumed / subscription item callbacks.
 */
public interface BranelinSDKPaymentCallback extends IPublic {

    void paymentProcessing(BranelinSDKPaymentInfo info);

    void paymentFailed(BranelinSDKPaymentInfo info, BranelinSDKError error);
}
