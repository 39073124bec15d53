/*
 * Holds one payment option as the server describes it, and carries it between Android components
 * as a Parcelable. The JSON constructor fills the fields once. Required keys are read with get*
 * calls and optional ones with opt* calls; only rebate_explanation is left for a setter. The
 * Parcel constructor reads the fields back in exactly the order writeToParcel writes them, so the
 * two methods must be changed together. After construction, callers read the values through the
 * getters and may override some of them through the setters.
 */
package com.branelin.sdk.purchase;

import android.os.Parcel;
import android.os.Parcelable;

import com.IPublic;

import org.json.JSONObject;

public class BranelinSDKPaymentMethods implements Parcelable, IPublic {
    private String displayName;
    private String currency;
    /**
     * Raw integer price as sent by the server; formattedPrice is a separate display string and is
     * never derived from this value here.
     */
    private int price;
    private String formattedPrice;
    private int sn;
    /**
     * Both come from opt calls, so an absent "icon" or "description" key gives "" rather than
     * null.
     */
    private String icon, description;
    private String type;
    private String url;
    private String epointRechargeLink;
    private String webViewMode;
    private String payload;
    private String storeItemId;
    private String payAppPackageName;
    private String rebate_percent;
    private String rebate_details;
    private String rebate_explanation;// 不会直接从服务器返回, 通过 setter 设置
    /**
     * Stays 0 when extValues or its epoint keys are absent, because optInt defaults to 0; the same
     * holds for epointBalance.
     */
    private int epointPrice;
    private int epointBalance;

    /**
     * Any missing required key makes the whole object fail with a JSONException. These keys are
     * display_name, currency, price, formatted_price, sn, action, action.type, action.params and
     * params.payload. The optional params keys (url, webViewMode, store_item_id,
     * pay_app_package_name) become "" when absent.
     */
    public BranelinSDKPaymentMethods(JSONObject obj) throws Exception {
        displayName = obj.getString("display_name");
        currency = obj.getString("currency");
        price = obj.getInt("price");
        formattedPrice = obj.getString("formatted_price");
        sn = obj.getInt("sn");
        icon = obj.optString("icon");
        description = obj.optString("description", "");
        // The payment type and its parameters sit one and two levels down, under action and then
        // action.params, not at the top level of obj.
        JSONObject action = obj.getJSONObject("action");
        type = action.getString("type");
        JSONObject params = action.getJSONObject("params");
        payload = params.getString("payload");
        url = params.optString("url");
        webViewMode = params.optString("webViewMode");
        storeItemId = params.optString("store_item_id");
        payAppPackageName = params.optString("pay_app_package_name");
        //rebate_percent/rebate_details
        JSONObject extValues = obj.optJSONObject("extValues");
        // Without extValues, the rebate and epoint string fields stay null rather than "". Callers
        // must treat null and "" alike for these fields.
        if (extValues != null) {
            rebate_percent = extValues.optString("rebate_percent");
            rebate_details = extValues.optString("rebate_details");
            //epoint epointRechargeLink
            epointRechargeLink = extValues.optString("epointRechargeLink");
            epointPrice = extValues.optInt("epointPrice");
            epointBalance = extValues.optInt("epointBalance");
        }
    }


    /**
     * Must read in the same order writeToParcel writes. icon and description come after
     * payAppPackageName here, not in their declaration order. Any mismatch would shift values into
     * the wrong fields with no error.
     */
    protected BranelinSDKPaymentMethods(Parcel in) {
        displayName = in.readString();
        currency = in.readString();
        price = in.readInt();
        formattedPrice = in.readString();
        sn = in.readInt();
        type = in.readString();
        url = in.readString();
        epointRechargeLink = in.readString();
        webViewMode = in.readString();
        payload = in.readString();
        storeItemId = in.readString();
        payAppPackageName = in.readString();
        icon = in.readString();
        description = in.readString();
        rebate_percent = in.readString();
        rebate_details = in.readString();
        rebate_explanation = in.readString();
        epointPrice = in.readInt();
        epointBalance = in.readInt();
    }

    /**
     * Parcelable requires this static field to rebuild instances, one at a time or as arrays, on
     * the receiving side.
     */
    public static final Creator<BranelinSDKPaymentMethods> CREATOR = new Creator<BranelinSDKPaymentMethods>() {
        @Override
        public BranelinSDKPaymentMethods createFromParcel(Parcel in) {
            return new BranelinSDKPaymentMethods(in);
        }

        @Override
        public BranelinSDKPaymentMethods[] newArray(int size) {
            return new BranelinSDKPaymentMethods[size];
        }
    };

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public void setFormattedPrice(String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }

    public int getSn() {
        return sn;
    }

    public void setSn(int sn) {
        this.sn = sn;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public String getEpointRechargeLink() {
        return epointRechargeLink;
    }

    public String getWebViewMode() {
        return webViewMode;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getStoreItemId() {
        return storeItemId;
    }

    public void setStoreItemId(String storeItemId) {
        this.storeItemId = storeItemId;
    }

    public String getPayAppPackageName() {
        return payAppPackageName;
    }

    public void setPayAppPackageName(String payAppPackageName) {
        this.payAppPackageName = payAppPackageName;
    }

    public String getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Always appends a trailing space. A null rebate_details therefore comes back as "null "
     * rather than null.
     */
    public String getRebate_details() {
        return rebate_details + " ";
    }

    public String getRebate_percent() {
        return rebate_percent;
    }

    public String getRebate_explanation() {
        return rebate_explanation;
    }

    public int getEpointPrice() {
        return epointPrice;
    }

    public int getEpointBalance() {
        return epointBalance;
    }

    public void setRebate_explanation(String rebate_explanation) {
        this.rebate_explanation = rebate_explanation;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes all nineteen fields, including rebate_explanation, which only a setter sets. A
        // value set before parcelling survives the round trip.
        dest.writeString(displayName);
        dest.writeString(currency);
        dest.writeInt(price);
        dest.writeString(formattedPrice);
        dest.writeInt(sn);
        dest.writeString(type);
        dest.writeString(url);
        dest.writeString(epointRechargeLink);
        dest.writeString(webViewMode);
        dest.writeString(payload);
        dest.writeString(storeItemId);
        dest.writeString(payAppPackageName);
        dest.writeString(icon);
        dest.writeString(description);
        dest.writeString(rebate_percent);
        dest.writeString(rebate_details);
        dest.writeString(rebate_explanation);
        dest.writeInt(epointPrice);
        dest.writeInt(epointBalance);
    }

    @Override
    public String toString() {
        // Null fields print as the text null. The rebate and epoint entries print that way when
        // extValues was missing.
        return "BranelinSDKPaymentMethods{" +
                "displayName='" + displayName + '\'' +
                ", currency='" + currency + '\'' +
                ", price=" + price +
                ", formattedPrice='" + formattedPrice + '\'' +
                ", sn=" + sn +
                ", icon='" + icon + '\'' +
                ", description='" + description + '\'' +
                ", type='" + type + '\'' +
                ", url='" + url + '\'' +
                ", epointRechargeLink='" + epointRechargeLink + '\'' +
                ", webViewMode='" + webViewMode + '\'' +
                ", payload='" + payload + '\'' +
                ", storeItemId='" + storeItemId + '\'' +
                ", payAppPackageName='" + payAppPackageName + '\'' +
                ", rebate_percent='" + rebate_percent + '\'' +
                ", rebate_details='" + rebate_details + '\'' +
                ", rebate_explanation='" + rebate_explanation + '\'' +
                ", epointPrice=" + epointPrice +
                ", epointBalance =" + epointBalance +
                '}';
    }
}
