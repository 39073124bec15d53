/*
 * Decides whether the current account may pay needPay and returns true when the payment is
 * allowed. It derives an age from a stored per-account timestamp. Age 18 or over passes with no
 * further check. Otherwise the payment is checked against a monthly running total, capped at 20000
 * for ages 16–17 and 5000 below 16. All stored values use keys prefixed with the account uid.
 */
package com.branelin.sdk.purchase.func;

import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.branelin.authcore.BranelinSDKAccessToken;

import java.util.Calendar;

public class JPRechargeLimitRule implements IRechargeLimitRule {
    @Override
    public boolean checkLimitRule(long needPay) {
        String accountID = BranelinSDKAccessToken.currentAccessToken().getUid();
        String mainKeyRechargeLimitAge = accountID + "_jp_rechargeLimitAge";
        String keyRechargeLimitAmounts = accountID + "_jp_rechargeLimitAmounts";
        long lastRechargeLimitAge = PreferencesUtil.getLong(ApplicationContextHolder.get(), mainKeyRechargeLimitAge);

        Calendar rightNowCalendar = Calendar.getInstance();
        rightNowCalendar.setTimeInMillis(System.currentTimeMillis());
        int rightNowYear = rightNowCalendar.get(Calendar.YEAR);
        // Months are shifted to 1–12 on both sides, so the comparisons below stay consistent.
        int rightNowMonth = rightNowCalendar.get(Calendar.MONTH) + 1;
        int rightNowDay = rightNowCalendar.get(Calendar.DATE);
        // Reuses the same Calendar, which now holds the stored time; checkAmountsByDay resets it
        // before reading the current month.
        rightNowCalendar.setTimeInMillis(lastRechargeLimitAge);
        int timeYear = rightNowCalendar.get(Calendar.YEAR);
        int timeMonth = rightNowCalendar.get(Calendar.MONTH) + 1;
        int timeDay = rightNowCalendar.get(Calendar.DATE);
        // Counts completed years: the year difference minus one, plus one once the stored month
        // and day are reached this year. Example: stored month 6, day 15, now 17 years later on
        // month 6, day 14 gives 17-1=16 with no increment; on day 15 it becomes 17.
        int age = rightNowYear - timeYear - 1;
        if (rightNowMonth > timeMonth) {
            age += 1;
        } else if (rightNowMonth == timeMonth && rightNowDay >= timeDay) {
            age += 1;
        }
        LogUtil.i("popup", "JPRechargeLimitRule---age:" + age);
        if (age >= 18) {
            LogUtil.i("popup", "JPRechargeLimitRule---no limit");
            return true;
        }

        // Any age below 16, including a negative one, gets the 5000 cap.
        int limitAmount = (age >= 16) ? 20000 : 5000;

        return checkAmountsByDay(needPay, limitAmount, accountID, rightNowCalendar, keyRechargeLimitAmounts);
    }

    /**
     * Tracks spending per calendar month, not per day. When the stored start year or month differs
     * from now, it records now as the new start, zeroes the total and returns true without
     * comparing needPay to the limit. Otherwise it returns true only if total plus needPay is
     * strictly below the limit: 4000 + 1000 against 5000 gives false. Here the total is only read
     * or zeroed. isLimited true means the payment is allowed.
     */
    private boolean checkAmountsByDay(long needPay, int limitAmount, String accountID,
                                      Calendar rightNowCalendar, String keyRechargeLimitAmounts) {
        boolean isLimited;
        String mainKeyRechargeLimitStartDate = accountID + "_jp_rechargeLimitStartDate";
        rightNowCalendar.setTimeInMillis(PreferencesUtil.getLong(ApplicationContextHolder.get(), mainKeyRechargeLimitStartDate));
        int startPayYear = rightNowCalendar.get(Calendar.YEAR);
        int startPayMonth = rightNowCalendar.get(Calendar.MONTH);

        rightNowCalendar.setTimeInMillis(System.currentTimeMillis());
        int rightNowYear = rightNowCalendar.get(Calendar.YEAR);
        int rightNowMonth = rightNowCalendar.get(Calendar.MONTH);

        LogUtil.i("popup", "JPRechargeLimitRule---limitAmount:" + limitAmount
                +"---startPayYear:"+startPayYear+"---startPayMonth:"+startPayMonth);
        if (startPayYear != rightNowYear || startPayMonth != rightNowMonth) {
            PreferencesUtil.putLong(ApplicationContextHolder.get(), mainKeyRechargeLimitStartDate, System.currentTimeMillis());
            PreferencesUtil.putLong(ApplicationContextHolder.get(), keyRechargeLimitAmounts, 0);
            isLimited = true;
        } else {
            long currentAmount = PreferencesUtil.getLong(ApplicationContextHolder.get(), keyRechargeLimitAmounts);
            isLimited = (currentAmount + needPay) < limitAmount;
        }
        return isLimited;

    }
}
