/*
 * Mutable holder of three store-side strings, set in the constructor and replaceable through
 * setters, with no format or null checks.
 */
package com.branelin.sdk.purchase;

/**
 * Store side of an order: price as a decimal string, currency code and store region.
 */
public class BranelinSDKSotreInfo {

    /**
     * Kept as text, so this class never parses or rounds it.
     */
    protected String price;

    protected String currency;

    protected String region;

    /**
     * Stores each argument as given, nulls included.
     */
    public BranelinSDKSotreInfo(String price, String currency, String region) {
        this.price = price;
        this.currency = currency;
        this.region = region;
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
}
