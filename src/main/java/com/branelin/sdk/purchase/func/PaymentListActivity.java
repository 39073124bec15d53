package com.branelin.sdk.purchase.func;

import android.app.Activity;
import android.content.Context;

import org.greenrobot.eventbus.EventBus;

import com.valderia.core.event_bus.SDKEventBusMsgInfo;
import com.valderia.core.listener.SDKUIDismissListener;
import com.branelin.sdk.event_bus.ShowPayMethodListUIInfo;
import com.branelin.sdk.event_bus.SubSDKEventBusMsgType;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;
import com.branelin.sdk.purchase.BranelinSDKPaymentMethods;

import java.util.ArrayList;

/**
 * The payment method list screen. Its view lives in the UI module; this side puts it back up
 * with the same order when the UI drops it without the player choosing or cancelling.
 */
public class PaymentListActivity {

    private PaymentListActivity() {
    }

    public static void refresh(final Context context, final BranelinSDKPaymentItemDetails details, final String sdkOrderId,
                               final ArrayList<BranelinSDKPaymentMethods> methods, final PaymentListManager.PaymentListAction action) {
        EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.SHOW_PAY_METHOD_LIST,
                new ShowPayMethodListUIInfo((Activity) context, details, sdkOrderId, methods, action, new SDKUIDismissListener() {
                    @Override
                    public void onDismiss(String info) {
                        refresh(context, details, sdkOrderId, methods, action);
                    }
                })));
    }
}
