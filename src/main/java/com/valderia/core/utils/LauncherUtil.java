/*
 * Tracks app launch statistics in the launch_pre preferences file: total launches, distinct launch
 * days, the run of consecutive launch days, the last launch time, and first-launch flags for the
 * app and for each version code. onLauncher updates all of these and is meant to run once per
 * launch. It reads the previous launch time before storing the current one, then compares the two
 * by calendar day. The getters return defaults that describe a never-launched app.
 * getNotLaunchDayCount must run before onLauncher to see the gap since the previous launch.
 */
package com.valderia.core.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.valderia.core.utils.io.PreferencesUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class LauncherUtil {
    public static final long TIME_ONEHOUSE = 60 * 60 * 1000; // 1小时
    public static final long TIME_ONEMINUTE = 60 * 1000; // 1分钟
    public static final long TIME_ONEDAY = 24 * 60 * 60 * 1000;// 1天

    public final static String PRE_NAME = "launch_pre";
    final static String FIRST_LAUNCH_KEY = "first_launch";
    final static String LAST_LAUNCH_TIME_KEY = "last_launch_time";
    final static String LAUNCH_DAY_COUNT_KEY = "launch_day_count";
    final static String CONTINU_LAUNCH_DAY_COUNT_KEY = "continu_launch_day_count";
    public static final String KEY_LAST_SHARE_TIME = "last_share_time";

    /**
     * The streak defaults to 1 because a first launch never writes this key, so a fresh install
     * reads as a one-day streak.
     */
    public static int getContinuLauncherDayCount(Context context) {
        // 连续启动
        return PreferencesUtil.getInt(context, PRE_NAME,
                CONTINU_LAUNCH_DAY_COUNT_KEY, 1);
    }

    /**
     * Returns the timestamp stored by onLauncher, which is the start of the current launch once
     * onLauncher has run; 0 means no launch has been recorded.
     */
    public static long getLastLaunchTime(Context context) {
        return PreferencesUtil.getLong(context, PRE_NAME, LAST_LAUNCH_TIME_KEY,
                0);
    }

    /**
     * 获取启动次数
     */
    public static int getLauncherCount(Context context) {
        // Any failure reading the counter is reported as zero launches, so onLauncher then
        // restarts the count at 1.
        try {
            return PreferencesUtil.getInt(context, PRE_NAME, "lc_count",0);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int getLauncherDayCount(Context context) {
        // Counts distinct calendar days with a launch; it is 0 before the first onLauncher call.
        return PreferencesUtil.getInt(context, PRE_NAME, LAUNCH_DAY_COUNT_KEY, 0);
    }

    public static int getNotLaunchDayCount(Context context) {
        // The result shows the gap only if this runs before onLauncher, because onLauncher
        // overwrites the stored time with the current time.
        long now = System.currentTimeMillis();
        long last = PreferencesUtil.getLong(context, PRE_NAME, LAST_LAUNCH_TIME_KEY, 0);
        long day_l = now - last;
        // A stored time equal to or later than now, as after a clock change, counts as zero days.
        if (day_l <= 0) {
            return 0;
        }
        // Integer division drops partial days: 50 hours since the last launch gives 50 / 24 = 2.
        return (int) (day_l / TIME_ONEDAY);
    }

    /**
     * 判断程序是否第一次启动
     *
     * @return true：第一次，false：已启动过
     */
    public static boolean isFirstLaunchApp(Context context) {
        // Defaults to true while the key is absent; only setNotFirstLaunchCursion writes it to
        // false.
        return PreferencesUtil.getBoolean(context, PRE_NAME, FIRST_LAUNCH_KEY, true);
    }

    /**
     * 判断是否当前版本第一次启动
     */
    public static boolean isFirstLaunchCurVersion(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int versionCode = packageInfo.versionCode;
            // The key has the version code appended, so versionCode 12 reads first_launch12 and
            // each new version starts as unseen.
            boolean isFirst = PreferencesUtil.getBoolean(context, PRE_NAME,
                    FIRST_LAUNCH_KEY + versionCode, true);
            return isFirst;
        } catch (Exception e) {
            LogUtil.e(new Throwable().getStackTrace()[0].toString() + " Exception ", e);
            // If the package info cannot be read, the version is treated as a first launch.
            return true;
        }
    }

    public static void onLauncher(Context context) {
        try {
            // The counter grows on every call, including repeated launches on the same day.
            int count = getLauncherCount(context);
            PreferencesUtil.putInt(context, PRE_NAME, "lc_count", count + 1);
            long lnow = System.currentTimeMillis();
            // The previous launch time must be read before it is overwritten below, because the
            // day comparisons need the old value.
            long last_luanch_time = PreferencesUtil.getLong(context, PRE_NAME,
                    LAST_LAUNCH_TIME_KEY, 0);
            PreferencesUtil.putLong(context, PRE_NAME, LAST_LAUNCH_TIME_KEY, lnow);
            // On a first launch the day count starts at 1 and the first-launch flags are cleared;
            // the streak key stays unwritten, so its getter's default of 1 applies.
            if (isFirstLaunchApp(context)) {
                PreferencesUtil.putLong(context, PRE_NAME, LAST_LAUNCH_TIME_KEY, lnow);
                setLauncherDayCount(context, 1);
                setNotFirstLaunchCursion(context);
            } else {
                int launch_day_count = getLauncherDayCount(context);
                // Launches on the same calendar day leave the day counters unchanged.
                if (!isSameDay(last_luanch_time, lnow)) {
                    setLauncherDayCount(context, launch_day_count + 1);
                    // If the last launch was at 22:00 yesterday and now is 09:00 today, the old
                    // time falls in the 24 hours before today's midnight and the streak grows. A
                    // last launch two days earlier resets the streak to 1.
                    if (isWithinOneDay(last_luanch_time, lnow)) {
                        int cont3 = getContinuLauncherDayCount(context);
                        setContinuLauncherDayCount(context, cont3 + 1);
                    } else {
                        setContinuLauncherDayCount(context, 1);
                    }
                }
            }
        } catch (Throwable e) {
            // Every Throwable, including Errors, is printed and swallowed; preference writes made
            // before the failure are kept.
            e.printStackTrace();
        }
    }

    public static void setContinuLauncherDayCount(Context context, int daycount) {
        Log.d("DialogAskToRate", "setContinuLauncherDayCount---------" + daycount);
        PreferencesUtil.putInt(context, PRE_NAME, CONTINU_LAUNCH_DAY_COUNT_KEY, daycount);
    }

    public static void setLauncherDayCount(Context context, int daycount) {
        PreferencesUtil.putInt(context, PRE_NAME, LAUNCH_DAY_COUNT_KEY, daycount);
    }

    /**
     * 设置非首次启动标识
     */
    public static void setNotFirstLaunchCursion(Context context) {
        // The global flag is written before the package lookup, so it is cleared even when that
        // lookup throws.
        Boolean valueOf = false;
        PreferencesUtil.putBoolean(context, PRE_NAME, FIRST_LAUNCH_KEY, valueOf);
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            int versionCode = packageInfo.versionCode;
            // Clears the per-version flag that isFirstLaunchCurVersion reads.
            PreferencesUtil.putBoolean(context, PRE_NAME, FIRST_LAUNCH_KEY
                    + versionCode, valueOf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断两个时间戳是否是同一天
     */
    private static boolean isSameDay(long date_l1, long date_l2) {
        // Compares year, month and day in the default time zone through Calendar rather than
        // elapsed time, so 23:59 and 00:01 the next day count as different days.
        Date date1 = new Date(date_l1);
        Date date2 = new Date(date_l2);
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        boolean isSameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
        boolean isSameMonth = isSameYear
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
        boolean isSameDate = isSameMonth
                && cal1.get(Calendar.DAY_OF_MONTH) == cal2
                .get(Calendar.DAY_OF_MONTH);

        return isSameDate;
    }

    // 旧时间是否落在新时间当天零点之前的24小时内
    private static boolean isWithinOneDay(long oldday_time, long newday_time) {
        Date oldday = new Date(oldday_time);
        Date nwday = new Date(newday_time);
        // Formatting the new time as yyyy-MM-dd and parsing it back yields local midnight at the
        // start of that day.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        String str3 = sdfDate.format(nwday);
        Date sysDate = new Date();
        try {
            // If parsing fails, sysDate keeps the current time set just above.
            sysDate = sdfDate.parse(str3);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // mit is how far the old time lies before that midnight.
        long mit = sysDate.getTime() - oldday.getTime();
        if (mit <= 0) {
            return false;
        }
        long same_day = 24 * 60 * 60 * 1000;
        // Only gaps in (0, 24h] count. An old time of 22:00 the previous day gives 2 h and true;
        // an old time of 08:00 the same day gives a negative gap and false.
        if (mit > 0 && mit <= same_day) {
            return true;
        }
        return false;
    }
}
