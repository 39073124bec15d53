/*
 * Subclass of the core config manager that builds request payload pieces from inherited lookups.
 * It produces a one-element array naming the SDK and its version, and the publisher with the final
 * distributor. It also produces the game id together with those two, and the raw config as a
 * string. It is a lazily created singleton and reuses the ConfigName keys of the deprecated static
 * manager in this package.
 */
package com.branelin.sdk.config;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubSDKConfigManager extends com.valderia.core.config.SDKConfigManager {



    private static class Instance {

        static SubSDKConfigManager instance = new SubSDKConfigManager();
    }

    public static SubSDKConfigManager getInstance() {
        return Instance.instance;
    }

    private SubSDKConfigManager() {
        super();

    }

    public JSONArray getSdkInfoParamJson() {
        JSONArray info = new JSONArray();
        Map<String, Object> map = new HashMap<>();
        map.put("name", "BRANELIN_SDK");
        map.put("version", "3.11.4");
        info.put(new JSONObject(map));
        return info;
    }

    public JSONObject getPublishInfoJson(Context context) {
        Map<String, Object> info = new HashMap<>();
        info.put("publisher", getStringConfig(SDKConfigManager.ConfigName.KEY_PUBLISHER, context));
        info.put("distributor", getFinalDistributor(context));
        return new JSONObject(info);
    }

    @NonNull
    public JSONObject getSDKInfoJson(Context context) {
        // A JSONException from put is logged, and the partly filled object is still returned, so
        // the result is never null.
        JSONObject result = new JSONObject();
        try {
            result.put("game_id", getStringConfig(SDKConfigManager.ConfigName.KEY_GAMEID, context));
            result.put("publisher", getStringConfig(SDKConfigManager.ConfigName.KEY_PUBLISHER, context));
            result.put("distributor", getFinalDistributor(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getOriginSDKInfoByJson(Context context) {
        // Uses the inherited getPropertyContent and returns its content as a JSON string.
        JSONObject json = getPropertyContent(context);
        return json.toString();
    }
}
