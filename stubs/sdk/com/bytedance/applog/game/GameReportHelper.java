package com.bytedance.applog.game;

import com.bytedance.applog.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for ByteDance AppLog's GameReportHelper: the game's standard events, sent through AppLog.onEventV3. */
public class GameReportHelper {

    public static void onEventPurchase(String type, String name, String id, int num, String channel, String currency,
            boolean isSuccess, int amount) {
        try {
            AppLog.onEventV3("purchase", new JSONObject()
                    .put("content_type", type).put("content_name", name).put("content_id", id)
                    .put("content_num", num).put("payment_channel", channel).put("currency", currency)
                    .put("is_success", isSuccess ? "yes" : "no").put("currency_amount", amount));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void onEventRegister(String method, boolean isSuccess) {
        try {
            AppLog.onEventV3("register", new JSONObject()
                    .put("method", method).put("is_success", isSuccess ? "yes" : "no"));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
