/*
 * Holds the details of one purchasable item, parsed from JSON by one of two constructors that read
 * different key sets. The first reads a store listing, including the formatted price. The second
 * reads an order-style record with quantity, order ID and payment method. Both use the throwing
 * getters of org.json, so a missing or mistyped key ends construction with an exception.
 */
package com.branelin.sdk.purchase;

import com.IPublic;

import org.json.JSONObject;

public class BranelinSDKPaymentItemDetails implements IPublic {

    // 道具ID
    private String itemID;

    // 商品名称
    private String displayName;

    // 商品价格
    private long price;

    // 币种
    private String currency;

    // 带有货币符号的本地化价格字符串
    private String formattedPrice;

    // 道具类型
    private String type;

    // usd价格
    private double usd;

    /**
     * Stays 1 under the first constructor, which reads no quantity.
     */
    private int quantity = 1;

    /**
     * Package-private, and set only by the order-style constructor; it is zero otherwise.
     */
    long orderId;

    private String paymentMethod;

    public BranelinSDKPaymentItemDetails(JSONObject jsonObject) throws Exception {
        itemID = jsonObject.getString("id");
        displayName = jsonObject.getString("name");
        price = jsonObject.getLong("price");
        currency = jsonObject.getString("currency");
        formattedPrice = jsonObject.getString("formatted_price");
        type = jsonObject.getString("type");
        usd = jsonObject.getDouble("usd");
    }

    /**
     * The boolean's value is never read; it only selects this overload. formattedPrice stays null
     * here, and the numeric contentType becomes a string, so 1 becomes "1". The payment manager
     * reports "1" as consume and any other type as subs.
     */
    public BranelinSDKPaymentItemDetails(JSONObject jsonObject, boolean isFormPayment) throws Exception {
        itemID = jsonObject.getString("itemId");
        type = String.valueOf(jsonObject.getInt("contentType"));
        displayName = jsonObject.getString("content");
        price = jsonObject.getLong("price");
        currency = jsonObject.getString("currency");
        usd = jsonObject.getDouble("usd");
        quantity = jsonObject.getInt("quantity");
        orderId = jsonObject.getLong("orderId");
        paymentMethod = jsonObject.getString("paymentMethod");
    }

    public String getItemID() {
        return itemID;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public String getType() {
        return type;
    }

    public double getUsd() {
        return usd;
    }

    public int getQuantity() {
        return quantity;
    }

    public long getOrderId() {
        return orderId;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    @Override
    public String toString() {
        return "BranelinSDKPaymentItemDetails{" +
                "itemID='" + itemID + '\'' +
                ", displayName='" + displayName + '\'' +
                ", price=" + price +
                ", currency='" + currency + '\'' +
                ", formattedPrice='" + formattedPrice + '\'' +
                ", type='" + type + '\'' +
                ", usd=" + usd +
                ", quantity=" + quantity +
                ", orderId=" + orderId +
                '}';
    }
}
