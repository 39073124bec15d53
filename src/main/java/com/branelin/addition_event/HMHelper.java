package com.branelin.addition_event;

import android.content.Context;

import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.func.attribute.SEAttributeSDK;
import com.valderia.core.utils.text.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Conversion events for ad matching ("hm_" events: the player's matching info and purchases),
 * with the ad data of a player who arrived through a web page (the attribution answer).
 */
public class HMHelper {

    private HMHelper() {
    }

    private static class Instance {
        static HMHelper instance = new HMHelper();
    }

    public static HMHelper getInstance() {
        return Instance.instance;
    }

    public interface OnUploadListener {
        void onComplete();
    }

    /**
     * The saved attribution answer, null before attribution has answered.
     */
    public String hmAdvDataRead() {
        return SEAttributeSDK.getInstance().getResponseStr(ApplicationContextHolder.get());
    }

    /**
     * Non-blank for a player who arrived through a web page.
     */
    public String getW2AData() {
        return hmAdvDataRead();
    }

    /**
     * @return the data as JSON, empty when it is blank or not JSON
     */
    public JSONObject getAdvDataJson(String advData) {
        if (!StringUtil.isBlank(advData)) {
            try {
                return new JSONObject(advData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }

    public void logHm(Context context, String eventName, Map params) {
        logHm(context, eventName, params, null);
    }

    /**
     * Sends the event at once; the listener is told once it is handed over.
     */
    public void logHm(Context context, String eventName, Map params, OnUploadListener listener) {
        Map<String, Object> event = new HashMap<>();
        if (params != null) {
            event.putAll(params);
        }
        JSONObject advData = getAdvDataJson(hmAdvDataRead());
        if (!event.containsKey("advData") && advData.length() > 0) {
            event.put("advData", advData.toString());
        }
        JMData.onEventInstantly("hm_" + eventName, event);
        if (listener != null) {
            listener.onComplete();
        }
    }
}
