/*
 * Static facade that turns game milestones, purchases and role progress into named analytics
 * events. Most methods build an optional parameter map and funnel it through the three-argument
 * logCustomEvent. That method logs the call, passes it to JMData.onEvent and, only when asked,
 * forwards it by reflection to a second event manager. init must run first: it stores the
 * analytics hosts, seeds shared request headers, and calls JMData.init only after the asynchronous
 * device fingerprint finishes. Lifecycle calls, global parameters and a stored custom uid are thin
 * pass-throughs or plain static state.
 */
package com.valderia.core;

import android.content.Context;

import com.valderia.core.func.analysis.JMConfiguration;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.network.CoreUrlManager;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.device.FingerInfo;
import com.valderia.core.utils.device.Puid;
import com.valderia.core.utils.io.ReflectUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ModuleAnalysis {
    /**
     * Only setCustomUid writes this and only getCustomUid reads it; it is null until first set.
     */
    private static String customUid;

    /**
     * Sends JMData's online time as "duration"; the map is an anonymous HashMap subclass filled by
     * its initializer block, the pattern the other parameterised events reuse.
     */
    public static void RegisterAccount() {
        logCustomEvent("RegisterAccount",new HashMap() {
            {
                put("duration", JMData.getOnlineTime());
            }
        });
    }

    /**
     * The parameterless events here all pass a null map, so only the event name reaches JMData.
     */
    public static void click_later() {
        logCustomEvent("click_later",null);
    }

    public static void beginCreateRole() {
        logCustomEvent("beginCreateRole",null);
    }

    public static void beginGame() {
        logCustomEvent("beginGame",null);
    }

    public static void beginLoadConfig() {
        logCustomEvent("beginLoadConfig",null);
    }

    public static void beginUpdataSource() {
        logCustomEvent("beginUpdataSource",null);
    }

    public static void click_submit_bad() {
        logCustomEvent("click_submit_bad",null);
    }

    public static void click_submit_good() {
        logCustomEvent("click_submit_good",null);
    }

    public static void close_scoreguide() {
        logCustomEvent("close_scoreguide",null);
    }


    public static void endCreateRole() {
        logCustomEvent("endCreateRole",null);
    }

    public static void endLoadConfig() {
        logCustomEvent("endLoadConfig",null);
    }

    public static void endUpdataSource() {
        logCustomEvent("endUpdataSource",null);
    }

    public static void failCreateRole() {
        logCustomEvent("failCreateRole",null);
    }

    public static void failLoadConfig() {
        logCustomEvent("failLoadConfig",null);
    }

    public static void failRoleLogin() {
        logCustomEvent("failRoleLogin",null);
    }

    public static void failUpdataSource() {
        logCustomEvent("failUpdataSource",null);
    }

    /**
     * Arguments are stored unchecked, so a null argument becomes a null value under its key.
     */
    public static void finishGuide(String characterID, String characterName, String serverID, String serverName) {
        logCustomEvent("finishGuide", new HashMap() {
            {
                put("characterID", characterID);
                put("characterName", characterName);
                put("serverID", serverID);
                put("serverName", serverName);
            }
        });
    }

    public static void gameStart() {
        logCustomEvent("gameStart",null);
    }

    /**
     * Order matters: both hosts are set before the callback reads the post and time URLs, and
     * HeaderManager gets the game id before any header is added.
     */
    public static void init(final Context context, final JMConfiguration jmConfiguration, String analysisUrl, String analysisFlowtUrl) {
        CoreUrlManager.setAnalyzeHost(analysisUrl);
        CoreUrlManager.setAnalyzeFlow(analysisFlowtUrl);

        HeaderManager.getInstance().init(context, jmConfiguration.getGameid());
        HeaderManager.getInstance().putHeader("device-id", Puid.getPuid(context));
        // JMData.init runs inside onFinish, after the idfa header is in place, so analytics setup
        // waits for the fingerprint while init itself returns earlier.
        FingerInfo.getFinger(context)
                .complete(context, new FingerInfo.CompleteListener<FingerInfo>() {
                    @Override
                    public void onFinish(FingerInfo info) {
                        HeaderManager.getInstance().putHeader("idfa", info.getIdfa());

                        jmConfiguration.setPostUrl(CoreUrlManager.getAnalyzePostUrl()).setTimeUrl(CoreUrlManager.getAnalyzeTimeUrl()).setPostMaskKey("YOUR_POST_MASK_KEY");

                        JMData.init(context, jmConfiguration);
                    }
                });


    }

    /**
     * Same as the three-argument form with the reflective forward turned off.
     */
    public static void logCustomEvent(String eventName, Map params) {
        logCustomEvent(eventName,params,false);
    }
    /**
     * Detail events bypass logCustomEvent, go straight to JMData.onDetailEvent and never reach the
     * reflective forward; enableLogDetailEvent toggles this path inside JMData.
     */
    public static void logDetailEvent(String eventName, Map params) {
        LogUtil.i("logDetailEvent---eventName:"+eventName+"---params:"+params);
        JMData.onDetailEvent(eventName,params);
    }
    public static void enableLogDetailEvent(boolean enable) {
        LogUtil.i("enableLogDetailEvent---"+enable);
        JMData.enableLogDetailEvent(enable);
    }
    /**
     * Central sink: the log line comes first, then JMData.onEvent; with logFb true the same name
     * and map also go to ReflectUtil.invokeOnEventManagerLogEvent. Only mainStageLevel and
     * roleLevel pass true.
     */
    public static void logCustomEvent(String eventName, Map params, boolean logFb) {
        LogUtil.i("logCustomEvent---eventName:"+eventName+"---params:"+params);
        JMData.onEvent(eventName, params);
        if(logFb){
            ReflectUtil.invokeOnEventManagerLogEvent(eventName, params);
        }
    }

    /**
     * Sent with logFb true, so it reaches both JMData and the reflective manager; all values stay
     * strings, characterLevel included.
     */
    public static void mainStageLevel(String stage, String characterID, String characterName, String characterLevel, String serverID, String serverName) {
        logCustomEvent("mainStageLevel", new HashMap() {
            {
                put("stage", stage);
                put("characterID", characterID);
                put("characterName", characterName);
                put("characterLevel", characterLevel);
                put("serverID", serverID);
                put("serverName", serverName);
            }
        },true);
    }

    public static void onPause() {
        JMData.onPause();
    }

    public static void onResume() {
        JMData.onResume();
    }
    /**
     * Looks up BranelinSDKEvents at run time and calls its static logPlayerInfo, hence the null
     * receiver in invoke.
     */
    public static void playerInfoUpload(String characterID, String characterName, String characterLevel, String serverID, String serverName, Map extraData) {
        String channelName="com.branelin.core.BranelinSDKEvents";
        try {
            // Forwarded by reflection so the SDK works without the events library present
            Class<?> actionEvents = Class.forName(channelName);
            Method methodOpenActivity = actionEvents.getMethod("logPlayerInfo", String.class,String.class,int.class,String.class,String.class,Map.class);
            // Arguments follow the target signature: name, ID, level as int, server name, server
            // ID, extras. Integer.valueOf throws for a level such as "12a" or null; like a missing
            // class or method, this is caught below, logged, and nothing is sent.
            methodOpenActivity.invoke(null, characterName,characterID,Integer.valueOf(characterLevel),serverName,serverID,extraData);

        } catch (Exception exception) {
            LogUtil.e("playerInfoUpload error:"+exception);
        }
    }

    /**
     * A true consume gives content_type "consume" and false gives "subs"; quantity is always 1 and
     * price is stored twice, as "price" and "value". For example, price 0.99 sends price 0.99 and
     * value 0.99. No reflective forward is used.
     */
    public static void purchase(boolean consume,String content_id,String displayname,String currency,double price,String order_id,String paymentMethod) {
        Map map=new HashMap();
        map.put("content_type", consume ? "consume" : "subs");
        map.put("content_id", content_id);
        map.put("content", displayname);
        map.put("currency", currency);
        map.put("quantity", 1);
        map.put("price", price);
        map.put("order_id", order_id);
        map.put("value", price);
        map.put("paymentMethod", paymentMethod);
        logCustomEvent("purchase",map);
    }

    /**
     * price stays a string here, unlike the double that purchase uses.
     */
    public static void rechargeButtonClick(String pointID, String gameItemId, String price) {
        logCustomEvent("rechargeButtonClick", new HashMap() {
            {
                put("pointID", pointID);
                put("game_item_id", gameItemId);
                put("price", price);
            }
        });
    }

    public static void rechargeShow(String pointID, String gameItemId) {
        logCustomEvent("rechargeShow", new HashMap() {
            {
                put("pointID", pointID);
                put("game_item_id", gameItemId);
            }
        });
    }

    /**
     * Same map shape as mainStageLevel, with "level" in place of "stage", and also forwarded by
     * reflection.
     */
    public static void roleLevel(String level, String characterID, String characterName, String characterLevel, String serverID, String serverName) {
        logCustomEvent("roleLevel", new HashMap() {
            {
                put("level", level);
                put("characterID", characterID);
                put("characterName", characterName);
                put("characterLevel", characterLevel);
                put("serverID", serverID);
                put("serverName", serverName);
            }
        },true);
    }

    public static void roleLogin() {
        logCustomEvent("roleLogin",null);
    }

    public static void setCustomUid(String uid) {
        customUid = uid;
    }

    public static String getCustomUid() {
        return customUid;
    }

    /**
     * Hands the map straight to JMData.setGlobalParams; this class keeps no copy.
     */
    public static void setGlobalParams(Map values) {
        JMData.setGlobalParams(values);
    }

    public static void show_scoreguide_succ() {
        logCustomEvent("show_scoreguide_succ",null);
    }
}
