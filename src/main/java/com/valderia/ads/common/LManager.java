/*
 * Reports ad lifecycle events for tracking. Most methods start from getBaseParamsMap, which
 * carries os and mediationType and adds uid when one is set. They then add adUnitId and adType
 * when present, append event-specific fields from the ad info, and send the map to JMData.onEvent
 * under a fixed event name. Most catch and log failures while building or sending, so those errors
 * do not propagate. Some also report the start or end of a show to MarketManager outside that
 * guard. The static fields uid, mediationType and gameEntry are read at send time, so values set
 * later only affect later events.
 */
package com.valderia.ads.common;

import android.content.Context;

import com.valderia.core.ModuleAnalysis;
import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.branelin.BranelinAdInfo;
import com.branelin.addition_event.MarketManager;
import com.branelin.addition_event.OnEventManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 广告行为打点
 */
public class LManager {
    public static final String TAG = "LManager";
    public static final String AD_BANNER = "banner";
    public static final String AD_VIDEO = "rewardedVideo";
    public static final String AD_INTERSTITIAL = "interstitial";

    /**
     * An empty value means there is no user id, and getBaseParamsMap then leaves uid out.
     * setUserId ignores null or empty input, so an id once set is not cleared through it.
     */
    public static String currentUid = "";

    /**
     * Put into every base params map, even while it is still null.
     */
    public static String mediationType;

    /**
     * Copied into the AdEntrance field of play, click, close, finish and verify-fail events at the
     * moment each event is sent.
     */
    public static String gameEntry;


    public static void elog(String err) {
        LogUtil.e(TAG, err);
    }
    public static void ilog(String err) {
        LogUtil.i(TAG, err);
    }


    /**
     * Only consulted by log(), which routes messages to the error log when this flag is true.
     */
    public static boolean showLoadingLog;


    /**
     * Deprecated setter for the same flag that log() reads.
     */
    @Deprecated
    public static void showDebugLog(boolean debug) {
        showLoadingLog = debug;
    }

    private static void log(String tag, String bag) {
        try {
            if (showLoadingLog) {
                elog(bag);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a new map on each call, so callers can add fields without affecting other events.
     */
    public static Map<String, Object> getBaseParamsMap() {
        Map<String, Object> params = new HashMap<>();
        params.put("os", "ANDROID");
        params.put("mediationType", mediationType);

        if (currentUid != null && currentUid.length() != 0) {
            params.put("uid", currentUid);
        }

        return params;
    }

    /**
     * 设置一个用户标识
     */
    public static void setUserId(String uid) {
        if (uid != null && uid.length() > 0) {
            currentUid = uid;
        }
    }

    public static void ErasuperInitSucc(Map<String, Object> data) {
        try {

            // The init data is wrapped as a JSON object and nested under a single params key,
            // rather than merged into the top-level fields.
            JSONObject map = new JSONObject(data);

            Map<String, Object> params = getBaseParamsMap();
            params.put("params", map);
            JMData.onEvent("MopubInitSucc", params);

        } catch (Exception e) {
            elog("ErasuperInitSucc===ERR:" + e);
        }
    }

    public static void ErasuperInitFailed( String reason, int errCode) {
        try {
            Map<String, Object> params = getBaseParamsMap();
            // Records the failure reason and the numeric code alongside the base fields.
            params.put("reason", reason);
            params.put("code", errCode);

            JMData.onEvent("MopubInitFailed", params);
        } catch (Exception e) {
            elog("MopubInitFailed===ERR:" + e);
        }
    }

    //初始化行为
    public static void ErasuperInit() {
        try {
            Map<String, Object> params = getBaseParamsMap();
            JMData.onEvent("MopubInit", params);
        } catch (Exception e) {
            elog("ErasuperInit===ERR:" + e);
        }
    }

    //开始请求广告行为
    public static void ErasuperStartLoadAd(String adType, String adUnitId) {
        try {
            Map<String, Object> params = getBaseParamsMapWithAdUnitAndAdtype(adUnitId, adType);
            JMData.onEvent("MopubStartLoadAd", params);
        } catch (Exception e) {
            elog("ErasuperStartLoadAd===ERR:" + e);
        }
    }

    //广告加载失败
    public static void ErasuperFailLoadAd( String adType, String adUnitId, int errCode, String reason ) {
        try {
            Map<String, Object> params = getBaseParamsMapWithAdUnitAndAdtype(adUnitId, adType);
            params.put("errCode", errCode);
            params.put("reason", reason);
            JMData.onEvent("MopubFailLoadAd", params);
        } catch (Exception e) {
            elog("ErasuperFailLoadAd===ERR:" + e);
        }
    }

    //广告加载成功
    public static void ErasuperSuccLoadAd(String adType, String adUnitId, BranelinAdInfo adInfo) {
        try {
            Map<String, Object> params = getBaseParamsMapWithAdUnitAndAdtype(adUnitId, adType);
            params.put("adSource", adInfo.getNetworkName());
            params.put("adPlacementId", adInfo.getPlacementId());
            JMData.onEvent("MopubSuccLoadAd", params);
        } catch (Exception e) {
            elog("ErasuperSuccLoadAd===ERR:" + e);
        }
    }

    //开始播放广告行为
    public static void ErasuperStartPlayAd(String adType, String adUnitId, BranelinAdInfo adInfo) {
        try {
            Map<String, Object> params = getBaseParamsMapWithAdUnitAndAdtype(adUnitId, adType);
            params.put("adSource", adInfo.getNetworkName());
            params.put("adPlacementId", adInfo.getPlacementId());
            params.put("AdEntrance", gameEntry);
            params.put("placementPrice", adInfo.getEcpm());
            params.put("totalRewardIndex", adInfo.getTotalRewardIndex());
            params.put("totalEcpmSum", adInfo.getTotalEcpmSum());
            params.put("nativeAdInfo", adInfo.getNativeAdInfo());
            JMData.onEvent("MopubStartPlayAd", params);

            // Only rewarded video and interstitial shows count toward the 24-hour milestone. This
            // match ignores case, unlike the exact match in EraSuperClickAd.
            if (LManager.AD_VIDEO.equalsIgnoreCase(adType) || LManager.AD_INTERSTITIAL.equalsIgnoreCase(adType)) {
                Context context = ApplicationContextHolder.get();
                // The stored show counter is incremented and saved before the time window is
                // checked, so every such show is counted, even outside the window.
                int ad_showTimes = PreferencesUtil.getInt(context, "24hours_ad_show", 0);
                ad_showTimes++;
                PreferencesUtil.putInt(context, "24hours_ad_show", ad_showTimes);
                Date date = new Date(System.currentTimeMillis()); // 获取当前时间
                long timestamp = date.getTime();
                long firstActiveTime = PreferencesUtil.getLong(context, "24hours_active");
                // Elapsed milliseconds since the stored first-active time. The window is 24 * 60 *
                // 60 * 1000 = 86,400,000 ms.
                long newTimestamp = timestamp - firstActiveTime;
                ilog("current time:" + timestamp + " firstActiveTime:" + firstActiveTime + " newTimestamp:" + newTimestamp);
                // Fires on every fifth show inside the window, sending the same event name to both
                // OnEventManager and ModuleAnalysis. The 5th show logs 24hours_ad_5 and the 10th
                // logs 24hours_ad_10, while the 7th logs nothing.
                if (newTimestamp <= 24 * 60 * 60 * 1000 && ad_showTimes > 1 && ad_showTimes % 5 == 0) {
                    OnEventManager.getInstance().logEvent(context, "24hours_ad_" + ad_showTimes, null);
                    ModuleAnalysis.logCustomEvent("24hours_ad_" + ad_showTimes, null);
                }
                ilog("showVideo " + "24hours_ad_" + ad_showTimes);
            }

        } catch (Exception e) {
            elog("ErasuperStartPlayAd===ERR:" + e);
        }
        // Runs after the guarded block, so the show is reported to MarketManager even when
        // building the tracking event threw.
        MarketManager.reportAdShow("reward", "其他奖励", adInfo.getAdUnitId(), null);
    }

    //播放广告失败
    public static void ErasuperFailPlayAd( String adType, String adUnitId, BranelinAdInfo adInfo, int errCode, String reason ) {
        try {
            Map<String, Object> params = getBaseParamsMapWithAdUnitAndAdtype(adUnitId, adType);
            params.put("adSource", adInfo.getNetworkName());
            params.put("adPlacementId", adInfo.getPlacementId());
            params.put("AdEntrance", gameEntry);
            params.put("placementPrice", adInfo.getEcpm());
            params.put("errCode", errCode);
            params.put("reason", reason);

            JMData.onEvent("MopubFailPlayAd", params);
        } catch (Exception e) {
            elog("ErasuperFailPlayAd===ERR:" + e);
        }
        // Reports the show ending with a fail result. The finish and skip methods report success
        // and skip with the same reward labels.
        MarketManager.reportAdShowEnd("reward", "其他奖励", adInfo.getAdUnitId(), "fail", null);
    }

    //点击Ad行为
    public static void EraSuperClickAd( String adType, String adUnitId, BranelinAdInfo adInfo ) {
        try {
            Map<String, Object> params = getBaseParamsMapWithAdUnitAndAdtype(adUnitId, adType);
            params.put("adSource", adInfo.getNetworkName());
            params.put("adPlacementId", adInfo.getPlacementId());
            params.put("AdEntrance", gameEntry);
            params.put("placementPrice", adInfo.getEcpm());

            JMData.onEvent("MopubClickAd", params);

            // Uses an exact, case-sensitive match on the ad type strings, so a banner click
            // reaches JMData but not OnEventManager.
            if ("interstitial".equals(adType) || "rewardedVideo".equals(adType)) {
                Context context = ApplicationContextHolder.get();
                OnEventManager.getInstance().logEvent(context, "ad_click", null);
            }
        } catch (Exception e) {
            elog("EraSuperClickAd===ERR:" + e);
        }
    }

    //关闭Ad行为
    public static void EraSuperClosePlayAd( String adType, String adUnitId, BranelinAdInfo adInfo ) {
        try {
            Map<String, Object> params = getBaseParamsMapWithAdUnitAndAdtype(adUnitId, adType);
            params.put("adSource", adInfo.getNetworkName());
            params.put("adPlacementId", adInfo.getPlacementId());
            params.put("AdEntrance", gameEntry);
            params.put("placementPrice", adInfo.getEcpm());
            JMData.onEvent("MopubClosePlayAd", params);
        } catch (Exception e) {
            elog("EraSuperClosePlayAd===ERR:" + e);
        }
    }

    //完成播放
    public static void EraSuperFinishPlayAd( String adType, String adUnitId, BranelinAdInfo adInfo ) {
        try {
            Map<String, Object> params = getBaseParamsMapWithAdUnitAndAdtype(adUnitId, adType);
            params.put("adSource", adInfo.getNetworkName());
            params.put("adPlacementId", adInfo.getPlacementId());
            params.put("AdEntrance", gameEntry);
            params.put("placementPrice", adInfo.getEcpm());
            JMData.onEvent("MopubFinishPlayAd", params);
        } catch (Exception e) {
            elog("EraSuperFinishPlayAd===ERR:" + e);
        }
        MarketManager.reportAdShowEnd("reward", "其他奖励", adInfo.getAdUnitId(), "success", null);
    }

    //跳过广告
    public static void eraSuperSkipAd(BranelinAdInfo branelinAdInfo) {
        // A null ad info still produces a report, using the text null as the ad unit id. No JMData
        // event is sent for a skip.
        MarketManager.reportAdShowEnd("reward", "其他奖励", branelinAdInfo != null ? branelinAdInfo.getAdUnitId() : "null", "skip", null);
    }

    //Rv_verify失败
    public static void EraSuperRewardVerifyFail( String adType, String adUnitId, BranelinAdInfo adInfo, int errCode, String errMsg) {
        try {
            Map<String, Object> params = getBaseParamsMapWithAdUnitAndAdtype(adUnitId, adType);
            params.put("adSource", adInfo.getNetworkName());
            params.put("adPlacementId", adInfo.getPlacementId());
            params.put("AdEntrance", gameEntry);
            params.put("placementPrice", adInfo.getEcpm());
            params.put("errorCode", errCode);
            params.put("errorMsg", errMsg);
            JMData.onEvent("MopubRewardVerifyFail", params);
        } catch (Exception e) {
            elog("EraSuperRewardVerifyFail===ERR:" + e);
        }
    }

    //userValue group
    public static void EraSuperUserValue(String strMap) {
        // Not wrapped in a try, so a failure from JMData here reaches the caller. The group info
        // string is sent unparsed under groupInfo.
        JMData.onEvent("MopubUserValueGroup", new HashMap() {{
            put("groupInfo", strMap);
        }});
    }


    /**
     * A null or empty ad unit id or ad type is left out of the map, rather than stored as an empty
     * value.
     */
    public static Map<String, Object> getBaseParamsMapWithAdUnitAndAdtype(String adUnitId, String adType){
        Map<String, Object> params = getBaseParamsMap();
        if (adUnitId != null && adUnitId.length() > 0) {
            params.put("adUnitId", adUnitId);
        }
        if (adType != null && adType.length() > 0) {
            params.put("adType", adType);
        }
        return params;
    }


}
