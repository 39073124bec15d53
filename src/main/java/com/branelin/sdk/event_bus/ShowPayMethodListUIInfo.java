/*
 * Event payload that asks for the payment method list UI. It carries the item details, the SDK
 * order id, the available payment methods and a PaymentListManager action. The activity and the
 * dismiss listener are stored by SDKEventBusActivity.
 */
package com.branelin.sdk.event_bus;

import android.app.Activity;

import com.valderia.core.event_bus.SDKEventBusActivity;
import com.valderia.core.listener.SDKUIDismissListener;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;
import com.branelin.sdk.purchase.BranelinSDKPaymentMethods;
import com.branelin.sdk.purchase.func.PaymentListManager;

import java.util.ArrayList;

public class ShowPayMethodListUIInfo extends SDKEventBusActivity {
    /**
     * These fields have package access, so other classes in this package can read or replace them
     * directly, not only through the getters.
     */
    String sdkOrderId;
    BranelinSDKPaymentItemDetails details;
    ArrayList<BranelinSDKPaymentMethods> listBranelinSDKPaymentMethods;
    PaymentListManager.PaymentListAction action;

    public String getSdkOrderId() {
        return sdkOrderId;
    }

    public ArrayList<BranelinSDKPaymentMethods> getListBranelinSDKPaymentMethods() {
        return listBranelinSDKPaymentMethods;
    }

    public PaymentListManager.PaymentListAction getAction() {
        return action;
    }

    public BranelinSDKPaymentItemDetails getDetails() {
        return details;
    }

    public ShowPayMethodListUIInfo(Activity activity, BranelinSDKPaymentItemDetails details, String sdkOrderId, ArrayList<BranelinSDKPaymentMethods> listBranelinSDKPaymentMethods, PaymentListManager.PaymentListAction action, SDKUIDismissListener listener) {
        // The activity and listener go to the SDKEventBusActivity base class. The remaining values
        // are kept here.
        super(activity, listener);
        this.details = details;
        this.sdkOrderId = sdkOrderId;
        // The list reference is stored as passed, so later changes the caller makes to that list
        // are seen through the getter.
        this.listBranelinSDKPaymentMethods = listBranelinSDKPaymentMethods;
        this.action = action;
    }
}
