package com.valderia.ui.inner;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops clicks coming within a second of the last one it passed on.
 */
public abstract class OnThrottleClickListener implements View.OnClickListener {
    private static final long INTERVAL_MS = 1000;
    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        onThrottleClick(v);
    }

    protected abstract void onThrottleClick(View v);
}
