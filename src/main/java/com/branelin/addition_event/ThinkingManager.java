package com.branelin.addition_event;

import com.valderia.core.ModuleAnalysis;
import com.valderia.core.func.analysis.JMData;

import java.util.Map;

/**
 * The game's own analytics calls (events, global and user properties), kept in the SDK's
 * analytics: properties become global params, user properties are sent as user_set events.
 */
public class ThinkingManager {

    private static final String KEY_ACCOUNT_ID = "account_id";

    private ThinkingManager() {
    }

    /**
     * Properties fixed for the whole run, such as the game id.
     */
    public static void setStaticGlobalProperties(Map<String, Object> properties) {
        JMData.setGlobalParams(properties);
    }

    /**
     * Properties the game updates as it goes; a later value replaces the earlier one.
     */
    public static void setDynamicGlobalProperties(Map<String, Object> properties) {
        JMData.setGlobalParams(properties);
    }

    public static void setLoginAccountId(String accountId) {
        JMData.setGlobalParam(KEY_ACCOUNT_ID, accountId);
    }

    public static void logout() {
        JMData.removeGlobalParam(KEY_ACCOUNT_ID);
    }

    public static void sendNormalCustomEvent(String eventName, Map<String, Object> properties) {
        ModuleAnalysis.logCustomEvent(eventName, properties);
    }

    public static void userSet(Map<String, Object> properties) {
        ModuleAnalysis.logCustomEvent("user_set", properties);
    }

    /**
     * Like userSet, but the receiver keeps the first value of each property.
     */
    public static void userSetOnce(Map<String, Object> properties) {
        ModuleAnalysis.logCustomEvent("user_set_once", properties);
    }
}
