package com.valderia.ads.common;

import android.content.Context;

import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.func.attribute.SEAttributeSDK;
import com.valderia.core.utils.device.Puid;
import com.valderia.core.utils.text.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's values that ad mediation segments traffic by: the device id, the distributor, and
 * the channel, sub channel, user group, bid (dbt) and key action (gjxw) of the stored install
 * attribution. Values the attribution lacks are "".
 */
public class UserInfoForSegment {

    /**
     * Told once the values have been read.
     */
    public interface OnReadyListener {
        void onReady();
    }

    private static String puid = "";
    private static String distributor = "";
    private static String channel = "";
    private static String subChannel = "";
    private static String user_group = "";
    private static String dbt = "";
    private static String gjxw = "";

    /**
     * Reads the values again, then tells the listener.
     */
    public static void init(Context context, OnReadyListener listener) {
        puid = Puid.getPuid(context);
        distributor = SDKConfigManager.getInstance().getFinalDistributor(context);
        JSONObject attribution = new JSONObject();
        String response = SEAttributeSDK.getInstance().getResponseStr(context);
        if (!StringUtil.isBlank(response)) {
            try {
                attribution = new JSONObject(response);
            } catch (JSONException e) {
                LManager.elog("UserInfoForSegment attribution error:" + e);
            }
        }
        channel = attribution.optString("channel");
        subChannel = attribution.optString("sub_channel");
        user_group = attribution.optString("user_group");
        dbt = attribution.optString("dbt");
        gjxw = attribution.optString("gjxw");
        listener.onReady();
    }

    public static String getPuid() {
        return puid;
    }

    public static String getDistributor() {
        return distributor;
    }

    public static String getChannel() {
        return channel;
    }

    public static String getSubChannel() {
        return subChannel;
    }

    public static String getUser_group() {
        return user_group;
    }

    public static String getDbt() {
        return dbt;
    }

    public static String getGjxw() {
        return gjxw;
    }
}
