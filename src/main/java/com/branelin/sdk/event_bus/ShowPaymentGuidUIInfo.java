/*
 * Event payload for showing the payment finish guide UI. It pairs a PaymentGuideInfo with the
 * activity and dismiss listener that the SDKEventBusActivity base class keeps.
 */
package com.branelin.sdk.event_bus;

import android.app.Activity;

import com.valderia.core.event_bus.SDKEventBusActivity;
import com.valderia.core.listener.SDKUIDismissListener;
import com.branelin.sdk.purchase.PaymentGuideInfo;

public class ShowPaymentGuidUIInfo extends SDKEventBusActivity {
    PaymentGuideInfo paymentGuideInfo;

    public ShowPaymentGuidUIInfo(Activity activity, PaymentGuideInfo paymentGuideInfo, SDKUIDismissListener listener) {
        super(activity, listener);
        this.paymentGuideInfo = paymentGuideInfo;
    }

    public PaymentGuideInfo getPaymentGuideInfo() {
        return paymentGuideInfo;
    }
}
