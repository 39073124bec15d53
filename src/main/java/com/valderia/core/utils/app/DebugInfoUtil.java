/*
 * Enables full logging when a file named eesdag exists in an ees directory on external storage.
 * The check runs once and its result is cached in the static debugEnabled, so adding or removing
 * the file takes effect only in a new process.
 */
package com.valderia.core.utils.app;

import android.content.Context;
import android.os.Environment;

import com.valderia.core.utils.LogUtil;

import java.io.File;

/**
 * Debug 信息工具类
 */
public class DebugInfoUtil {

    private final String prefsName = "ofni_gubed_pref";
    private final String stateKey = "state";
    /**
     * null means the marker file has not been checked yet.
     */
    private static Boolean debugEnabled;

    private static final String lastStartLogName = "debug_info_last_start_log";
    private static final String debugDirName = "ees";
    private static final String debugFileName = "eesdag";
    private static final String debugInfoDirName = "debug_info";

    /**
     * 返回 ees 目录下的 eesdag 标记文件
     *
     * @return File 标记文件
     */
    private static File getDebugFlagFile() {
        File sdcard = Environment.getExternalStorageDirectory();
        File debugDir = new File(sdcard, debugDirName);
        // Checking the flag creates the ees directory if it is missing, but it does not create the
        // marker file.
        if (!debugDir.exists()) {
            debugDir.mkdir();
        }
        File logFile = new File(debugDir, debugFileName);
        return logFile;
    }

    public DebugInfoUtil() {
    }

    /**
     * 初始化 debug 日志信息，Debug 状态才显示
     *
     * @param context 上下文
     */
    public static void init(Context context) {
        try {
            if (isBebugEnable(context)) {
                LogUtil.setLevel(0);
            }
        } catch (Exception ignored) {
        }
    }


    public static boolean isBebugEnable(Context context) {
        // Later calls reuse the cached result, whatever context they pass.
        if (debugEnabled == null) {
            refreshDebugEnabled(context);
        }
        return debugEnabled;
    }


    @SuppressWarnings("deprecation")
    private static void refreshDebugEnabled(Context context) {
        try {
            // If the storage check throws, debugEnabled stays null.
            debugEnabled = new Boolean(getDebugFlagFile().exists());
        } catch (Exception ignored) {
        }
    }

}
