/*
 * Sends game analytics events to the AppLog SDK and, once a server config turns it on, polls a
 * server for pending purchase records and reports each one. init fetches and decrypts the config
 * on a background thread and stores the init and autoReportPay flags. It then starts AppLog on the
 * main thread and posts the first poll message. The main-looper handler runs each poll on a
 * background thread and then re-posts itself with growing delays from reportIntervals, sharing
 * reportIndex with checkPurchaseEvent, which restarts that schedule. Ad, purchase and register
 * callbacks forward to the game helper classes, and purchase and register also log a custom event
 * through ModuleAnalysis.
 */
package com.branelin.addition_event.ocean;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.bytedance.applog.game.WhalerGameHelper;
import com.valderia.core.ModuleAnalysis;
import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.network.CoreUrlManager;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.routers.SystemConfigRequest;
import com.valderia.core.network.routers.SystemLogRequest;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.device.Puid;
import com.valderia.core.utils.encrypt.AESUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.branelin.addition_event.AddLogConfig;
import com.branelin.addition_event.IPredefinedEvent;
import com.branelin.addition_event.MarketManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * 头条的数据打点
 */
public class OceanLog implements IPredefinedEvent {

    /**
     * Log tag shared by every LogUtil call in this class.
     */
    private static final String TAG = "addition_event";

    /**
     * Lazily created singleton, assigned once under the class lock in getInstance and never reset.
     */
    private static OceanLog instance;
    /**
     * 间隔上报时间
     */
    private static final long[] reportIntervals = new long[]{5, 10, 20, 30, 60, 120, 180, 300};
    /**
     * Index into reportIntervals for the next poll delay in seconds. Each scheduled poll advances
     * it and the handler clamps it to the last slot, so a chain started by checkPurchaseEvent
     * waits 5, 10, 20, 30, 60, 120, 180 and then 300 seconds from then on. It is written both from
     * the main thread in checkPurchaseEvent and from background runnables in the handler.
     */
    private int reportIndex = 0;
    /**
     * Preferences key holding the first-init time in epoch seconds; see getInitFirstTime.
     */
    private static final String KEY_FIRST_INIT = "ocean_init_first_time";
    /**
     * Guards init so only the first call does any work. It is set before the background request
     * runs, so a config fetch that fails is not retried by a later init call.
     */
    private boolean initialized;

    /**
     * Server-controlled switch read from the config field init. Until it is true, AppLog is not
     * started and checkPurchaseEvent does nothing.
     */
    private boolean initEnabled;
    /**
     * Server-controlled flag read from the config field autoReportPay. When it is true, polled
     * purchase events are still fetched and logged but are not passed to onPurchase.
     */
    private boolean autoReportPay;

    /**
     * Private so getInstance is the only way to obtain the object.
     */
    private OceanLog() {

    }

    /**
     * Stays false until a config request has succeeded.
     */
    public boolean isAutoReportPay() {
        return autoReportPay;
    }


    /**
     * Returns the epoch-second time of the first call on this install and persists it, so every
     * later call returns the same value. A stored value below zero, including the -1 default when
     * the key is absent, counts as not yet set.
     */
    private long getInitFirstTime() {
        long time = PreferencesUtil.getLong(ApplicationContextHolder.get(), KEY_FIRST_INIT, -1L);
        if (time < 0) {
            time = System.currentTimeMillis() / 1000L;
            PreferencesUtil.putLong(ApplicationContextHolder.get(), KEY_FIRST_INIT, time);
        }
        return time;
    }

    /**
     * Builds the JSON body shared by the config and log requests; both call sites pass this same
     * string to getHeaderSign and to the request itself. A JSONException is swallowed, and
     * whatever fields were added before it are still returned.
     */
    private String buildRequestParams() {
        JSONObject jsonObject = new JSONObject();
        long time = getInitFirstTime();
        try {
            jsonObject.put("pn", ApplicationContextHolder.get().getPackageName());
            jsonObject.put("puid", Puid.getPuid(ApplicationContextHolder.get()));
            // Request time in epoch seconds; unlike initTime, it changes on every call.
            jsonObject.put("timestamp", System.currentTimeMillis() / 1000L);
            jsonObject.put("gameId", SDKConfigManager.getInstance().getStringConfig("game_id", ApplicationContextHolder.get()));
            jsonObject.put("os", "android");
            jsonObject.put("initTime", time);
            jsonObject.put("adTag", SDKConfigManager.getInstance().getFinalDistributor(ApplicationContextHolder.get()));
        } catch (JSONException e) {
        }
        return jsonObject.toString();
    }


    /**
     * Double-checked lazy creation; the lock is taken only while the instance is still null.
     */
    public static OceanLog getInstance() {
        if (instance == null) {
            synchronized (OceanLog.class) {
                if (instance == null) {
                    instance = new OceanLog();
                }
            }
        }
        return instance;
    }

    /**
     * 重新开始上报
     */
    public void checkPurchaseEvent() {
        // Does nothing until the server config has set initEnabled.
        if (!initEnabled) {
            return;
        }
        // Restarts the schedule at the first interval. Any pending poll is dropped, the next poll
        // fires after 5 seconds, and reportIndex moves to 1 so the handler's following delay is 10
        // seconds.
        this.reportIndex = 0;
        handler.removeMessages(MSG_REQUEST_SYSTEM_LOG);
        handler.sendEmptyMessageDelayed(MSG_REQUEST_SYSTEM_LOG, reportIntervals[reportIndex] * 1000);
        reportIndex += 1;
    }

    @Override
    public void init(final Context context) {
        // Only the first call proceeds; repeated calls return at once.
        if (initialized) {
            return;
        }
        initialized = true;
        // Collects the AppLog settings up front. The stored context is later cast to Activity for
        // AppLog.init.
        final AddLogConfig addLogConfig = new AddLogConfig(context);
        addLogConfig.setChannel(SDKConfigManager.getInstance().getFinalDistributor(context))
                .setEnableMac(true)
                .setEnableImei(true)
                .setUserId(Puid.getPuid(context))
                .setAppId(MarketManager.getOceanAppId());

        // Built once on the calling thread, so every retry in the loop below sends the same body
        // and timestamp.
        final String requestParams = buildRequestParams();

        // Network and decryption run off the main thread; AppLog itself is started back on the
        // main thread below.
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtil.d(TAG, "头条APPID:" + addLogConfig.getAppId());
                    ModuleAnalysis.logCustomEvent("request_system_config_start", null);
                    String responseData = null;
                    // 最多请求 3 次配置
                    for (int i = 0; i < 3; i++) {
                        // Stops after the first attempt that returned data. A failing attempt
                        // leaves responseData null and the loop tries again, up to three attempts
                        // in all.
                        if (responseData != null) {
                            break;
                        }
                        try {
                            Response<SDKServerResponse> response = CoreUrlManager.getAttribute().create(SystemConfigRequest.class)
                                    .getSystemConfig(HeaderManager.getInstance().getHeaderSign(requestParams), requestParams).execute();
                            responseData = response.body().getData();
                        } catch (Exception e) {
                        }
                    }
                    // The data arrives as a quoted string, so all double quotes are stripped
                    // before AES decryption with the key from getTargetSecret. If all three
                    // attempts failed, this line throws and the outer catch leaves initEnabled and
                    // autoReportPay false.
                    String source = responseData.replace("\"", "");
                    String targetSecret = AESUtil.getTargetSecret("SYSTEM_LOG_AES_KEY_PLACEHOLDER");
                    String decoded = AESUtil.decryptAesEcbP7_256Base64(targetSecret, source);
                    LogUtil.d(TAG, "get config data:" + decoded);
                    JSONObject configJsonObj = new JSONObject(decoded);
                    // optBoolean gives false for a missing field, so reporting stays off unless
                    // the config turns it on.
                    initEnabled = configJsonObj.optBoolean("init");
                    autoReportPay = configJsonObj.optBoolean("autoReportPay");

                    // Logs the two fetched flags as a custom analytics event.
                    Map<String, Object> stringObjectMap = new HashMap<>();
                    stringObjectMap.put("is_init", initEnabled);
                    stringObjectMap.put("is_auto_report_pay", autoReportPay);
                    ModuleAnalysis.logCustomEvent("request_system_config_end", stringObjectMap);

                    if (initEnabled) {
                        // AppLog setup and the handler's first message are posted to the main
                        // thread.
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.i(TAG, "init addLogConfig:" + addLogConfig);
                                InitConfig config = new InitConfig(addLogConfig.getAppId(), addLogConfig.getChannel());
                                config.setUriConfig(0);
                                config.setImeiEnable(addLogConfig.isEnableImei());
                                config.setMacEnable(addLogConfig.isEnableMac());
                                config.setAutoTrackEnabled(true);
                                config.setLogEnable(false);
                                AppLog.setEncryptAndCompress(true);
                                config.setEnablePlay(true);

                                ModuleAnalysis.logCustomEvent("toutiaoSDK_int", null);
                                AppLog.init(addLogConfig.getContext(), config, (Activity) addLogConfig.getContext());
                                // Starts the polling chain at once; the handler schedules every
                                // later poll itself. The first of those waits 5 seconds because
                                // reportIndex is still 0 here, unless checkPurchaseEvent has run
                                // in the meantime.
                                handler.sendEmptyMessage(MSG_REQUEST_SYSTEM_LOG);
                            }
                        });
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * The only message the handler acts on, used both to start and to continue polling.
     */
    static final int MSG_REQUEST_SYSTEM_LOG = 1;

    /**
     * Bound to the main looper so messages can be posted from any thread. Each message only hands
     * off to a background thread, which makes the request and then posts the next message itself.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REQUEST_SYSTEM_LOG) {
                ThreadUtil.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Rebuilt on every poll so the timestamp field is current.
                            final String requestParams = buildRequestParams();
                            ModuleAnalysis.logCustomEvent("request_system_log_start", null);
                            Response<SDKServerResponse> response = CoreUrlManager.getAttribute()
                                    .create(SystemLogRequest.class)
                                    .getSystemLogs(HeaderManager.getInstance().getHeaderSign(requestParams), requestParams)
                                    .execute();

                            // Same quote stripping and decryption as the config response in init.
                            String source = response.body().getData().replace("\"", "");
                            String targetSecret = AESUtil.getTargetSecret("SYSTEM_LOG_AES_KEY_PLACEHOLDER");
                            String decoded = AESUtil.decryptAesEcbP7_256Base64(targetSecret, source);
                            LogUtil.d(TAG, "get system log data:" + decoded);

                            JSONObject json = new JSONObject(decoded);
                            // A missing or empty events array is logged as has_event false, and
                            // nothing is forwarded.
                            JSONArray events = json.optJSONArray("events");
                            Map<String, Object> stringObjectMap = new HashMap<>();
                            if (events != null && events.length() > 0) {
                                stringObjectMap.put("has_event", true);

                                ModuleAnalysis.logCustomEvent("request_system_log_end", stringObjectMap);

                                for (int i = 0; i < events.length(); i++) {
                                    JSONObject event = events.getJSONObject(i);

                                    String productType = event.getString("itemType");
                                    String productName = event.getString("itemName");
                                    String productId = event.getString("itemId");
                                    String paymentMethod = event.getString("paymentMethod");
                                    String currency = event.getString("currency");
                                    // Amount in minor units; the integer division by 100 below
                                    // drops the remainder, so 1999 is reported as 19.
                                    int payAmount = event.getInt("minorAmount");

                                    // Each event is forwarded as a successful single-item purchase
                                    // only when the server left autoReportPay off; otherwise only
                                    // the has_event flag above is logged.
                                    if (!autoReportPay) {
                                        OceanLog.this.onPurchase(productType, productName, productId, 1,
                                                paymentMethod, currency, true, payAmount / 100);
                                    }
                                }
                            } else {
                                stringObjectMap.put("has_event", false);
                                ModuleAnalysis.logCustomEvent("request_system_log_end", stringObjectMap);
                            }
                        } catch (Exception e) {
                            // Any failure in the request, decryption or parsing is logged, and the
                            // schedule below still continues. An exception partway through the
                            // events skips the rest of that batch.
                            LogUtil.e(TAG, "send toutio events error:" + e);
                        }
                        // Clamps at the last slot, so once the list is used up every later poll
                        // waits 300 seconds. The increment below keeps moving past the end and is
                        // pulled back here each time.
                        if (reportIndex >= reportIntervals.length) {
                            reportIndex = reportIntervals.length - 1;
                        }
                        // Posts to this handler from the background thread, which chains the next
                        // poll.
                        sendEmptyMessageDelayed(MSG_REQUEST_SYSTEM_LOG, reportIntervals[reportIndex] * 1000);
                        reportIndex++;
                    }
                });
            }
        }
    };


    @Override
    public void onAdShow(String adType, String adNetworkName, String adNetworkSlotId, HashMap hashMap) {
        // Forwards the ad display event to the game helper unchanged.
        WhalerGameHelper.adShow(adType, adNetworkName, adNetworkSlotId, hashMap);
    }

    @Override
    public void onAdShowEnd(String adType, String adNetworkName, String adNetworkSlotId, String result, HashMap hashMap) {
        WhalerGameHelper.adShowEnd(adType, adNetworkName, adNetworkSlotId, result, hashMap);
    }

    @Override
    public void onPurchase(String contentType, String contentName, String contentID, int contentNum, String paymentChannel, String currencyType, boolean is_success, int currencyAmount) {
        // Logs the same purchase fields as a custom event through ModuleAnalysis before passing
        // them to GameReportHelper, so each purchase is recorded by both.
        Map<String, Object> map = new HashMap<>();
        map.put("is_success", is_success);
        map.put("content_type", contentType);
        map.put("content_name", contentName);
        map.put("content_id", contentID);
        map.put("content_num", contentNum);
        map.put("pay_channel", paymentChannel);
        map.put("currency", currencyType);
        map.put("currency_amount", currencyAmount);
        ModuleAnalysis.logCustomEvent("toutiaoSDK_Purchase", map);
        GameReportHelper.onEventPurchase(contentType, contentName, contentID, contentNum, paymentChannel, currencyType, is_success, currencyAmount);
    }

    @Override
    public void onRegister(String method, boolean is_success) {
        // Same double recording as onPurchase, for registration.
        Map<String, Object> map = new HashMap<>();
        map.put("method", method);
        map.put("is_success", is_success);
        ModuleAnalysis.logCustomEvent("toutiaoSDK_Register", map);
        GameReportHelper.onEventRegister(method, is_success);
    }

    @Override
    public void logCustomEvent(String eventName, Map<String, Object> map) {
        // Copies the map into a JSONObject for AppLog. A JSONException from a value JSON cannot
        // hold, such as a non-finite double, stops the copy, but the partly filled object is still
        // sent.
        JSONObject jsonObject = new JSONObject();

        try {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.onEventV3(eventName, jsonObject);
    }
}
