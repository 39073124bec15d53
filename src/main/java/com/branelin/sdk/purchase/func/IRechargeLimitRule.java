package com.branelin.sdk.purchase.func;

/**
 * A spending cap checked before a payment is launched.
 */
public interface IRechargeLimitRule {

    /**
     * @param needPay price of the item about to be bought
     * @return true when the payment may go ahead
     */
    boolean checkLimitRule(long needPay);
}
