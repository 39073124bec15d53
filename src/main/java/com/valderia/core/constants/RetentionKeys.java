/*
 * String keys naming retention markers: first open, the install-to-day-seven window, first-active
 * dates, 24-hour activity and ad display, refresh flags, and two cache entries. The last two
 * literals differ from their field names, so callers should refer to the fields rather than retype
 * the strings.
 */
package com.valderia.core.constants;

public class RetentionKeys {
    public static final String firstOpen = "first_open";
    public static final String installToSevenPeriodMill = "install_to_seven_period_mill";
    public static final String ad24HoursShow = "24hours_ad_show";
    public static final String firstActiveInitDay = "first_active_init_day";
    public static final String firstActiveInitNextTwoDate = "first_active_init_next_two_date";
    public static final String firstActiveInitNextSevenDate = "first_active_init_next_seven_date";
    public static final String firstActiveInitNextThreeDate = "first_active_init_next_three_date";
    public static final String active24Hours = "24hours_active";
    public static final String refresh24h = "refresh_24h";
    public static final String refreshLanguage = "refresh_language";
    public static final String adRevenueCache24 = "TaTaichitCPAPAOnedayAyAdRevenueCache_24";
    public static final String troasCache = "TaichiTroasCache";

}
