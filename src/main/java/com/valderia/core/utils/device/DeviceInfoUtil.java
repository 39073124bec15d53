package com.valderia.core.utils.device;

import android.content.Context;
import android.webkit.WebSettings;

/**
 * Device facts for requests.
 */
public class DeviceInfoUtil {

    private DeviceInfoUtil() {
    }

    /**
     * The WebView's default User-Agent; when WebView cannot be loaded, the system HTTP agent.
     */
    public static String getUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            return System.getProperty("http.agent");
        }
    }
}
