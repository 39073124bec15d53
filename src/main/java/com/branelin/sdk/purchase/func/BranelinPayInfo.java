/*
 * Carries the details of one purchase (item, order ids, payload, price, currency, region, web view
 * mode and pay type) as eight strings and lets Android pass it between components as a Parcelable.
 * The parcel constructor must read the fields in exactly the order writeToParcel writes them. A
 * field added to one of the two methods but not the other shifts every later value into the wrong
 * field. toString leaves out webViewMode and payType.
 */
package com.branelin.sdk.purchase.func;

import android.os.Parcel;
import android.os.Parcelable;

public class BranelinPayInfo implements Parcelable {
    public static final String PAY_INFO_KEY = "payInfo";

    private String itemId;

    private String sdkOrderId;
    private String payLoad;
    private String price;
    private String currency;
    private String region;
    private String webViewMode;
    private String payType;

    /**
     * The argument order here is also the field order used when writing to and reading from a
     * Parcel, which makes the three easy to check against each other.
     */
    public BranelinPayInfo(String itemId, String sdkOrderId, String payLoad, String price, String currency, String region, String webViewMode, String payType) {
        this.itemId = itemId;
        this.sdkOrderId = sdkOrderId;
        this.payLoad = payLoad;
        this.price = price;
        this.currency = currency;
        this.region = region;
        this.webViewMode = webViewMode;
        this.payType = payType;
    }

    public String getSdkOrderId() {
        return sdkOrderId;
    }

    public void setSdkOrderId(String sdkOrderId) {
        this.sdkOrderId = sdkOrderId;
    }

    public String getPayLoad() {
        return payLoad;
    }

    public void setPayLoad(String payLoad) {
        this.payLoad = payLoad;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setWebViewMode(String webViewMode) {
        this.webViewMode = webViewMode;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPayType() {
        return payType;
    }

    public String getWebViewMode() {
        return webViewMode;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    @Override
    public String toString() {
        // Only six of the eight fields appear here, so log lines built from this string do not
        // show webViewMode or payType.
        return "BranelinPayInfo{" +
                "itemId='" + itemId + '\'' +
                ", sdkOrderId='" + sdkOrderId + '\'' +
                ", payLoad='" + payLoad + '\'' +
                ", price='" + price + '\'' +
                ", currency='" + currency + '\'' +
                ", region='" + region + '\'' +
                '}';
    }

    /**
     * Reads the values back in the same sequence writeToParcel wrote them. A Parcel has no field
     * names, so position is the only thing that pairs each value with its field.
     */
    protected BranelinPayInfo(Parcel in) {
        itemId = in.readString();
        sdkOrderId = in.readString();
        payLoad = in.readString();
        price = in.readString();
        currency = in.readString();
        region = in.readString();
        webViewMode = in.readString();
        payType = in.readString();
    }

    /**
     * Android needs a public static field named CREATOR to rebuild Parcelable objects, and it uses
     * this field both for single objects and for typed arrays.
     */
    public static final Creator<BranelinPayInfo> CREATOR = new Creator<BranelinPayInfo>() {
        @Override
        public BranelinPayInfo createFromParcel(Parcel in) {
            return new BranelinPayInfo(in);
        }

        @Override
        public BranelinPayInfo[] newArray(int size) {
            return new BranelinPayInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the object holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must stay in step with the Parcel constructor above.
        dest.writeString(itemId);
        dest.writeString(sdkOrderId);
        dest.writeString(payLoad);
        dest.writeString(price);
        dest.writeString(currency);
        dest.writeString(region);
        dest.writeString(webViewMode);
        dest.writeString(payType);
    }
}
