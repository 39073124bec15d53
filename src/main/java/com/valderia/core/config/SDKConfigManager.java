/*
 * Reads SDK settings from the sdkinfo.res config file through BaseConfigManager and derives the
 * distribution channel from them. A lazily created shared instance serves all callers. Static
 * setters let the host override the extra JSON settings and the channel, and these overrides win
 * over the file. getFinalDistributor refines the raw channel through a reader chosen by the
 * channel's name and caches the result. isSDKConfigFileValidate checks the required keys.
 */
package com.valderia.core.config;

import android.content.Context;
import android.text.TextUtils;

import com.kwai.monitor.payload.TurboHelper;
import com.valderia.core.config.base.BaseConfigManager;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.text.StringUtil;
import com.tencent.vasdolly.helper.ChannelReaderUtil;

import org.json.JSONObject;

import java.lang.reflect.Method;

public class SDKConfigManager extends BaseConfigManager {

    private static SDKConfigManager instance;
    /**
     * When set, this is returned in place of parsing extern_info.
     */
    private static JSONObject externalObject;
    private static String jodoChannel;
    /**
     * Stays cached once non-null, even as an empty string, so a channel set later through
     * setJodoChannel is not picked up.
     */
    private String finalDistributor;

    public static void setExternalObject(JSONObject externalObject) {
        SDKConfigManager.externalObject = externalObject;
    }

    public static void setJodoChannel(String channel) {
        SDKConfigManager.jodoChannel = channel;
    }

    public static SDKConfigManager getInstance() {
        if (instance == null) {
            instance = new SDKConfigManager();
        }
        return instance;
    }

    public boolean getExternBooleanConfig(String key, Context context, boolean defaultValue) {
        JSONObject jsonObject = getExternPropertyContent(context);
        if (jsonObject == null) {
            return defaultValue;
        }
        try {
            // optBoolean falls back to defaultValue when the key is missing or not convertible to
            // a boolean.
            return jsonObject.optBoolean(key, defaultValue);
        } catch (Exception e) {

        }
        return defaultValue;
    }

    public String getExternStringConfig(String key, Context context) {
        JSONObject jsonObject = getExternPropertyContent(context);
        if (jsonObject == null) {
            return "";
        }
        try {
            // optString yields an empty string for a missing key; a null key throws inside the try
            // and also ends in an empty string.
            return jsonObject.optString(key.toString());
        } catch (Exception e) {

        }
        return "";
    }

    private JSONObject getExternPropertyContent(Context context) {
        if (externalObject != null) {
            return externalObject;
        }
        // Without an override, extern_info is parsed again on every call; a blank or malformed
        // value gives null, which callers turn into their defaults.
        String externalInfo = this.getStringConfig("extern_info", context);
        if (StringUtil.isBlank(externalInfo)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(externalInfo);
            return jsonObject;
        } catch (Exception e) {

        }
        return null;
    }

    public String getFinalDistributor(Context context) {
        if (finalDistributor != null) {
            return finalDistributor;
        }
        String originChannel = getOriginChannel(context);
        if (originChannel != null) {
            // Names are matched case-insensitively and in this order, so a channel containing both
            // "toutiao" and "gdt" uses the first reader.
            if (originChannel.toLowerCase().contains("toutiao")) {
                try {
                    // HumeSDK is reached by reflection; if it is absent or the call fails, the
                    // error is logged and the blank check below falls back to the origin channel.
                    String channelName = "com.bytedance.hume.readapk.HumeSDK";
                    Class<?> actionEvents = Class.forName(channelName);
                    Method methodOpenActivity = actionEvents.getMethod("getChannel", Context.class);
                    finalDistributor = (String) methodOpenActivity.invoke(null, context);
                    LogUtil.e("HumeSDK return channelName:" + finalDistributor);
                } catch (Exception exception) {
                    LogUtil.e("No integrated BranelinMarketSDK:" + exception);
                }
            } else if (originChannel.toLowerCase().contains("gdt")) {
                finalDistributor = ChannelReaderUtil.getChannel(context.getApplicationContext());
            } else if (originChannel.toLowerCase().contains("kuaishou")) {
                finalDistributor = TurboHelper.getChannel(context);
            }
        }
        // A blank reader result, or no matching name at all, keeps the raw channel; for example,
        // origin "gdt_01" with an empty reader result yields "gdt_01".
        if (StringUtil.isBlank(finalDistributor)) {
            finalDistributor = originChannel;
        }
        LogUtil.i("final distributor:" + finalDistributor);
        return finalDistributor;
    }

    public String getOriginChannel(Context context) {
        String channel = "";
        // A non-empty setJodoChannel value wins over the distributor key in the config file.
        if (!TextUtils.isEmpty(jodoChannel)) {
            channel = jodoChannel;
        } else {
            channel = this.getStringConfig("distributor", context);
        }
        return channel;
    }

    @Override
    public String getConfigFileName() {
        return "sdkinfo.res";
    }

    /**
     * A null context skips every check and reports valid. Otherwise game_id, publisher and the
     * resolved distributor must all be non-blank, and the distributor check also fills the cache.
     */
    public boolean isSDKConfigFileValidate(Context context) {
        if (context == null) {
            return true;
        }
        String gameId = getStringConfig("game_id", context);
        if (StringUtil.isBlank(gameId)) {
            return false;
        }
        String publisher = getStringConfig("publisher", context);
        if (StringUtil.isBlank(publisher)) {
            return false;
        }
        String distributor = getFinalDistributor(context);
        if (StringUtil.isBlank(distributor)) {
            return false;
        }
        return true;
    }
}
