/*
 * Immutable snapshot of one purchase-server JSON entry: the constructor reads five keys once and
 * the getters return them unchanged.
 */
package com.branelin.sdk.purchase;

import com.IPublic;

import org.json.JSONObject;

/**
 * A purchased subscription as the purchase server reports it; times are in milliseconds.
 */
public class BranelinSDKSubscriptionItem implements IPublic {

    private final String itemID;
    private final String sdkOrderID;
    private final long validTime;
    private final long invalidTime;
    private final int state;

    /**
     * getString and getInt throw JSONException when item_id, game_order_id or state is missing, or
     * state is not numeric, so a bad entry yields no object.
     */
    public BranelinSDKSubscriptionItem(JSONObject item) throws Exception {
        itemID = item.getString("item_id");
        sdkOrderID = item.getString("game_order_id");
        // optLong gives 0 for a missing or non-numeric key, so an absent time reads as 0 rather
        // than failing.
        validTime = item.optLong("valid_time_ms");
        invalidTime = item.optLong("invalid_time_ms");
        state = item.getInt("state");
    }

    public String getItemID() {
        return itemID;
    }

    public String getSdkOrderID() {
        return sdkOrderID;
    }

    public long getValidTime() {
        return validTime;
    }

    public long getInvalidTime() {
        return invalidTime;
    }

    public int getState() {
        return state;
    }

    @Override
    public String toString() {
        return "BranelinSDKSubscriptionItem{" +
                "itemID='" + itemID + '\'' +
                ", sdkOrderID='" + sdkOrderID + '\'' +
                ", validTime=" + validTime +
                ", invalidTime=" + invalidTime +
                ", state=" + state +
                '}';
    }
}
