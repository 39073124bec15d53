/*
 * Holds the settings a marketing channel starts with: the context, channel name, whether MAC and
 * IMEI may be used, a user id and an app id. Each setter returns this, so calls chain, as in new
 * AddLogConfig(context).setChannel(name).setAppId(id). Nothing here checks or uses the values.
 */
package com.branelin.addition_event;

import android.content.Context;

/**
 * Settings a marketing channel starts with; the setters chain.
 */
public class AddLogConfig {

    /**
     * Fixed at construction and the only field without a setter, so a config always belongs to one
     * context.
     */
    private final Context context;
    private String channel;
    private boolean enableMac;
    private boolean enableImei;
    private String userId;
    private String appId;

    public AddLogConfig(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public String getChannel() {
        return channel;
    }

    public AddLogConfig setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public boolean isEnableMac() {
        return enableMac;
    }

    public AddLogConfig setEnableMac(boolean enableMac) {
        this.enableMac = enableMac;
        return this;
    }

    public boolean isEnableImei() {
        return enableImei;
    }

    public AddLogConfig setEnableImei(boolean enableImei) {
        this.enableImei = enableImei;
        return this;
    }

    public AddLogConfig setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public AddLogConfig setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    @Override
    public String toString() {
        // Lists every field but the context.
        return "AddLogConfig{channel='" + channel + "', enableMac=" + enableMac + ", enableImei=" + enableImei
                + ", userId='" + userId + "', appId='" + appId + "'}";
    }
}
