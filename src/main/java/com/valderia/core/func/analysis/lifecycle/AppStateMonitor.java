/*
 * Turns raw foreground and background signals into debounced start and end callbacks. A background
 * signal schedules the end callback 600 ms later; a foreground signal inside that window cancels
 * it and is itself ignored, so a brief switch away and back fires neither callback. The default
 * callback logs game_start or game_end through JMData and starts or stops the heartbeat.
 * setCallback replaces it, and null silences both.
 */
package com.valderia.core.func.analysis.lifecycle;

import com.valderia.core.func.analysis.JMData;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;

/**
 * 应用生命周期变化监听类
 */

public class AppStateMonitor {

    /**
     * 返回游戏或者从游戏弹框回来600毫秒内 不响应生命周期事件
     */
    private final int DEBOUNCE_MS = 600;

    private Runnable pendingEndTask = null;
    private long lastActiveTime = 0;
    LifecycleCallback callback = new LifecycleCallback() {

        @Override
        public void onForeground() {
            LogUtil.d(JMData.TAG, "onAppStart");
            //发送ievent
            JMData.onEvent("game_start", null);
            HeartbeatHandler.getInstance().startHeartbeat();
        }

        @Override
        public void onBackground() {
            LogUtil.d(JMData.TAG, "onAppEnd");
            //发送ievent
            JMData.onEvent("game_end", null);
            HeartbeatHandler.getInstance().stopHeartbeat();
        }
    };

    public void setCallback(LifecycleCallback callback) {
        this.callback = callback;
    }

    /**
     * 在前台显示
     */
    public void onForeground() {
        if (pendingEndTask != null) {
            ThreadUtil.removeCallbackOnMain(pendingEndTask);
        }

        // lastActiveTime is the last background time. It starts at 0, so the first foreground
        // signal always passes. Example: background at t and foreground at t+400 cancels the end
        // task and returns here.
        if (System.currentTimeMillis() - lastActiveTime < DEBOUNCE_MS) {
            return;
        }

        if (callback != null) {
            callback.onForeground();
        }
    }

    /**
     * 在后台显示
     */
    public void onBackground() {
        lastActiveTime = System.currentTimeMillis();
        pendingEndTask = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onBackground();
                }
            }
        };

        ThreadUtil.runOnMainThread(pendingEndTask, DEBOUNCE_MS);
    }

    interface LifecycleCallback {

        void onForeground();

        void onBackground();
    }

}
