/*
 * Wraps one purchase record from the server, including its order ids, purchase and consume times,
 * and consume state. item_id, game_order_id, purchase_time_ms and consume_state are required, so a
 * missing one throws. consume_time_ms and cp_order_id may be absent. Most fields have setters, but
 * cpOrderID and cp_extra_data can only be read.
 */
package com.branelin.sdk.purchase;

import com.IPublic;

import org.json.JSONObject;

public class BranelinSDKPurchasedItem implements IPublic {

    private String itemID;
    private String sdkOrderID;
    private long purchaseDate;
    private long consumeDate;
    private int consumeState;
    private String cpOrderID;
    /**
     * Final and set only in the constructor; optString gives "" when the key is absent.
     */
    private final String cp_extra_data;

    public BranelinSDKPurchasedItem(JSONObject item) throws Exception {
        itemID = item.getString("item_id");
        sdkOrderID = item.getString("game_order_id");
        purchaseDate = item.getLong("purchase_time_ms");
        // isNull is true for both a missing key and an explicit JSON null. Either way, consumeDate
        // stays 0.
        if (!item.isNull("consume_time_ms")) {
            consumeDate = item.getLong("consume_time_ms");
        }
        consumeState = item.getInt("consume_state");
        // Only presence is checked, so cpOrderID stays null when the key is absent. cp_extra_data
        // becomes "" in the same case.
        if (item.has("cp_order_id")) {
            cpOrderID = item.getString("cp_order_id");
        }
        cp_extra_data = item.optString("cp_extra_data");
    }

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public String getSdkOrderID() {
        return sdkOrderID;
    }

    public void setSdkOrderID(String sdkOrderID) {
        this.sdkOrderID = sdkOrderID;
    }

    public long getPurchaseDate() {
        return purchaseDate;
    }

    public void setPurchaseDate(long purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public long getConsumeDate() {
        return consumeDate;
    }

    public void setConsumeDate(long consumeDate) {
        this.consumeDate = consumeDate;
    }

    public int getConsumeState() {
        return consumeState;
    }

    public void setConsumeState(int consumeState) {
        this.consumeState = consumeState;
    }

    public String getCpOrderID() {
        return cpOrderID;
    }

    public String getCp_extra_data() {
        return cp_extra_data;
    }

    @Override
    public String toString() {
        return "BranelinSDKPurchasedItem{" +
                "itemID='" + itemID + '\'' +
                ", sdkOrderID='" + sdkOrderID + '\'' +
                ", purchaseDate=" + purchaseDate +
                ", consumeDate=" + consumeDate +
                ", consumeState=" + consumeState +
                ", cpOrderID='" + cpOrderID + '\'' +
                ", cp_extra_data='" + cp_extra_data + '\'' +
                '}';
    }
}
