/*
 * Test payment manager whose startPay hands the pay info and result listener straight to
 * MockPayActivity, ignoring isUserCustomPay; paymentInit does nothing.
 */
package com.branelin.sdk.purchase.mock_pay;

import android.content.Context;

import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

/**
 * Mock pay manager to request payment
 */
public class MockPayManager extends BasePayManager {

    private MockPayManager() {
    }

    /**
     * Nested holder creates the singleton when getInstance first touches it.
     */
    static class Instance {
        private static MockPayManager instance = new MockPayManager();
    }

    public static MockPayManager getInstance() {
        return Instance.instance;
    }

    @Override
    public void startPay(Context activity, BranelinPayInfo extraMap, boolean isUserCustomPay,
                         OnPayResultInternalListener onPayResultInternalListener) {
        MockPayActivity.start(activity, extraMap, onPayResultInternalListener);
    }

    /**
     * Empty, so startPay does not depend on this having been called.
     */
    @Override
    public void paymentInit(Context activity, OnPayResultInternalListener internalListener) {

    }

}
