/*
 * Event payload for the WeChat barcode payment UI. It gathers the activity, product name, barcode
 * URL, formatted price, payment id, item id, expire time, payment method and dismiss listener.
 * Values are set once by the constructor and only read back through getters.
 */
package com.branelin.sdk.event_bus;

import android.app.Activity;

import com.IPublic;
import com.valderia.core.listener.SDKUIDismissListener;

public class WechatBarCodePayInfo implements IPublic {
    private Activity activity;
    private String productName;
    /**
     * This listener is held here directly, because this class implements IPublic instead of
     * extending SDKEventBusActivity like the other UI payloads.
     */
    private SDKUIDismissListener listener;
    private String barCodeUrl;
    private String formattedPrice;
    private String paymentId;
    private String itemId;
    private long expireTime;
    private String paymentMethod;
    /**
     * The listener is the last argument, while the field assignments below follow a different
     * order. Callers must pass values positionally in this parameter order, not the field order.
     */
    public WechatBarCodePayInfo(Activity activity, String productName, String barCodeUrl, String formattedPrice,
        String paymentId, String itemId, long expireTime, String paymentMethod, SDKUIDismissListener listener) {
        this.activity = activity;
        this.productName = productName;
        this.listener = listener;
        this.barCodeUrl = barCodeUrl;
        this.formattedPrice = formattedPrice;
        this.paymentId = paymentId;
        this.itemId = itemId;
        this.expireTime = expireTime;
        this.paymentMethod = paymentMethod;
    }

    public SDKUIDismissListener getListener() {
        return listener;
    }

    public String getProductName() {
        return productName;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getBarCodeUrl() {
        return barCodeUrl;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getItemId() {
        return itemId;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }
}
