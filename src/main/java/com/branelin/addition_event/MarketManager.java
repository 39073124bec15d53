/*
 * Routes sign-up, purchase, ad-show and custom events to one marketing channel, and keeps the
 * account tags in the analytics global params. The channel class is found by name through
 * reflection and cached in a static field by the synchronized channel(), which each report calls
 * first. Until an ocean app id is configured and LifeCycleBridge has an activity, channel()
 * returns null and reports are dropped, not queued. Once a channel is cached, later calls reuse
 * it.
 */
package com.branelin.addition_event;

import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.plugin.LifeCycleBridge;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.sdk.config.SDKConfigManager;
import com.branelin.sdk.config.SubSDKConfigManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports sign-ups, purchases and ad shows to the marketing channel. The channel (the ocean
 * module) is used when the config names an ocean_app_id; it is started on first use with the
 * game's activity.
 */
public class MarketManager {

    private static final String TAG = "addition_event";
    /**
     * Loaded by name, so the class only has to be present at run time. It must have a public
     * static no-argument getInstance that returns an IPredefinedEvent.
     */
    private static final String OCEAN_CHANNEL = "com.branelin.addition_event.ocean.OceanLog";

    private static IPredefinedEvent channel;

    private MarketManager() {
    }

    public static String getOceanAppId() {
        return SubSDKConfigManager.getInstance().getStringConfig(SDKConfigManager.ConfigName.KEY_OCEAN_APP_ID, ApplicationContextHolder.get());
    }

    /**
     * Null while no channel is configured or the game's activity is not up yet.
     */
    private static synchronized IPredefinedEvent channel() {
        // Each call retries the lookup while any condition fails, so a channel can appear once the
        // activity is up and the id is configured.
        if (channel == null && !StringUtil.isBlank(getOceanAppId()) && LifeCycleBridge.mActivity != null) {
            try {
                IPredefinedEvent event = (IPredefinedEvent) Class.forName(OCEAN_CHANNEL).getMethod("getInstance").invoke(null);
                // init runs before the field is set. If init throws, channel stays null and the
                // next report tries again.
                event.init(LifeCycleBridge.mActivity);
                channel = event;
            } catch (Exception e) {
                // Any reflection or init failure is logged, and the report that asked is dropped.
                LogUtil.e(TAG, "market channel unavailable:" + e);
            }
        }
        return channel;
    }

    /**
     * Tags the analytics with the account; a null id (logout) removes the tags.
     */
    public static void setUserUniqueID(String userUniqueID, long registerTime) {
        // Both tags change together: a logout removes both, and a login sets both.
        if (userUniqueID == null) {
            JMData.removeGlobalParam("user_unique_id");
            JMData.removeGlobalParam("register_time");
        } else {
            JMData.setGlobalParam("user_unique_id", userUniqueID);
            JMData.setGlobalParam("register_time", registerTime);
        }
    }

    public static void reportRegister(String method, boolean isSuccess) {
        // Each report follows the same pattern: look up the channel, and call it only when one
        // exists.
        IPredefinedEvent event = channel();
        if (event != null) {
            event.onRegister(method, isSuccess);
        }
    }

    public static void reportPurchase(String contentType, String contentName, String contentID, int contentNum,
                                      String paymentChannel, String currencyType, boolean isSuccess, int currencyAmount) {
        IPredefinedEvent event = channel();
        if (event != null) {
            event.onPurchase(contentType, contentName, contentID, contentNum, paymentChannel, currencyType, isSuccess, currencyAmount);
        }
    }

    public static void reportAdShow(String adType, String adNetworkName, String adNetworkSlotId, HashMap map) {
        IPredefinedEvent event = channel();
        if (event != null) {
            event.onAdShow(adType, adNetworkName, adNetworkSlotId, map);
        }
    }

    public static void reportAdShowEnd(String adType, String adNetworkName, String adNetworkSlotId, String result, HashMap map) {
        IPredefinedEvent event = channel();
        if (event != null) {
            event.onAdShowEnd(adType, adNetworkName, adNetworkSlotId, result, map);
        }
    }

    /**
     * @param params may be null
     */
    static void logCustomEvent(String eventName, Map<String, Object> params) {
        IPredefinedEvent event = channel();
        if (event != null) {
            // A null params map becomes an empty one, so the channel is not handed null from here.
            event.logCustomEvent(eventName, params == null ? new HashMap<String, Object>() : params);
        }
    }
}
