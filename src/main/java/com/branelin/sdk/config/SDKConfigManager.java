/*
 * Reads the SDK's packaged configuration and caches it in a static field for all later lookups.
 * The source is a JSON asset named sdkinfo.res, or else the first asset whose name starts with
 * that. Typed getters read the keys named in ConfigName from that object. A second "extern" object
 * is either set from outside or parsed from the extern_info string inside the main config. The
 * remaining helpers assemble payload pieces: the fixed SDK name and version, the publisher and
 * distributor pair, and the game id. The distributor comes from the core config manager.
 */
package com.branelin.sdk.config;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.text.StringUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class SDKConfigManager {

    @StringDef({
            ConfigName.KEY_PUBLISHER,
            ConfigName.KEY_REPACKAGE_TASK_ID,
            ConfigName.KEY_AD_TAG,
            ConfigName.KEY_AF_COLLECT_ANDROID_ID,
            ConfigName.KEY_AF_OUT_OF_STORE,
            ConfigName.KEY_SDK_HOST,
            ConfigName.KEY_CUSTOMER_HOST,
            ConfigName.KEY_ANALYZE_HOST,
            ConfigName.KEY_ENABLE_FIREBASE,
            ConfigName.KEY_GAMEID,
            ConfigName.KEY_ENABLE_ATTRIBUTE,
            ConfigName.KEY_APPSFLYER_KEY,
            ConfigName.KEY_ADS_HOST,
            ConfigName.KEY_ENABLE_CUSTOM_ACTIVITY,
            ConfigName.KEY_DISABLE_PURCHASE,
            ConfigName.KEY_DISABLE_LOGIN,
            ConfigName.KEY_SHOW_AGREE_PAGE,
            ConfigName.KEY_APP_SHARE_CONFIG_ERROR_TITLE,
            ConfigName.KEY_SERVE_STATE,
            ConfigName.KEY_BUGLY_APPID,
            ConfigName.KEY_FACEBOOK_APPID,
            ConfigName.KEY_QQ_APPID,
            ConfigName.KEY_WECHAT_APPID,
            ConfigName.KEY_ENABLE_HMS,
            ConfigName.KEY_EXTERN_INFO,
            ConfigName.KEY_MEIZU_APPID,
            ConfigName.KEY_MEIZU_APPKEY,
            ConfigName.KEY_OPPO_APPKEY,
            ConfigName.KEY_OPPO_APPSECRET,
            ConfigName.KEY_VIVO_APPID,
            ConfigName.KEY_MI_APPID,
            ConfigName.KEY_MI_APPKEY,
            ConfigName.KEY_TOUTIAO_APPNAME,
            ConfigName.KEY_TOUTIAO_CHANNEL,
            ConfigName.KEY_TOUTIAO_MOBILE_APPID,
            ConfigName.KEY_OCEAN_APP_ID,
            ConfigName.KEY_ENABLE_HUAWEI_CHANNEL,
            ConfigName.KEY_ANALYZE_FLOW,
            ConfigName.KEY_MARKET_SDK,
            ConfigName.KEY_GOOGLE_PLAY_GAMES_CLIENT_ID,
            ConfigName.KEY_GOOGLE_PLAY_PUBLIC_KEY,
            ConfigName.KEY_OPPO_APPAPPSECRET,
            ConfigName.KEY_FACEBOOK_APPLINK,
            ConfigName.KEY_LOG_SDK_EVENT,

    })
    @Deprecated
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConfigName {
        public static final String KEY_PUBLISHER = "publisher";
        public static final String KEY_AF_COLLECT_ANDROID_ID = "af_collect_android_id";
        public static final String KEY_AD_TAG = "ad_tag";
        public static final String KEY_REPACKAGE_TASK_ID = "repackage_task_id";
        public static final String KEY_AF_OUT_OF_STORE = "af_out_of_store";
        public static final String KEY_SDK_HOST = "sdk_host";
        public static final String KEY_CUSTOMER_HOST = "customer_host";
        public static final String KEY_ANALYZE_HOST = "analyze_host";
        public static final String KEY_ENABLE_FIREBASE = "enable_firebase";
        public static final String KEY_GAMEID = "game_id";
        // The JSON key differs from the constant name, so search the config file for
        // attribute_domestic.
        public static final String KEY_ENABLE_ATTRIBUTE = "attribute_domestic";
        public static final String KEY_APPSFLYER_KEY = "appsflyer_dev_key";
        public static final String KEY_ADS_HOST = "ads_host";
        // Key name and constant name differ here; the file holds none_custom_activity.
        public static final String KEY_ENABLE_CUSTOM_ACTIVITY = "none_custom_activity";
        public static final String KEY_DISABLE_PURCHASE = "disable_purchase";
        public static final String KEY_DISABLE_LOGIN = "disable_login";
        public static final String KEY_SHOW_AGREE_PAGE = "show_agree_page";
        public static final String KEY_APP_SHARE_CONFIG_ERROR_TITLE = "app_share_config_error_title";
        // Key name and constant name differ here; the file holds announcement_open.
        public static final String KEY_SERVE_STATE = "announcement_open";
        public static final String KEY_BUGLY_APPID = "bugly_app_id";
        public static final String KEY_FACEBOOK_APPID = "facebook_appid";
        public static final String KEY_QQ_APPID = "qq_appid";
        public static final String KEY_WECHAT_APPID = "wechat_appid";
        public static final String KEY_ENABLE_HMS = "enable_hms";
        // Its value is itself a JSON string, which getExternPropertyContent parses into the extern
        // object.
        public static final String KEY_EXTERN_INFO = "extern_info";
        public static final String KEY_MEIZU_APPID = "meizu_appid";
        public static final String KEY_MEIZU_APPKEY = "meizu_appkey";
        public static final String KEY_OPPO_APPKEY = "oppo_appkey";
        public static final String KEY_OPPO_APPSECRET = "oppo_appsecret";
        public static final String KEY_VIVO_APPID = "vivo_appid";
        public static final String KEY_MI_APPID = "xiaomi_appid";
        public static final String KEY_MI_APPKEY = "xiaomi_appkey";
        public static final String KEY_TOUTIAO_APPNAME = "toutiao_appname";
        public static final String KEY_TOUTIAO_CHANNEL = "toutiao_channel";
        public static final String KEY_TOUTIAO_MOBILE_APPID = "toutiao_mobile_appid";
        public static final String KEY_OCEAN_APP_ID = "ocean_app_id";
        public static final String KEY_ENABLE_HUAWEI_CHANNEL = "enable_huawei_channel";
        public static final String KEY_ANALYZE_FLOW = "analyze_flow";
        public static final String KEY_MARKET_SDK = "market_sdk";
        public static final String KEY_GOOGLE_PLAY_GAMES_CLIENT_ID = "google_play_games_client_id";
        public static final String KEY_GOOGLE_PLAY_PUBLIC_KEY = "google_play_public_key";
        public static final String KEY_OPPO_APPAPPSECRET = "oppo_app_secret";
        public static final String KEY_FACEBOOK_APPLINK = "enable_facebook_applink";
        public static final String KEY_LOG_SDK_EVENT = "log_sdk_event";
        public static final String KEY_MOBILE_ATAUTH = "mobile_atauth_key";
    }

    /**
     * Exact asset name tried first, then used as a prefix when no asset has that exact name.
     */
    final static String FILE_PRE_NAME_CONFIGRATION = "sdkinfo.res";
    /**
     * Filled lazily by getPropertyContent and never reset. Once set, even an empty object from a
     * failed load is returned for the rest of the process.
     */
    private static JSONObject jsonConfig;
    /**
     * When set, it replaces the extern_info parse entirely.
     */
    private static JSONObject externalObject;


    /**
     * Returns "" when there is no extern object; optString also yields "" for a missing key.
     */
    public static String getExternStringConfig(@ConfigName String configName, Context context) {
        JSONObject externObj = getExternPropertyContent(context);
        if (externObj == null) {
            return "";
        }
        try {
            return externObj.optString(configName);
        }catch (Exception ignore){

        }
        return "";
    }

    /**
     * Passing null goes back to parsing extern_info from the packaged config on each lookup.
     */
    public static void setExternalObject(JSONObject externalObject) {
        SDKConfigManager.externalObject = externalObject;
    }

    private static JSONObject getPropertyContent(Context context) {
        // Double-checked locking: the unlocked read skips the lock after the first load. The
        // second check inside the lock stops two threads that both passed the first check from
        // reading the asset twice.
        if(jsonConfig != null){
            return jsonConfig;
        }
        synchronized (SDKConfigManager.class){
            if(jsonConfig != null){
                return jsonConfig;
            }
            LogUtil.e("testLoggetPropertyContent");
            StringBuilder buffer = new StringBuilder();
            try {
                InputStream inputStream = null;
                try {
                    // An open failure is swallowed so that the prefix search below can run
                    // instead.
                    inputStream = context.getAssets().open(FILE_PRE_NAME_CONFIGRATION);
                } catch (Throwable ignored) {

                }
                if (inputStream == null) {
                    // Scans the asset root for a name starting with sdkinfo.res; the first match
                    // in listing order wins.
                    String[] files = context.getAssets().list("");
                    files = context.getAssets().list("");
                    String fileName = null;
                    for(String file : files){
                        if(file.startsWith(FILE_PRE_NAME_CONFIGRATION)){
                            fileName = file;
                            break;
                        }
                    }
                    if(fileName == null){
                        LogUtil.e("djtest not found configFile");
                        // The exception lands in the catch below, which caches an empty object.
                        throw new Exception("not found configFile");
                    }
                    inputStream = context.getAssets().open(fileName);
                }

                // Lines are joined without newline characters, which JSON parsing does not need.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line);
                    }
                }
                String str = buffer.toString();
                jsonConfig = new JSONObject(str);
                LogUtil.e("testLoggetPropertyContent finish:" + str);
            } catch (Exception e) {
                LogUtil.e("testLoggetPropertyContent error");
                e.printStackTrace();
                // Any failure here caches an empty object: a missing file, a read error, a null
                // context or malformed JSON. Every lookup then returns "" or its default, and
                // isSDKConfigFileValidate reports false.
                jsonConfig = new JSONObject();
            }
        }
        return jsonConfig;
    }

    /**
     * Valid means the game id, the publisher and the final distributor are all non-blank; the
     * checks stop at the first blank value.
     */
    public static boolean isSDKConfigFileValidate(Context context) {
        if (context == null) {
            // without a context the config cannot be checked, treat it as valid
            return true;
        }

        if (StringUtil.isBlank(getStringConfig(ConfigName.KEY_GAMEID, context))) {
            return false;
        }

        if (StringUtil.isBlank(getStringConfig(ConfigName.KEY_PUBLISHER, context))) {
            return false;
        }

        if (StringUtil.isBlank(com.valderia.core.config.SDKConfigManager.getInstance().getFinalDistributor(context))) {
            return false;
        }

        return true;
    }

    /**
     * getPropertyContent returns a non-null object on every path, so a missing key yields "" here
     * rather than null.
     */
    public static String getStringConfig(@ConfigName String configName, Context context) {
        JSONObject object = getPropertyContent(context);
        if (object == null) {
            return null;
        }
        return object.optString(configName);
    }

    /**
     * A blank value, including the "" returned for a missing key, falls back to defaultVal.
     */
    public static String getStringConfig(@ConfigName String configName, Context context, String defaultVal) {
        String val = getStringConfig(configName, context);
        if (!StringUtil.isBlank(val)) {
            return val;
        }
        return defaultVal;
    }

    /**
     * optBoolean also accepts the strings "true" and "false" regardless of case; any other value
     * gives defaultVal.
     */
    public static boolean getBooleanngConfig(@ConfigName String configName, boolean defaultVal, Context context) {
        try {
            JSONObject object = getPropertyContent(context);
            if (object == null) {
                return defaultVal;
            }
            return object.optBoolean(configName, defaultVal);
        } catch (Exception e) {
            return defaultVal;
        }
    }

    /**
     * Wraps the single name and version map in an array of one element.
     */
    public static JSONArray getSdkInfoParamJson() {
        JSONArray info = new JSONArray();
        info.put(new JSONObject(getSdkInfoParamMap()));
        return info;
    }

    public static Map<String, Object> getSdkInfoParamMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("name", "BRANELIN_SDK");
        map.put("version", "3.11.4");
        return map;
    }

    public static JSONObject getPublishInfoJson(Context context) {
        return new JSONObject(getPublishInfoMap(context));
    }

    public static String getRepackageTaskId(Context context){
        return SDKConfigManager.getStringConfig(ConfigName.KEY_REPACKAGE_TASK_ID, context);
    }

    @NonNull
    public static JSONObject getSDKInfoJson(Context context) {
        JSONObject result = new JSONObject();
        try {
            result.put("game_id", getStringConfig(ConfigName.KEY_GAMEID, context));
            result.put("publisher", getStringConfig(ConfigName.KEY_PUBLISHER, context));
            // The distributor is not read from this file's JSON but from the core config manager.
            result.put("distributor", com.valderia.core.config.SDKConfigManager.getInstance().getFinalDistributor(context));

        } catch (JSONException e) {
            // Only the fields put before the failure end up in the result, which is still returned
            // and never null.
            e.printStackTrace();
        }
        return result;
    }

    public static Map<String, Object> getPublishInfoMap(Context context) {
        Map<String, Object> info = new HashMap<>();
        info.put("publisher", getStringConfig(ConfigName.KEY_PUBLISHER, context));
        info.put("distributor", com.valderia.core.config.SDKConfigManager.getInstance().getFinalDistributor(context));
        return info;
    }

    /**
     * Returns the whole cached config, or "{}" when loading failed.
     */
    public static String getOriginSDKInfoByJson(Context context) {
        JSONObject json = getPropertyContent(context);
        return json.toString();
    }

    /**
     * A missing key, a non-boolean value or no extern object all give false.
     */
    public static boolean getExternBooleanConfig(@ConfigName String configName, Context context) {
        JSONObject externObj = getExternPropertyContent(context);
        if (externObj == null) {
            return false;
        }
        try {
            return externObj.optBoolean(configName);
        }catch (Exception ignore){

        }
        return false;
    }

    /**
     * Without an external object, extern_info is parsed again on every call. A blank or malformed
     * value yields null, which the callers turn into "" or false.
     */
    private static JSONObject getExternPropertyContent(Context context) {

        if(externalObject != null){
            return externalObject;
        }
        String externInfo = getStringConfig(ConfigName.KEY_EXTERN_INFO, context);
        if(StringUtil.isBlank(externInfo)){
            return null;
        }
        JSONObject res;
        try {
            res = new JSONObject(externInfo);
        }catch (Exception e){
            return null;
        }
        return res;
    }


}
