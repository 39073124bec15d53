/*
 * Static entry point of the analytics module that forwards each call to a singleton. EventManager
 * handles events and the upload count, HeartbeatHandler handles online time, ActivityStateTracker
 * handles pause and resume, GlobalParams holds shared parameters and UploadScheduler holds the
 * upload interval. init must run with a non-null context to set up AnalyzeConfig and EventManager,
 * and the forwarding methods themselves do not check hadInit.
 */
package com.valderia.core.func.analysis;

import android.content.Context;

import com.valderia.core.func.analysis.session.ActivityStateTracker;
import com.valderia.core.func.analysis.lifecycle.HeartbeatHandler;
import com.valderia.core.func.analysis.comman.EventManager;
import com.valderia.core.func.analysis.comman.GlobalParams;
import com.valderia.core.func.analysis.comman.UploadScheduler;
import com.valderia.core.func.analysis.config.AnalyzeConfig;
import com.valderia.core.func.analysis.exception.ApiException;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.text.StringUtil;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class JMData {

    /**
     * 显示或关闭详单事件
     */

    public static void enableLogDetailEvent(boolean enabled) {
        EventManager.getInstance().setEnabled(enabled);
    }
    public static long getOnlineTime(){
        return HeartbeatHandler.getInstance().getNativeOnlineDuration();
    }
    /**
     * Init JMData Context
     */

    public static void init(Context context, JMConfiguration config) {
        // Repeat calls return at once; a null context returns before hadInit is set, so a later
        // call with a real context can still initialise.
        if (hadInit)
            return;
        if (context == null)
            return;
        synchronized (JMData.class) {
            AnalyzeConfig.getInstance().init(context, config);
        }
        // Runs after AnalyzeConfig has been set up, and hadInit is set only once both calls have
        // returned.
        EventManager.initialize(context);

        hadInit = true;
    }

    /**
     * Each event entry point forwards to a different EventManager method: logCheckEvent here,
     * trackEvent for onEvent, logEvent for onEventInstantly and logJsonEvent for the JSON form.
     */
    public static void onDetailEvent(String event, Map eventMap) {
        EventManager.getInstance().logCheckEvent(event, eventMap);
    }

    /**
     * 消息关联事件
     *
     * @param event   事件名称
     * @param eventMap 属性
     */
    public static void onEvent(String event, Map eventMap) {
        EventManager.getInstance().trackEvent(event, eventMap);
    }

    /**
     * 消息关联事件, 立刻执行
     *
     * @param event   事件名称
     * @param eventMap 属性
     */
    public static void onEventInstantly(String event, Map eventMap) {
        EventManager.getInstance().logEvent(event, eventMap);
    }

    /**
     * 消息关联事件, 使用 JSON 字符串代替 map 对象
     *
     * @param JsonParams json 字符串
     */
    public static void onEventWithJSON(String JsonParams) throws ApiException {
        EventManager.getInstance().logJsonEvent(JsonParams);
    }

    public static void onPause() {
        ActivityStateTracker.getInstance().pause();
    }

    public static void onResume() {
        ActivityStateTracker.getInstance().resume();
    }

    public static void onlineLimit() {
        HeartbeatHandler.getInstance().checkOnlineTimeLimits();
    }

    /**
     * 删除全局属性参数
     */
    public static boolean removeGlobalParam(String key) {
        return GlobalParams.remove(key);
    }

    public static void setGlobalParam(String key, Object value) {
        GlobalParams.put(key, value);
    }

    /**
     * 设置公共参数
     */
    public static void setGlobalParams(Map globalParams) {
        if (globalParams == null) {
            return;
        }
        // The raw Map is walked entry by entry; a key that is not a String throws
        // ClassCastException at the cast, and entries handled before it stay set.
        for (Object item : globalParams.entrySet()) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) item;
            setGlobalParam((String) entry.getKey(), entry.getValue());
        }
    }

    /**
     * 设置定时上传的时间间隔 (ms)
     */

    public static void setStableUploadInterval(long interval) {
        LogUtil.d(TAG, "setStableUploadInterval: " + interval);
        // The interval goes to UploadScheduler statically, while the count threshold below is set
        // on the EventManager instance.
        UploadScheduler.setInterval(interval);
    }

    /**
     * 设置定时上传的数量阈值, 达到阈值后, 直接触发上传
     */
    public static void setStableUploadMaxCount(int count) {
        LogUtil.d(TAG, "setStableUploadMaxCount: " + count);
        EventManager.getInstance().setMaxUploadCount(count);

    }

    public static void onEvent(String event) {
        // Same as onEvent(String, Map) with a null map.
        EventManager.getInstance().trackEvent(event, null);
    }
    /**
     * 消息关联事件, 立刻执行
     *
     * @param event 事件名称
     */
    public static void onEventInstantly(String event) {
        EventManager.getInstance().logEvent(event, null);
    }

    /**
     * 设置公共参数
     *
     * @param JsonParams 符合 json 格式的参数
     */
    public static void setGlobalParams(String JsonParams) throws ApiException {
        // Blank input is a silent no-op rather than an error.
        if (StringUtil.isBlank(JsonParams)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(JsonParams);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                setGlobalParam(key, jsonObject.get(key));
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "setGlobalParamsErr: " + e.getMessage());
            e.printStackTrace();
            // Any parse or read failure is rethrown as an ApiException whose message carries the
            // input string and the cause's message; keys already passed to setGlobalParam are not
            // undone.
            throw ApiException.getJsonException(
                    String.format(
                            "setGlobalParams %s not a valid jsonObject", JsonParams
                    ),
                    e.getMessage()
            );
        }
    }

    public static String apiVersion() {
        return "1";
    }



//--------------------------------------
    private static volatile boolean hadInit = false;
    /**
     * Public and non-final; the upload setters and setGlobalParams use it as their log tag.
     */
    public static String TAG = "analysis";



}
