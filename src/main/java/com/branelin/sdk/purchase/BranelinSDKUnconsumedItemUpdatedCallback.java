package com.branelin.sdk.purchase;

import com.IPublic;

import java.util.List;

/**
 * Told of purchased consumables not yet consumed, new or changed since the last call.
 */
public interface BranelinSDKUnconsumedItemUpdatedCallback extends IPublic {

    void unconsumedItemUpdated(List<BranelinSDKPurchasedItem> unconsumedItems);
}
