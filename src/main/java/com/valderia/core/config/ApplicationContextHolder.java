package com.valderia.core.config;

import android.content.Context;

import com.valderia.core.utils.LogUtil;

import java.lang.reflect.Method;

/**
 * Hands out the process's Application context to code that has no Context of its own. Nothing
 * has to register it: it is read from the framework's current ActivityThread on each call.
 */
public class ApplicationContextHolder {

    private static Method currentApplication;

    /**
     * Returns null only when no Application is running in this process yet.
     */
    public static Context get() {
        try {
            if (currentApplication == null) {
                currentApplication = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
            }
            return (Context) currentApplication.invoke(null);
        } catch (Exception e) {
            LogUtil.e("ApplicationContextHolder get error", e);
        }
        return null;
    }
}
