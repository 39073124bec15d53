package com.branelin.sdk.purchase.func;

/**
 * Gives the recharge limit rule for a region.
 */
public class RechargeLimitManager {

    private static final IRechargeLimitRule JP_RULE = new JPRechargeLimitRule();

    private RechargeLimitManager() {
    }

    public static IRechargeLimitRule getJPRechargeLimitRule() {
        return JP_RULE;
    }
}
