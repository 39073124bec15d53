/*
 * Counts online time on the main thread with a message that reschedules itself. Each tick adds the
 * current interval in seconds to an in-memory total reported through EventManager, and to a
 * persisted lifetime total that drives one-off first-day events. Once checkOnlineTimeLimits has
 * run, each tick also adds to a per-day, per-account total checked against OnlineParams limits,
 * which post ONLINE_TIME events on EventBus. startHeartbeat and stopHeartbeat resume and pause the
 * tick, carrying the unused part of the delay across the pause. Limit bookkeeping lives in
 * preferences, with a comma-joined key list per account so a new day can wipe the previous day's
 * entries.
 */
package com.valderia.core.func.analysis.lifecycle;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.greenrobot.eventbus.EventBus;
import com.valderia.core.ModuleAnalysis;
import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.event_bus.SDKEventBusMsgInfo;
import com.valderia.core.event_bus.SDKEventBusMsgType;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.func.analysis.comman.EventManager;
import com.valderia.core.func.open_params.OnlineParams;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

public class HeartbeatHandler extends Handler {

    private static final String LOG_TAG = JMData.TAG;

    private static final int MSG_HEARTBEAT = 19;
    private static final HeartbeatHandler instance = new HeartbeatHandler(Looper.getMainLooper());
    // 心跳间隔时间
    private final int[] intervals = new int[]{10, 20, 30, 60};
    /**
     * maxIndex is the last index of intervals. index stops there, so ticks come after 10, 20 and
     * 30 seconds and then every 60 seconds.
     */
    private final int maxIndex = 3;
    private int index = 0;
    /**
     * Delay before the next tick in milliseconds. stopHeartbeat lowers it by the time already
     * waited, so a restart waits only for the rest.
     */
    private long nextDelayMs = intervals[0] * 1000;
    // 总的时长
    private long totalDurationMs = 0;

    // 是否启用在线时长限制检查
    private boolean heartbeatEnabled;

    /**
     * Set once a "return" limit fires and never reset in this class, so that rule posts at most
     * once while this singleton lives.
     */
    private boolean returnTriggered;

    /**
     * Start of the current wait. It is set on start and after each tick, and read by
     * stopHeartbeat.
     */
    private long lastTickTime = 0;

    HeartbeatHandler(Looper looper) {
        super(looper);
    }

    public static HeartbeatHandler getInstance() {
        return instance;
    }

    /**
     * Reads the lifetime online seconds that handleMessage adds up under native_online_duration.
     */
    public long getNativeOnlineDuration() {
        long duration = PreferencesUtil.getLong(ApplicationContextHolder.get(), "native_online_duration");
        return duration;
    }

    /**
     * 启动心跳检测
     */
    public void startHeartbeat() {
        lastTickTime = System.currentTimeMillis();
        sendEmptyMessageDelayed(MSG_HEARTBEAT, nextDelayMs);
        LogUtil.d(LOG_TAG, "onReStartHeartBeat--nextTimeHeartSeconds: " + nextDelayMs);
    }

    /**
     * 结束心跳
     */
    public void stopHeartbeat() {
        removeMessages(MSG_HEARTBEAT);
        // Example: a 20 s wait stopped after 8 s leaves nextDelayMs at 12000, so the next start
        // fires after 12 s. If the pause ran past the remaining delay, the value goes negative and
        // Handler treats it as no delay.
        long useHeartSeconds = System.currentTimeMillis() - lastTickTime;
        nextDelayMs -= useHeartSeconds;
        LogUtil.d(LOG_TAG, "onStopHeartBeat---useHeartSeconds: " + useHeartSeconds + "---nextTimeHeartSeconds: " + nextDelayMs);
    }

    /**
     * Enables the limit checks in handleMessage and runs them once right away without adding time,
     * so limits already met by today's stored total fire at once.
     */
    public void checkOnlineTimeLimits() {
        heartbeatEnabled = true;
        // 达到在线参数阈值的回调
        Context context = ApplicationContextHolder.get();
        List<OnlineParams.OnlineTimeLimit> onlineTimeLimits = OnlineParams.getInstance().getOnlineTimeLimits();
        if (onlineTimeLimits.size() > 0) {
            // Limits are tracked per account id, read from the game-account-id header. With no
            // account id, nothing is checked or stored.
            String accountId = HeaderManager.getInstance().getHeadersMap().get("game-account-id");
            if (!StringUtil.isBlank(accountId) && heartbeatEnabled) {
                // 拿到origin 时间
                Calendar date = Calendar.getInstance(TimeZone.getTimeZone("Asia/Ho_Chi_Minh"));
                int year = date.get(Calendar.YEAR);
                int month = date.get(Calendar.MONTH) + 1;
                int day = date.get(Calendar.DAY_OF_MONTH);
                // The day key is year, 1-based month and day joined with no separators or padding.
                // It is taken in the Asia/Ho_Chi_Minh zone, so the day rolls over at that zone's
                // midnight.
                String currentTime = year + String.valueOf(month) + day;
                LogUtil.i("HeartbeatHandler " + "当前时间：" + currentTime);
                String onlineTimeLimitKeys = "onlineTimeLimit_key_" + accountId;

                String totalTimeKey = currentTime + "_onlineTimeLimit_totalTime_" + accountId;
                // The stored list is the set's toString without its brackets, so it is split back
                // on ", ". For example, keys a and b are stored as "a, b".
                String onlineTimeLimit = PreferencesUtil.getString(context, onlineTimeLimitKeys);
                HashSet<String> keys = new HashSet<String>();
                if (null != onlineTimeLimit) {
                    keys.addAll(Arrays.asList(onlineTimeLimit.split(", ")));
                }
                // On a new day, each key recorded for this account is deleted, clearing the
                // previous day's total and continue flags, and the list starts over.
                if (!currentTime.equals(PreferencesUtil.getString(context, "onlineTimeLimit_daystring"))) {
                    for (String key : keys) {
                        PreferencesUtil.removeKey(context, key);
                    }
                    keys.clear();
                }
                PreferencesUtil.putString(context, "onlineTimeLimit_daystring", currentTime);
                keys.add("onlineTimeLimit_daystring");
                // Today's total in seconds, compared below with each limit's minutes times 60. For
                // example, a 30-minute limit is met at 1800.
                long existTime = PreferencesUtil.getLong(context, totalTimeKey, 0);
                existTime += 0;
                PreferencesUtil.putLong(context, totalTimeKey, existTime);
                keys.add(totalTimeKey);
                // Limits are scanned in list order, and the loop stops after the first event
                // posted, so one call posts at most one event. A met "return" rule that has
                // already fired does not stop the scan.
                for (OnlineParams.OnlineTimeLimit limit : onlineTimeLimits) {
                    LogUtil.i("HeartbeatHandler " + "onlineTimeLimit:" + limit);
                    if (existTime >= limit.getTimeMinute() * 60f) {
                        if ("return".equals(limit.getRule())) {
                            if (!returnTriggered) {
                                LogUtil.i("HeartbeatHandler " + "达到阈值:退出游戏");
                                EventBus.getDefault().post(new SDKEventBusMsgInfo(SDKEventBusMsgType.ONLINE_TIME, "return"));
                                returnTriggered = true;
                                break;
                            }
                        } else if ("continue".equals(limit.getRule())) {
                            // "continue" is marked in preferences per day, account, rule and
                            // minutes, so each limit fires once per day across restarts.
                            if (!PreferencesUtil.getBoolean(context, currentTime + "_onlineTimeLimit_continue_" + accountId + limit.getRule() + limit.getTimeMinute())) {
                                LogUtil.i("HeartbeatHandler " + "达到阈值：继续游戏");
                                PreferencesUtil.putBoolean(context, currentTime + "_onlineTimeLimit_continue_" + accountId + limit.getRule() + limit.getTimeMinute(), true);
                                keys.add(currentTime + "_onlineTimeLimit_continue_" + accountId + limit.getRule() + limit.getTimeMinute());
                                EventBus.getDefault().post(new SDKEventBusMsgInfo(SDKEventBusMsgType.ONLINE_TIME, "continue"));
                                break;
                            }
                        }
                    }
                }
                // Writes the key list back in the same bracketless form it was read in.
                PreferencesUtil.putString(context, onlineTimeLimitKeys, keys.toString().substring(1, keys.toString().length() - 1));
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // totalDurationMs sums interval seconds: after ticks of 10, 20, 30 and 60 it holds 10, 30,
        // 60 and 120.
        totalDurationMs += intervals[index];
        LogUtil.d(LOG_TAG, "HeartbeatHandler---duration: " + totalDurationMs + "---curPos: " + index);
        // Analyze 上报在线时长
        EventManager.getInstance().reportOnlineTime(totalDurationMs, intervals[index]);

        // 首日内在线时长达到各阈值时各上报一次
        Context context = ApplicationContextHolder.get();
        // Lifetime online seconds, kept across sessions in preferences.
        long nativeOnlineDuration = PreferencesUtil.getLong(context, "native_online_duration", 0);
        nativeOnlineDuration = nativeOnlineDuration + intervals[index];
        PreferencesUtil.putLong(context, "native_online_duration", nativeOnlineDuration);
        // Within 24 hours of the time stored under 24hours_active, the else-if chain checks only
        // the highest threshold reached and logs it once through its flag. The thresholds are in
        // seconds, from 18000 (300 minutes) down to 3600 (60 minutes); at 5410 s, for example,
        // only day1_online_90m is checked. Outside that window, all the flags are removed.
        if (new Date(System.currentTimeMillis()).getTime() - PreferencesUtil.getLong(context, "24hours_active") <= 24 * 60 * 60 * 1000) {
            // day1_online_xxm key
            if (18000 <= nativeOnlineDuration) {
                if (!PreferencesUtil.getBoolean(context, "day1_online_300m")) {
                    ModuleAnalysis.logCustomEvent("day1_online_300m", null, true);
                    PreferencesUtil.putBoolean(context, "day1_online_300m", true);
                }
            } else if (14400 <= nativeOnlineDuration) {
                if (!PreferencesUtil.getBoolean(context, "day1_online_240m")) {
                    ModuleAnalysis.logCustomEvent("day1_online_240m", null, true);
                    PreferencesUtil.putBoolean(context, "day1_online_240m", true);
                }
            } else if (10800 <= nativeOnlineDuration) {
                if (!PreferencesUtil.getBoolean(context, "day1_online_180m")) {
                    ModuleAnalysis.logCustomEvent("day1_online_180m", null, true);
                    PreferencesUtil.putBoolean(context, "day1_online_180m", true);
                }
            } else if (9000 <= nativeOnlineDuration) {
                if (!PreferencesUtil.getBoolean(context, "day1_online_150m")) {
                    ModuleAnalysis.logCustomEvent("day1_online_150m", null, true);
                    PreferencesUtil.putBoolean(context, "day1_online_150m", true);
                }
            } else if (7200 <= nativeOnlineDuration) {
                if (!PreferencesUtil.getBoolean(context, "day1_online_120m")) {
                    ModuleAnalysis.logCustomEvent("day1_online_120m", null, true);
                    PreferencesUtil.putBoolean(context, "day1_online_120m", true);
                }
            } else if (5400 <= nativeOnlineDuration) {
                if (!PreferencesUtil.getBoolean(context, "day1_online_90m")) {
                    ModuleAnalysis.logCustomEvent("day1_online_90m", null, true);
                    PreferencesUtil.putBoolean(context, "day1_online_90m", true);
                }
            } else if (3600 <= nativeOnlineDuration) {
                if (!PreferencesUtil.getBoolean(context, "day1_online_60m")) {
                    ModuleAnalysis.logCustomEvent("day1_online_60m", null, true);
                    PreferencesUtil.putBoolean(context, "day1_online_60m", true);
                }
            }
        } else {
            PreferencesUtil.removeKey(context, "day1_online_300m");
            PreferencesUtil.removeKey(context, "day1_online_240m");
            PreferencesUtil.removeKey(context, "day1_online_180m");
            PreferencesUtil.removeKey(context, "day1_online_150m");
            PreferencesUtil.removeKey(context, "day1_online_120m");
            PreferencesUtil.removeKey(context, "day1_online_90m");
            PreferencesUtil.removeKey(context, "day1_online_60m");
        }
        // 达到在线参数阈值的回调
        List<OnlineParams.OnlineTimeLimit> onlineTimeLimits = OnlineParams.getInstance().getOnlineTimeLimits();
        if (onlineTimeLimits.size() > 0) {
            String accountId = HeaderManager.getInstance().getHeadersMap().get("game-account-id");
            // Same per-day limit check as checkOnlineTimeLimits, except that today's total grows
            // by this tick's interval. It runs only after checkOnlineTimeLimits has set
            // heartbeatEnabled.
            if (!StringUtil.isBlank(accountId) && heartbeatEnabled) {
                // 拿到origin 时间
                Calendar date = Calendar.getInstance(TimeZone.getTimeZone("Asia/Ho_Chi_Minh"));
                int year = date.get(Calendar.YEAR);
                int month = date.get(Calendar.MONTH) + 1;
                int day = date.get(Calendar.DAY_OF_MONTH);
                String currentTime = year + String.valueOf(month) + day;
                LogUtil.i("HeartbeatHandler " + "当前时间：" + currentTime);
                String onlineTimeLimitKeys = "onlineTimeLimit_key_" + accountId;

                String totalTimeKey = currentTime + "_onlineTimeLimit_totalTime_" + accountId;
                String onlineTimeLimit = PreferencesUtil.getString(context, onlineTimeLimitKeys);
                HashSet<String> keys = new HashSet<String>();
                if (null != onlineTimeLimit) {
                    keys.addAll(Arrays.asList(onlineTimeLimit.split(", ")));
                }
                if (!currentTime.equals(PreferencesUtil.getString(context, "onlineTimeLimit_daystring"))) {
                    for (String key : keys) {
                        PreferencesUtil.removeKey(context, key);
                    }
                    keys.clear();
                }
                PreferencesUtil.putString(context, "onlineTimeLimit_daystring", currentTime);
                keys.add("onlineTimeLimit_daystring");
                long existTime = PreferencesUtil.getLong(context, totalTimeKey, 0);
                existTime += intervals[index];
                PreferencesUtil.putLong(context, totalTimeKey, existTime);
                keys.add(totalTimeKey);
                for (OnlineParams.OnlineTimeLimit limit : onlineTimeLimits) {
                    LogUtil.i("HeartbeatHandler " + "onlineTimeLimit:" + limit);
                    if (existTime >= limit.getTimeMinute() * 60f) {
                        if ("return".equals(limit.getRule())) {
                            if (!returnTriggered) {
                                LogUtil.i("HeartbeatHandler " + "达到阈值:退出游戏");
                                EventBus.getDefault().post(new SDKEventBusMsgInfo(SDKEventBusMsgType.ONLINE_TIME, "return"));
                                returnTriggered = true;
                                break;
                            }
                        } else if ("continue".equals(limit.getRule())) {
                            if (!PreferencesUtil.getBoolean(context, currentTime + "_onlineTimeLimit_continue_" + accountId + limit.getRule() + limit.getTimeMinute())) {
                                LogUtil.i("HeartbeatHandler " + "达到阈值：继续游戏");
                                PreferencesUtil.putBoolean(context, currentTime + "_onlineTimeLimit_continue_" + accountId + limit.getRule() + limit.getTimeMinute(), true);
                                keys.add(currentTime + "_onlineTimeLimit_continue_" + accountId + limit.getRule() + limit.getTimeMinute());
                                EventBus.getDefault().post(new SDKEventBusMsgInfo(SDKEventBusMsgType.ONLINE_TIME, "continue"));
                                break;
                            }
                        }
                    }
                }
                PreferencesUtil.putString(context, onlineTimeLimitKeys, keys.toString().substring(1, keys.toString().length() - 1));
            }
        }
        // Resets the wait start before rescheduling, so a later stopHeartbeat measures from this
        // tick.
        lastTickTime = System.currentTimeMillis();
        // Moves to the next interval until the last one, then stays at 60 s. The delay is reset
        // here in full, replacing any shortened value left by stopHeartbeat.
        if (index < maxIndex) {
            ++index;
        }
        nextDelayMs = intervals[index] * 1000;
        sendEmptyMessageDelayed(MSG_HEARTBEAT, nextDelayMs);

        super.handleMessage(msg);
    }

}
