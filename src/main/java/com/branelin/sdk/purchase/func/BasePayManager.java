/*
 * Defines the contract that each payment channel manager fulfils. Subclasses must implement
 * paymentInit and startPay, and may override the no-op preRegisterUserReward and
 * restoreSubscription. Managers report progress and outcomes through OnPayResultInternalListener
 * using the int codes declared here, which callers compare by value.
 */
package com.branelin.sdk.purchase.func;

import android.app.Activity;
import android.content.Context;

import com.branelin.core.info.BranelinSDKError;

public abstract class BasePayManager {
    /**
     * These result codes are not declared in numeric order; check the existing values before
     * adding one so a number is not reused by accident.
     */
    public static final int TYPE_OF_GET_PAYMENT_PARAMS_FAIL = 101;
    public static final int TYPE_OF_WEB_PAY_FINISH = 107;
    public static final int TYPE_OF_PAY_LAUNCH_FAIL_OR_OVERTIME = 102;
    public static final int TYPE_OF_VALIDATE_RECEIPT_FAIL = 103;
    public static final int TYPE_OF_VALIDATE_RECEIPT_SUC = 104;
    public static final int TYPE_OF_CONSUMING_PURCHASED = 106;
    public static final int TYPE_OF_ACKNOWLEDGE_PURCHASED = 109;
    public static final int TYPE_OF_FINISH_BILLING_FLOW = 110;
    public static final int TYPE_PRE_REGISTER_LOG = 3;
    public static final int TYPE_FAILED = 1;
    public static final int TYPE_FAILED_PROCESSING = 2;
    public static final int TYPE_OF_WEB_PAY_LOAD_FAIL = 108;
    public static final int TYPE_OF_WECHAT_NOT_INSTALL = 99;
    public static final int TYPE_OF_THIRD_PARTY_API_INIT_FAIL = 100;
    public static final int TYPE_OF_USER_CANCEL = 105;
    /**
     * This constant aliases 109, so it cannot be told apart from TYPE_OF_ACKNOWLEDGE_PURCHASED by
     * value, and a switch listing both as case labels will not compile.
     */
    public static final int TYPE_OF_WEB_PAY_VERIFY_FAILED = TYPE_OF_ACKNOWLEDGE_PURCHASED;

    public static final int TYPE_OF_GET_SKU_DETAIL_FAIL = 207;
    public static final int TYPE_OF_GET_QUERYPURCHASE_DETAIL_FAIL = 208;
    public static final int TYPE_OF_FAIL_ONESTORE = 209;
    public static final int TYPE_OF_EPoint_FAILED = 112;
    public static final String key_pre_register_user_reward = "pre_register_user_reward";
    public static final String key_pre_register_user_log = "pre_register_user_log";

    public abstract void startPay(Context activity, BranelinPayInfo payInfo, boolean enableSubscriber,
                                  OnPayResultInternalListener listener);

    public void preRegisterUserReward(Activity activity, boolean isRefresh) {}

    public void restoreSubscription(Context activity, OnPayResultInternalListener listener) {}

    public abstract void paymentInit(Context activity, OnPayResultInternalListener listener);

    /**
     * A manager may call onSuccess more than once for one payment, passing one status per stage;
     * EpointPayActivity sends 104 and then 106. onFail carries a code from this class together
     * with the error.
     */
    public interface OnPayResultInternalListener {

        void onFail(int errorCode, BranelinSDKError error);

        void onSuccess(int status);
    }
    /**
     * A variant without codes, carrying only success or an error.
     */
    public interface OnRestoreSubsResultListener {

        void onFail(BranelinSDKError error);

        void onSuccess();
    }
}
