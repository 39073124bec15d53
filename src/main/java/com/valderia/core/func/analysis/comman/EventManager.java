/*
 * Front end of the analytics pipeline. Public log methods build an Event and hand it to a dispatch
 * method, which either holds it in a pre-init list or passes it to sendToService. sendToService
 * adds global params, device ids and a persistent event_index, then queues the event through
 * AnalyzeDispatcher. On the analyze thread, handleServiceIntent stores each event in EventStore
 * and starts an upload once the store reaches maxUploadCount; uploads drain the store on a
 * five-thread pool and restore the events if sending fails. initialize must run to create the pool
 * and store and to replay events logged before it.
 */
package com.valderia.core.func.analysis.comman;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.ArrayMap;
import android.util.Log;

import com.valderia.core.ModuleAnalysis;
import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.func.analysis.exception.ApiException;
import com.valderia.core.func.analysis.store.EventStore;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.device.FingerInfo;
import com.valderia.core.utils.text.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class EventManager {

    public static final String EVENT_KEY = "analyze_event";
    public static final String ONCHECK_KEY = "analyze_oncheck";
    public static final long UPLOAD_INTERVAL_MS = 20000;

    private static final String ACTION_KEY = "analyze_action";
    private static final int ACTION_EVENT = 0;
    private static final int ACTION_UPLOAD = 1;
    private static final int ACTION_NONE = -1;

    /**
     * Events logged before initialize. initPipeline replays and clears them while holding the
     * class lock.
     */
    private final List<Event> cachedEvents = Collections.synchronizedList(new ArrayList<Event>());
    private final List<Event> cachedCheckEvents = Collections.synchronizedList(new ArrayList<Event>());
    private boolean enabled;
    /**
     * Store size that triggers an upload. The default of 1 uploads after every stored event.
     */
    private volatile int maxUploadCount = 1;

    private ExecutorService executor;

    private static volatile boolean initialized = false;

    /**
     * Rechecks initialized under the same lock initPipeline holds, so an event cannot land in a
     * list after the replay loop has run. A false result tells the caller to send the event now.
     */
    private boolean cacheBeforeInit(List<Event> cache, Event event) {
        synchronized (EventManager.class) {
            if (initialized) {
                return false;
            }
            cache.add(event);
            return true;
        }
    }
    private void initPipeline(Context context) {

        if(initialized){ return; }
        synchronized (EventManager.class){
            if(initialized){ return; }

            // Must exist before any upload, since uploadStoredEvents submits its work to this
            // pool.
            executor = Executors.newFixedThreadPool(5);
            initUploader(context);

            EventStore.getInstance().init(context);
            context.getApplicationContext();

            // Set before the replay, so the replayed dispatch calls go straight to sendToService
            // instead of back into the lists.
            initialized = true;
            for (Event v : cachedEvents) {
                dispatchEvent(context, v);
            }
            for (Event v : cachedCheckEvents) {
                dispatchCheckEvent(context, v);
            }
            cachedEvents.clear();
            cachedCheckEvents.clear();
        }
    }

    /**
     * Queues an ACTION_UPLOAD intent with no event, which handleServiceIntent routes to
     * uploadStoredEvents.
     */
    private void requestUpload(Context context){
        sendToService(context, ACTION_UPLOAD, null);
    }

    private static class InstanceHolder {
        static EventManager instance = new EventManager();
    }

    public static void initialize(Context context) {
        InstanceHolder.instance.initPipeline(context);
    }

    /**
     * Sends the events EventStore reports as pending, without draining them. On failure every
     * event's try count grows, and events reaching MAX_TRY_TIME are removed. Only when none
     * reached it is another call scheduled 20 seconds later through ThreadUtil.runOnMainThread; if
     * that call runs off the analyze thread, it becomes an upload request.
     */
    final void uploadRecentEvents(final Context context) {
        // Calls from other threads are turned into a queued upload message, so this path runs only
        // on the analyze thread.
        if (!AnalyzeDispatcher.isOnAnalyzeThread()) {
            requestUpload(context);
            return;
        }
        final List<Event> allEvents = EventStore.getInstance().getPendingEvents();
        if (allEvents.size() > 0) {
            EventUploader.getInstance().sendEvents(context, allEvents, new EventUploader.SendCallback() {
                @Override
                public void onSuccess() {
                    EventStore.getInstance().removeAll(allEvents);
                }

                @Override
                public void onFailure2(Exception e) {
                    long lastTryTime = System.currentTimeMillis();
                    boolean hasExceedMaxTryTime = false;
                    for (Event v : allEvents) {
                        v.increaseTryTime(lastTryTime);
                        if (v.touchMaxTryTime()) {
                            EventStore.getInstance().remove(v);
                            hasExceedMaxTryTime = true;
                        }
                    }
                    if (!hasExceedMaxTryTime) {
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                uploadRecentEvents(context);
                            }
                        }, UPLOAD_INTERVAL_MS);
                    }
                }
            });
        }
    }

    private void uploadStoredEvents(final Context context) {
        if (!AnalyzeDispatcher.isOnAnalyzeThread()) {
            requestUpload(context);
            return;
        }
        // The network send runs on the pool, so the handler thread keeps taking new events
        // meanwhile. On failure, the drained events go back through restoreEvents.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<Event> allEvents = EventStore.getInstance().drainEvents();
                if (allEvents.size() > 0) {
                    EventUploader.getInstance().sendEvents(context, allEvents, new EventUploader.SendCallback() {
                        @Override
                        public void onSuccess() {
                            EventStore.getInstance().removeAll(allEvents);
                        }

                        @Override
                        public void onFailure2(Exception e) {
                            LogUtil.e("upload event failed:" + e);
                            EventStore.getInstance().restoreEvents(allEvents);
                        }
                    });
                }
            }
        });

    }

    /**
     * 上报事件只入库，达到上传阈值时才上传
     */
    public void trackEvent(String event, Map<String, Object> params) {

        // No upload is requested here; the size threshold is checked after the event is stored.
        Context applicationContext = ApplicationContextHolder.get();

        // A null map becomes an empty one. Fields the constructor already set are not replaced by
        // params of the same name.
        Map<String, Object> paramMap = params != null ? params : new ArrayMap<String, Object>();
        Event e = new Event(event, applicationContext);
        e.add(paramMap);

        dispatchEvent(applicationContext, e);
    }

    /**
     * 一些检查日志的埋点
     */
    public void logCheckEvent(String event, Map<String, Object> params) {

        Context applicationContext = ApplicationContextHolder.get();

        Map<String, Object> paramMap = params != null ? params : new ArrayMap<String, Object>();
        Event e = new Event(event, applicationContext);
        e.add(paramMap);

        dispatchCheckEvent(applicationContext, e);
    }

    public void initUploader(Context context) {
        EventUploader.getInstance().fetchServerTime2(context);
    }

    /**
     * 获取EventManager的Instance
     *
     * @return EventManager
     */
    public static EventManager getInstance() {
        return InstanceHolder.instance;
    }

    private EventManager() {

    }

    public void reportOnlineTime(long timeSeconds, long intervalSeconds) {
        Context applicationContext = ApplicationContextHolder.get();
        // With no application Context, the report is dropped before an Event is built.
        if (applicationContext == null) {
            return;
        }
        Event event = new Event("online_time", applicationContext);
        event.add("duration", timeSeconds);
        event.add("interval", intervalSeconds);
        dispatchEvent(applicationContext, event);
    }

    private void dispatchCheckEvent(Context applicationCtx, Event event) {
        if (!initialized && cacheBeforeInit(cachedCheckEvents, event)) {
            //cache events and handle it after pipe line initialized
        } else {
            // enabled starts false and is checked only once the pipeline is running. Check events
            // cached before init are therefore dropped at replay if logging is still disabled.
            if (!enabled) {
                //event logging disabled
                return;
            }
            sendToService(applicationCtx, ACTION_EVENT, event);
        }
    }

    /**
     * 只入库，使用requestUpload则入库并直接发起网络上报
     */
    private void dispatchEvent(Context applicationCtx, Event event) {
        // Unlike check events, these are sent whether or not setEnabled was called.
        if (!initialized && cacheBeforeInit(cachedEvents, event)) {
            //cache events and handle it after pipe line initialized
        } else {
            sendToService(applicationCtx, ACTION_EVENT, event);
        }
    }

    private void fillDeviceInfo(Context applicationCtx, Map<String, Object> eventParam) {
        // Each id goes into the map as returned. Event.add later skips null values through putOpt,
        // and skips keys the event already has.
        String imei = FingerInfo.getFinger(applicationCtx).getImei(applicationCtx);
        String androidId = FingerInfo.getFinger(applicationCtx).getAndroid_id(applicationCtx);
        String mac = FingerInfo.getFinger(applicationCtx).getMacAddress();
        String idfa = FingerInfo.getFinger(applicationCtx).getIdfa();
        String uid = ModuleAnalysis.getCustomUid();
        String oaid = FingerInfo.getFinger(applicationCtx).getOAId();

        eventParam.put("imei", imei);
        eventParam.put("android_id", androidId);
        eventParam.put("mac", mac);
        eventParam.put("idfa", idfa);
        eventParam.put("uid", uid);
        eventParam.put("oaid", oaid);
    }

    private static final String SPNAME_EVENT = "PREF_EVENT";
    private static final String SPKEY_EVENT_INDEX = "KEY_EVENT_INDEX";

    //获取本应用当前已上报事件的最大下标
    public int getEventIndex(Context context) {

        // -1 signals no Context or a read failure; 0 means no index has been stored yet.
        if (context == null) {
            return -1;
        }
        try {
            SharedPreferences pref = context.getSharedPreferences(SPNAME_EVENT, Context.MODE_PRIVATE);
            return pref.getInt(SPKEY_EVENT_INDEX, 0);
        } catch (Exception e) {
            LogUtil.e(JMData.TAG, "getEventIndex error:" + e);
        }
        return -1;
    }

    //增加上报事件的最大下标
    public void increaseEventIndex(Context context) {

        try {
            SharedPreferences pref = context.getSharedPreferences(SPNAME_EVENT, Context.MODE_PRIVATE);
            int eventIndex = pref.getInt(SPKEY_EVENT_INDEX, 0);
            // Wraps instead of overflowing: after 2147483647 the stored value becomes 0.
            if (eventIndex == Integer.MAX_VALUE) {
                eventIndex = 0;
            } else {
                eventIndex += 1;
            }
            pref.edit().putInt(SPKEY_EVENT_INDEX, eventIndex).apply();
        } catch (Exception e) {
            LogUtil.e(JMData.TAG, "increaseEventIndex error:" + e);
        }
    }

    public void logJsonEvent(String eventJsonStr) throws ApiException {

        Context applicationContext = ApplicationContextHolder.get();
        JSONObject eventJson = null;
        try {
            eventJson = new JSONObject(eventJsonStr);
            // getString throws when ev is missing, which ends in the same ApiException as an empty
            // name.
            String eventName = eventJson.getString("ev");
            if (StringUtil.isBlank(eventName)) {
                throw new JSONException("ev must not be empty");
            }
            Event event = new Event(eventName, applicationContext);
            // The constructor already set ev, and add would keep that value anyway. log_id, time
            // and the other stamped keys in the input are likewise ignored, while keys such as
            // event_index are copied.
            eventJson.remove("ev");
            Iterator<String> keyIterator = eventJson.keys();
            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                event.add(key, eventJson.get(key));
            }

            dispatchEvent(applicationContext, event);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.d(JMData.TAG, "EventFail: " + eventJsonStr);
            // Every JSON problem, including an empty ev, reaches the caller as an ApiException.
            throw ApiException.getJsonException(e.getMessage(), ApiException.getString(e));
        }
    }

    /**
     * 同时入库，并请求上报
     */
    private void dispatchAndUpload(Context applicationCtx, Event event) {
        //入库
        if (!initialized && cacheBeforeInit(cachedEvents, event)) {
            //cache events and handle it after pipe line initialized
        } else {
            // Both messages go to the same Handler queue, so the event is stored before the upload
            // request is handled.
            sendToService(applicationCtx, ACTION_EVENT, event);
            requestUpload(applicationCtx);
        }
    }

    /**
     * 上报事件同时上报并且保存在数据库
     */
    public void logEvent(String event, Map<String, Object> params) {

        Context applicationContext = ApplicationContextHolder.get();

        Map<String, Object> paramMap = params != null ? params : new ArrayMap<String, Object>();
        Event e = new Event(event, applicationContext);
        e.add(paramMap);

        dispatchAndUpload(applicationContext, e);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private long gameStartTime = -1;

    public void logGameStart(Activity activity) {
        // Recorded so that logGameEnd adds a duration only after a matching start.
        gameStartTime = System.currentTimeMillis();
        Event event = new Event("game_start", activity);
        event.add("activity", activity.toString());
        dispatchEvent(activity, event);
    }

    public void logGameEnd(Activity activity, long duration) {
        Event event = new Event("game_end", activity);
        event.add("activity", activity.toString());
        // Reset after use, so a second end without a new start carries no duration. The value is
        // divided by 1000, so 65500 becomes 65.
        if (gameStartTime > 0) {
            event.add("duration", (duration / 1000));
            gameStartTime = -1;
        }
        dispatchEvent(activity, event);
    }

    public void setMaxUploadCount(int maxUploadCount) {
        this.maxUploadCount = maxUploadCount;
    }

    /**
     * For example, with maxUploadCount 5, the fifth stored event triggers an upload, as does every
     * later one while the store holds at least five.
     */
    private void uploadIfNeeded(Context context) {
        int size = EventStore.getInstance().size();
        if (size >= maxUploadCount) {
            uploadStoredEvents(context);
        }
    }

    private void sendToService(Context applicationContext, int action, Event event) {
        // Any failure while building or queuing is logged and swallowed, so the public log methods
        // do not throw from here.
        try {
            if (applicationContext == null) {
                LogUtil.d(JMData.TAG, "runInService context null");
                return;
            }
            Intent intent = new Intent();
            if (event != null) {
                ArrayMap<String, Object> paramMap = new ArrayMap<>();
                fillDeviceInfo(applicationContext, paramMap);
                // Global params are attached before device info. Since add keeps existing keys, a
                // global param wins over a device field of the same name, and the event's own
                // fields win over both.
                GlobalParams.attachTo(event);
                event.add(paramMap);
                intent.putExtra(EVENT_KEY, event);
                if (event.isOnCheck()) {
                    // onCheck is not parceled with the Event, so it rides as its own extra and the
                    // receiver applies it again.
                    intent.putExtra(ONCHECK_KEY, event.isOnCheck());
                }
            }
            intent.putExtra(ACTION_KEY, action);
            attachEventIndex(applicationContext, event);
            AnalyzeDispatcher.getInstance().dispatch(intent, applicationContext);
        }catch (Exception e){
            Log.e("djtest", "runInServiceException", e);
        }
    }

    //为尚无下标的事件关联一个事件下标，字段名：event_index
    public synchronized void attachEventIndex(Context context,Event event){

        if(event != null){
            Object eventIndexObj = event.getData().opt("event_index");
            if(eventIndexObj == null){
                event.add("event_index", getEventIndex(context));
                increaseEventIndex(context);
            }
        }
    }

    /**
     * Runs on the analyze thread through AnalyzeDispatcher's Handler. An event is stored and the
     * upload threshold checked, an upload request starts an upload, and a missing or unknown
     * action does nothing.
     */
    public void handleServiceIntent(Intent intent, Context service) {
        int action = intent.getIntExtra(ACTION_KEY, ACTION_NONE);
        switch (action) {
            case ACTION_EVENT:
                Event event = intent.getParcelableExtra(EVENT_KEY);
                if (event != null) {
                    if(intent.getBooleanExtra(ONCHECK_KEY, false)){
                        event.setOnCheck(true);
                    }
                }

                EventStore.getInstance().add(event);

                //未到阈值之前不能上传，需要缓存起来
                uploadIfNeeded(service);
                break;
            case ACTION_UPLOAD:
                // Because this runs on the analyze thread, the thread check in uploadStoredEvents
                // passes and the send goes to the pool.
                uploadStoredEvents(service);
                break;
            case ACTION_NONE:
            default:
                break;
        }

    }
}
