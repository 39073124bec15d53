package com.valderia.core.utils.ui;

import android.content.Context;

/**
 * Screen metrics of the context's display.
 */
public class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * Logical density: 1.0 at 160 dpi, 2.0 at 320 dpi.
     */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Screen width in pixels for the current orientation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
