/*
 * Wraps SharedPreferences so that every overload ends in a form that takes a file name; the short
 * forms fill in the default file and a default value of null, false, 0 or 0L. Each put opens an
 * editor, sets one key and commits, so the boolean returned is that write's result.
 * Feedback-market flags are ordinary booleans in the default file under a prefixed key.
 */
package com.valderia.core.utils.io;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences access. Calls without a file name use the SDK's default file; the others
 * name their own file. Writes are committed at once and return whether that succeeded.
 */
public class PreferencesUtil {

    /**
     * Name of the default preferences file; renaming it would leave values stored under the old
     * name unread.
     */
    private static final String DEFAULT_NAME = "sdk_preferences";
    /**
     * Keeps market flags in their own key space inside the default file.
     */
    private static final String FEEDBACK_MARKET_PREFIX = "feedback_market_";

    private PreferencesUtil() {
    }

    /**
     * Looked up by name on each call; MODE_PRIVATE keeps the file to this app.
     */
    private static SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return getString(context, DEFAULT_NAME, key, null);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getString(context, DEFAULT_NAME, key, defaultValue);
    }

    /**
     * Every getString overload ends here; defaultValue comes back only when the key is absent from
     * that file.
     */
    public static String getString(Context context, String name, String key, String defaultValue) {
        return prefs(context, name).getString(key, defaultValue);
    }

    public static boolean putString(Context context, String key, String value) {
        return putString(context, DEFAULT_NAME, key, value);
    }

    /**
     * commit writes synchronously and returns its result, so this blocks the calling thread until
     * the write has finished.
     */
    public static boolean putString(Context context, String name, String key, String value) {
        return prefs(context, name).edit().putString(key, value).commit();
    }

    /**
     * Short getters default to false, 0 or 0L, which look the same as a stored false or 0;
     * containsKey tells them apart in the default file.
     */
    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, DEFAULT_NAME, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getBoolean(context, DEFAULT_NAME, key, defaultValue);
    }

    public static boolean getBoolean(Context context, String name, String key, boolean defaultValue) {
        return prefs(context, name).getBoolean(key, defaultValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        return putBoolean(context, DEFAULT_NAME, key, value);
    }

    public static boolean putBoolean(Context context, String name, String key, boolean value) {
        return prefs(context, name).edit().putBoolean(key, value).commit();
    }

    public static int getInt(Context context, String key) {
        return getInt(context, DEFAULT_NAME, key, 0);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getInt(context, DEFAULT_NAME, key, defaultValue);
    }

    public static int getInt(Context context, String name, String key, int defaultValue) {
        return prefs(context, name).getInt(key, defaultValue);
    }

    public static boolean putInt(Context context, String key, int value) {
        return putInt(context, DEFAULT_NAME, key, value);
    }

    public static boolean putInt(Context context, String name, String key, int value) {
        return prefs(context, name).edit().putInt(key, value).commit();
    }

    public static long getLong(Context context, String key) {
        return getLong(context, DEFAULT_NAME, key, 0L);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return getLong(context, DEFAULT_NAME, key, defaultValue);
    }

    public static long getLong(Context context, String name, String key, long defaultValue) {
        return prefs(context, name).getLong(key, defaultValue);
    }

    public static boolean putLong(Context context, String key, long value) {
        return putLong(context, DEFAULT_NAME, key, value);
    }

    public static boolean putLong(Context context, String name, String key, long value) {
        return prefs(context, name).edit().putLong(key, value).commit();
    }

    /**
     * Float, contains and remove reach only the default file; there is no named-file form of them.
     */
    public static float getFloat(Context context, String key, float defaultValue) {
        return prefs(context, DEFAULT_NAME).getFloat(key, defaultValue);
    }

    public static boolean putFloat(Context context, String key, float value) {
        return prefs(context, DEFAULT_NAME).edit().putFloat(key, value).commit();
    }

    public static boolean containsKey(Context context, String key) {
        return prefs(context, DEFAULT_NAME).contains(key);
    }

    public static boolean removeKey(Context context, String key) {
        return prefs(context, DEFAULT_NAME).edit().remove(key).commit();
    }

    /**
     * Whether the app-market package has been recorded as one the player was sent to for feedback.
     */
    public static boolean isFeedbackedMarket(Context context, String marketPackage) {
        // The key is the prefix plus the package, so "com.example.market" reads
        // "feedback_market_com.example.market"; a package never recorded reads false.
        return getBoolean(context, FEEDBACK_MARKET_PREFIX + marketPackage, false);
    }

    /**
     * Only ever stores true; clearing a flag takes removeKey with the full prefixed key.
     */
    public static boolean setFeedbackMarket(Context context, String marketPackage) {
        return putBoolean(context, FEEDBACK_MARKET_PREFIX + marketPackage, true);
    }
}
