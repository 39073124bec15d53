package com.bytedance.applog.game;

import com.bytedance.applog.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for ByteDance AppLog's WhalerGameHelper: ad-show events, sent through AppLog.onEventV3. */
public class WhalerGameHelper {

    public static void adShow(String adType, String adNetwork, String slotId, HashMap<String, Object> extra) {
        AppLog.onEventV3("gt_ad_show", params(adType, adNetwork, slotId, null, extra));
    }

    public static void adShowEnd(String adType, String adNetwork, String slotId, String result,
            HashMap<String, Object> extra) {
        AppLog.onEventV3("gt_ad_show_end", params(adType, adNetwork, slotId, result, extra));
    }

    private static JSONObject params(String adType, String adNetwork, String slotId, String result,
            Map<String, Object> extra) {
        try {
            JSONObject json = new JSONObject();
            if (extra != null) {
                for (Map.Entry<String, Object> e : extra.entrySet()) {
                    json.put(e.getKey(), e.getValue());
                }
            }
            json.put("ad_type", adType).put("ad_position_type", adNetwork).put("ad_position", slotId);
            if (result != null) {
                json.put("result", result);
            }
            return json;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
