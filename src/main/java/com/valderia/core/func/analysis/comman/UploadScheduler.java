package com.valderia.core.func.analysis.comman;

import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.func.analysis.config.AnalyzeConfig;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.text.StringUtil;

/**
 * Uploads the stored events on a fixed period, besides the uploads the count threshold starts.
 */
public class UploadScheduler {

    private static long interval;

    private static final Runnable task = new Runnable() {
        @Override
        public void run() {
            // The pipeline exists only once JMData.init has set the analytics host.
            if (!StringUtil.isBlank(AnalyzeConfig.getInstance().getHost())) {
                EventManager.getInstance().uploadRecentEvents(ApplicationContextHolder.get());
            }
            synchronized (UploadScheduler.class) {
                ThreadUtil.removeCallbackOnMain(this);
                if (interval > 0) {
                    ThreadUtil.runOnMainThread(this, interval);
                }
            }
        }
    };

    /**
     * Starts the period or changes it (ms); 0 or less stops it.
     */
    public static synchronized void setInterval(long intervalMs) {
        ThreadUtil.removeCallbackOnMain(task);
        interval = intervalMs;
        if (intervalMs > 0) {
            ThreadUtil.runOnMainThread(task, intervalMs);
        }
    }
}
