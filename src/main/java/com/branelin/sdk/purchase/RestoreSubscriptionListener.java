/*
 * Two outcomes: restoreSuccess carries no data, restoreFailed carries the error.
 */
package com.branelin.sdk.purchase;

import com.IPublic;
import com.branelin.core.info.BranelinSDKError;

/**
 * Result of restoreSubscription.
 */
public interface RestoreSubscriptionListener extends IPublic {

    void restoreSuccess();

    void restoreFailed(BranelinSDKError error);
}
