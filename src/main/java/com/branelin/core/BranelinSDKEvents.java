/*
 * Static entry points for analytics logging. Most events pass through logCustomEvent, which sends
 * them to ModuleAnalysis and then to OnEventManager with the application context. The level, skin
 * and ad helpers build small string maps for it. logFinishLevel derives an elapsed time from a
 * start timestamp that logStartLevel keeps in a shared static map. logPlayerInfo also saves the
 * character info and may ask Google Play for a pre-registration reward. The SDK event family adds
 * module, type and error fields, and forwards an event only if it is whitelisted or a config flag
 * enables all of them.
 */
package com.branelin.core;

import android.app.Activity;
import android.content.Context;

import com.IPublic;
import com.valderia.core.ModuleAnalysis;
import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.addition_event.Logger;
import com.branelin.addition_event.OnEventManager;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.CharacterStartInfo;
import com.branelin.sdk.config.SubSDKConfigManager;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.googlepay.GooglePayManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BranelinSDKEvents implements IPublic {

    public static String player_info_key = "player_info_key";


    /**
     * Only ModuleAnalysis receives these params; OnEventManager is not told of them.
     */
    @Deprecated
    public static void setGlobalParams(Map<String, String> globalParams) {
        ModuleAnalysis.setGlobalParams(globalParams);
    }

    /**
     * 自定义事件埋点
     */
    public static void logCustomEvent(String eventName, Map params) {
        // Defaults needSendHm to true.
        logCustomEvent(eventName, params, true);
    }

    /**
     * 自定义事件埋点
     */
    public static void logCustomEvent(String eventName, Map params, boolean needSendHm) {
        // ModuleAnalysis gets the event first, then OnEventManager, with the application context
        // from ApplicationContextHolder; the same params map is passed to both.
        ModuleAnalysis.logCustomEvent(eventName, params);
        OnEventManager.getInstance().logEvent(ApplicationContextHolder.get(), eventName, params, needSendHm);
    }

    /**
     * 内部详细日志
     */
    public static void logDetailEvent(String eventName, Map params) {
        // Goes to ModuleAnalysis only, unlike logCustomEvent.
        ModuleAnalysis.logDetailEvent(eventName, params);
    }


    /**
     * 自定义AF打点
     */
    public static void logCustomAFEvent(String eventName, Map<String, Object> params) {
        //在AF上册打点
        Logger.logAFEvent(ApplicationContextHolder.get(), eventName, params);
    }


    // 游戏内事件打点 - 开始关卡 - startLevel
    private static Map<String, String> finishTimeMap = new HashMap<>();

    public static void logStartLevel(String levelName) {
        // The start time is stored as a millisecond string under the level name. A second start of
        // the same level overwrites the first, and nothing here removes the entry.
        finishTimeMap.put(levelName, String.valueOf(System.currentTimeMillis()));
        Map paramsMap = getBaseParamsMap(levelName);
        logCustomEvent("ingame_startLevel", paramsMap);
    }

    // 游戏内事件打点 - 结束关卡 - finishLevel
    public static void logFinishLevel(String levelName) {
        Map<String, String> paramsMap = getBaseParamsMap(levelName);

        // With no recorded start for this level, finishTime stays 0.
        String startTime = finishTimeMap.get(levelName);
        int finishTime = 0;
        try {
            if (!StringUtil.isBlank(startTime)) {
                // Example: a start at 10000 ms and a finish at 75500 ms give 65500 / 1000 = 65
                // seconds, with the fraction truncated; a parse failure is printed and leaves 0.
                finishTime = (int) ((System.currentTimeMillis() - Long.parseLong(startTime)) / 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        paramsMap.put("finishTime", String.valueOf(finishTime));

        logCustomEvent("ingame_finishLevel", paramsMap);
    }

    // 游戏内事件打点 - 解锁关卡 - unlockLevel
    public static void logUnlockLevel(String levelName) {
        Map paramsMap = getBaseParamsMap(levelName);
        logCustomEvent("ingame_unlockLevel", paramsMap);
    }

    // 游戏内事件打点 - 跳关 - skipLevel
    public static void logSkipLevel(String levelName) {
        Map paramsMap = getBaseParamsMap(levelName);
        logCustomEvent("ingame_skipLevel", paramsMap);
    }

    // 游戏内事件打点 - 使用皮肤 - skinUsed
    public static void logSkinUsed(String skinName) {
        Map paramsMap = new HashMap<>();
        paramsMap.put("skinName", skinName);
        logCustomEvent("ingame_skinUsed", paramsMap);
    }

    // 游戏内事件打点 - 展示广告入口 - adEntrancePresent
    public static void logAdEntrancePresent(String entranceName) {
        Map paramsMap = new HashMap<>();
        paramsMap.put("entranceName", entranceName);
        logCustomEvent("ingame_adEntrancePresent", paramsMap);
    }


    /**
     * Returns a new mutable map on each call, so logFinishLevel can add finishTime to it.
     */
    private static Map<String, String> getBaseParamsMap(String levelName) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("levelName", levelName);
        return paramsMap;
    }

    public static void logPlayerInfo(String characterName, String characterID, int characterLevel, String serverName, String serverID) {
        logPlayerInfo(characterName, characterID, characterLevel, serverName, serverID, null);
    }

    public static void logPlayerInfo(String characterName, String characterID, int characterLevel, String serverName, String serverID, Map extraData) {
        logPlayerInfo(null, characterName, characterID, characterLevel, serverName, serverID, extraData);
    }

    public static void logPlayerInfo(Activity activity, String characterName, String characterID, int characterLevel, String serverName, String serverID, Map extraData) {
        // Logging is skipped only when all four identifying strings are blank; characterLevel and
        // extraData are not checked.
        if (StringUtil.isBlank(characterName) && StringUtil.isBlank(characterID) && StringUtil.isBlank(serverName) && StringUtil.isBlank(serverID))
            return;

        Context application = ApplicationContextHolder.get();
        // Values are read back through CharacterStartInfo's getters, so the logged fields are what
        // it stores.
        CharacterStartInfo characterStartInfo = new CharacterStartInfo(application, characterID, characterName, characterLevel, serverID, serverName, extraData);
        Map params = new HashMap();
        params.put("characterName", characterStartInfo.getCharacterName());
        params.put("characterID", characterStartInfo.getCharacterId());
        params.put("characterLevel", String.valueOf(characterStartInfo.getCharacterLevel()));
        params.put("serverName", characterStartInfo.getServerName());
        // Server name and server id are each sent under two keys, one camelCase and one
        // snake_case.
        params.put("server_name", characterStartInfo.getServerName());
        params.put("serverID", characterStartInfo.getServerId());
        params.put("server_id", characterStartInfo.getServerId());
        if (extraData != null) {
            // The JSON is built from CharacterStartInfo's extra data, not from extraData directly,
            // and only when extraData is non-null.
            JSONObject extraJson = new JSONObject(characterStartInfo.getExtraData());
            params.put("extraData", extraJson);
        }
        logCustomEvent("playerInfoUpload", params);
        // Saving happens after the event is sent.
        characterStartInfo.saveCharacterInfo();

        /**
         * @description 升级注册用户奖励
         */
        if (activity != null && !SubSDKConfigManager.getInstance().getBooleanConfig("disable_purchase", false, application)) {
            // Reached only with a non-null activity and with disable_purchase false; the shorter
            // overloads pass a null activity, so they never get here.
            BasePayManager payManager = null;
            // Only the GOOGLE_PLAY distributor, compared case-insensitively, gets a pay manager;
            // any other distributor leaves it null and nothing is requested.
            if ("GOOGLE_PLAY".equalsIgnoreCase(SDKConfigManager.getInstance().getFinalDistributor(application))) {
                payManager = GooglePayManager.getInstance();
            }
            if (payManager != null) {
                payManager.preRegisterUserReward(activity, true);
            }
        }
    }

    public static void logSDKEvent(String eventName, Map params, BranelinSDKModuleInfo moduleInfo) {

        // An event is sent only if it is one of the three AF events, an SDK_taskStart whose
        // taskName param is CmdSdkInit, or the log_sdk_event config is true. Because && binds
        // tighter than ||, the params null check guards only the SDK_taskStart case. eventName
        // must be non-null.
        if (
                eventName.equals("AFOnConversionDataReceived") || eventName.equals("AFInit")
                        || eventName.equals("AFOnDeepLinkResolved")
                        || eventName.equals("SDK_taskStart") && params != null
                        && "CmdSdkInit".equals(params.get("taskName")) || SubSDKConfigManager
                        .getInstance().getBooleanConfig("log_sdk_event", false,
                        ApplicationContextHolder.get())) {
            // Replacing a null map here lets module fields be added even when the caller gave no
            // params.
            if (params == null) {
                params = new HashMap();
            }
            if (moduleInfo != null) {
                // When the caller passes a map, these puts change that map itself.
                params.put("module", moduleInfo.getModule());
                params.put("subModule", moduleInfo.getSubModule());
            }

            logCustomEvent(eventName, params);
        }
    }


    /**
     * Adds module, subModule and type before delegating. The three-argument overload puts module
     * and subModule again with the same values and still applies its filter, so an event it
     * rejects is dropped with these fields.
     */
    public static void logSDKEvent(String eventName, Map params, BranelinSDKModuleInfo moduleInfo, BranelinSDKLogType stype) {
        if (params == null) {
            params = new HashMap();
        }
        if (moduleInfo != null) {
            params.put("module", moduleInfo.getModule());
            params.put("subModule", moduleInfo.getSubModule());
        }

        if (stype != null) {
            params.put("type", stype.getName());
        }

        logSDKEvent(eventName, params, moduleInfo);
    }


    public static void logSDKError(String errorName, Map params, BranelinSDKError error, BranelinSDKModuleInfo moduleInfo) {
        // parseError always returns a non-null map, with the error fields added when error is
        // non-null.
        params = parseError(params, error);
        logSDKEvent(errorName, params, moduleInfo, BranelinSDKLogType.error);
    }

    public static void logSDKInfo(String infoName, Map params, BranelinSDKModuleInfo moduleInfo) {
        // Info events carry only the info type, with no error fields.
        logSDKEvent(infoName, params, moduleInfo, BranelinSDKLogType.info);
    }

    public static void logSDKInfo(String infoName, BranelinSDKModuleInfo moduleInfo) {
        logSDKInfo(infoName, null, moduleInfo);
    }

    public static void logSDKWarning(String errorName, Map params, BranelinSDKError error, BranelinSDKModuleInfo moduleInfo) {
        params = parseError(params, error);
        logSDKEvent(errorName, params, moduleInfo, BranelinSDKLogType.warning);
    }


    /**
     * Copies each BranelinSDKError field under its own key; the exception is stored as the object
     * itself, not its message.
     */
    private static Map parseError(Map params, BranelinSDKError error) {
        if (params == null) {
            params = new HashMap();
        }
        if (error != null) {
            params.put("errorDomain", error.getErrorDomain());
            params.put("domainCode", error.getDomainCode());
            params.put("domainMessage", error.getDomainMessage());
            params.put("clientCode", error.getClientCode());
            params.put("clientMessage", error.getClientMessage());
            params.put("exception", error.getException());
        }
        return params;
    }

}
