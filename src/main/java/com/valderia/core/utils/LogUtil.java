/*
 * Sends leveled log messages to Android logcat under a prefixed tag, filtered by one shared static
 * threshold. It can also copy each emitted line to a file through a writer method found by
 * reflection. The two-argument d, e and i methods do the filtering and tagging, and the
 * one-argument overloads pass a null sub-tag, which becomes core. getErrorDetail turns a Throwable
 * into multi-line text for e, and printJson pretty-prints JSON between box borders through d.
 */
package com.valderia.core.utils;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LogUtil {
    private static String logTag = "sharesdk";
    /**
     * A message is emitted when its level constant is >= this threshold, so the default Error
     * level lets only e through.
     */
    private static int logLevel = LogUtil.Log_Level_Error;
    private static boolean logInFile = false;
    /**
     * Cached by writeIntoFile after its first successful lookup.
     */
    private static Method writeLogMethod;

    /**
     * Higher values mean more severe: setLevel(Log_Level_Debug) shows d and e but not i.
     */
    public static final int Log_Level_Info = 0;
    public static final int Log_Level_Debug = 1;
    public static final int Log_Level_Error = 2;

    private LogUtil() {
        super();
    }

    private static void printBorder(boolean isTop) {
        printBorder(null, isTop);
    }

    public static void d(String info) {
        d(null, info);
    }

    public static void e(String info) {
        e(null, info);
    }
    
    /**
     * A null title is concatenated as the text null.
     */
    public static void e(String title, Throwable e) {
        if (e == null) {
            e(title + ": null");
        } else {
            e(title + ": " + getErrorDetail(e));
        }
        
    }
    
    public static void e(Throwable e) {        
        e(getErrorDetail(e));
    }

    public static String getErrorDetail(Throwable e) {
        if (e == null) {
            return "Exception null";
        }

        StringBuilder sb = new StringBuilder();
        // After this header, each stack frame becomes one line such as
        // Foo.java(42):com.example.Foo:bar.
        sb.append("Caused By:").append(e).append("\n");
        StackTraceElement[] element = e.getStackTrace();
        for (StackTraceElement element1 : element) {
            sb.append(element1.getFileName()).append("(").append(element1.getLineNumber()).append("):")
                    .append(element1.getClassName()).append(":").append(element1.getMethodName()).append("\n");
        }

        // Only an InvocationTargetException's target is appended, recursively; getCause chains of
        // other exceptions are not followed.
        if (e instanceof InvocationTargetException) {
            sb.append(getErrorDetail(((InvocationTargetException) e).getTargetException()));
        }

        return sb.toString();
    }

    public static int getLogLevel() {
        return LogUtil.logLevel;
    }

    public static void i(String info) {
        i(null, info);
    }

    public static void printJson(String headString, String msg) {
        printJson(null, headString, msg);
    }

    public static void setLevel(int Log_Level) {
        LogUtil.logLevel = Log_Level;
    }

    public static void setLogInFile(boolean on) {
        logInFile = on;
    }

    public static void setTag(String tag) {
        // Null or empty tags are ignored, so the previous prefix stays.
        if (tag != null && tag.length() > 0) {
            logTag = tag;
        }
    }

    public static void writeIntoFile(String log) {
        try {
            // The writer is looked up once and cached; if the class is absent, writeLogMethod
            // stays null, so every call retries and prints the failure.
            if (writeLogMethod == null) {
                Class<?> c = Class.forName("com.valderia.core.func.test_tool.JDTestHelper");
                writeLogMethod = c.getMethod("writeLogToFile", String.class);
            }

            // It is invoked with a null receiver, so the target must be a static method taking one
            // String.
            writeLogMethod.invoke(null, log);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void printBorder(String tag, boolean isTop) {
        if (isTop) {
            d(
                    tag,
                    "╔═══════════════════════════════════════════════════════════════════════════════════════");
        } else {
            d(
                    tag,
                    "╚═══════════════════════════════════════════════════════════════════════════════════════");
        }
    }

    public static void d(String subTag, String info) {
        // The tag becomes logTag-subTag, giving sharesdk-core when no sub-tag or tag is set.
        if (LogUtil.Log_Level_Debug >= logLevel) {
            if (subTag == null) {
                subTag = "core";
            }
            subTag = logTag + "-" + subTag;
            Log.d(subTag, info);
            if (logInFile) {
                writeIntoFile(subTag + " d: " + info);
            }
        }
    }

    public static void e(String subTag, String info) {
        if (LogUtil.Log_Level_Error >= logLevel) {
            if (subTag == null) {
                subTag = "core";
            }
            subTag = logTag + "-" + subTag;
            // A null info is replaced in logcat by info null, while the file line receives the
            // text null.
            if (info != null) {
                Log.e(subTag, info);
            } else {
                Log.e(subTag, "info null");
            }

            if (logInFile) {
                writeIntoFile(subTag + " e: " + info);
            }
        }
    }

    public static void i(String subTag, String info) {
        // Info is the lowest level, so it prints only when logLevel is Log_Level_Info.
        if (LogUtil.Log_Level_Info >= logLevel) {
            if (subTag == null) {
                subTag = "core";
            }
            subTag = logTag + "-" + subTag;
            Log.i(subTag, info);
            if (logInFile) {
                writeIntoFile(subTag + " i: " + info);
            }
        }
    }

    public static void printJson(String tag, String headString, String msg) {

        String message;

        try {
            // msg must be non-null, because only JSONException is caught here.
            if (msg.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(msg);
                message = jsonObject.toString(4);// 返回格式化的json字符串，其中的数字4是缩进字符数
            } else if (msg.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(msg);
                message = jsonArray.toString(4);
            } else {
                message = msg;
            }
        } catch (JSONException e) {
            // Text that starts like JSON but does not parse is printed unchanged.
            message = msg;
        }

        printBorder(tag, true);
        // The header becomes the first boxed line.
        message = headString + System.getProperty("line.separator") + message;
        String[] lines = message.split(Objects.requireNonNull(System.getProperty("line.separator")));
        for (String line : lines) {
            // Every line goes through d, so the box appears only at Debug level or lower, and
            // under the same tag.
            d(tag, "║ " + line);
        }
        printBorder(tag, false);
    }

}
