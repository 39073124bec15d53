package com.branelin.sdk.purchase;

import com.IPublic;

import java.util.List;

/**
 * Told of subscriptions that are new or whose valid time, invalid time or state changed.
 */
public interface BranelinSDKSubscriptionItemUpdatedCallback extends IPublic {

    void subscriptionItemUpdated(List<BranelinSDKSubscriptionItem> subscriptionItems);
}
