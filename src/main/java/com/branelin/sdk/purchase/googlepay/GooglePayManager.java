/*
 * Shared Google Play payment manager that creates Activity-bound GoogleNativePaymentV2 instances
 * for each payment task. paymentInit starts an in-app instance whose exit hook destroys it and
 * then runs restoreSubscription, so the in-app pass finishes before the subscription pass begins.
 * startPay hands purchases to GooglePayActivity. preRegisterUserReward reads the
 * "store_pre_register" online config, finds the Google Play entry, and uses two stored flags so
 * each pre-register event is logged at most once per flag. The contexts passed in are cast to
 * Activity.
 */
package com.branelin.sdk.purchase.googlepay;

import android.app.Activity;
import android.content.Context;

import com.valderia.core.func.open_params.OnlineParams;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayManager extends BasePayManager {

    /**
     * Included as "product_info" in the pre-register events; it is read when an event fires and is
     * null if never set.
     */
    private String productInfo;

    /**
     * Set this before preRegisterUserReward succeeds so the logged events carry the value.
     */
    public void setProductInfo(String productInfo) {
        this.productInfo = productInfo;
        LogUtil.d("purchase", "GooglePayManager productInfo:" + productInfo);
    }

    /**
     * Kept in fields so each exit hook can reach the instance it belongs to; every call replaces
     * the previous instance.
     */
    private GoogleNativePaymentV2 nativePaymentInApp;
    private GoogleNativePaymentV2 nativePaymentSubs;

    @Override
    public void paymentInit(final Context context, final OnPayResultInternalListener resultListener) {

        // The exit hook destroys the in-app instance first and then starts the subscription pass
        // with the same listener.
        nativePaymentInApp = new GoogleNativePaymentV2(null, true, new PaymentAction.PaymentUIAction() {
            @Override
            public void exit() {
                nativePaymentInApp.onActivityDestroy((Activity) context);

                restoreSubscription(context, resultListener);
            }
        }, true, resultListener);
        nativePaymentInApp.onActivityCreate((Activity) context, null);
    }

    @Override
    public void startPay(Context context, BranelinPayInfo payInfo, boolean inApp, OnPayResultInternalListener resultListener) {

        // Purchases run inside GooglePayActivity rather than through the instances held in this
        // class.
        GooglePayActivity.start(context, payInfo, inApp, false, resultListener);
    }

    @Override
    public void restoreSubscription(final Context context, OnPayResultInternalListener resultListener) {

        nativePaymentSubs = new GoogleNativePaymentV2(null, false, new PaymentAction.PaymentUIAction() {
            @Override
            public void exit() {
                nativePaymentSubs.onActivityDestroy((Activity) context);
            }
        }, true, resultListener);
        nativePaymentSubs.onActivityCreate((Activity) context, null);
    }

    /**
     * item_id of the matched Google Play pre-register entry; null until preRegisterUserReward
     * finds one.
     */
    private String itemId;

    public String getItemId() {
        return itemId;
    }

    private GoogleNativePaymentV2 preRegisterPayment;

    @Override
    public void preRegisterUserReward(Activity activity, boolean if_dummy_purchase) {

        JSONObject SdkParamsJson = OnlineParams.getInstance().getSdkParamsJson();

        // Without the "store_pre_register" key the method does nothing.
        if (SdkParamsJson.has("store_pre_register")) {
            try {
                JSONArray storePreRegister = SdkParamsJson.getJSONArray("store_pre_register");

                for (int i = 0; i < storePreRegister.length(); i++) {
                    JSONObject store = storePreRegister.getJSONObject(i);

                    // Matching ignores case, and the break below means only the first matching
                    // entry is used.
                    if ("GOOGLE_PLAY".equalsIgnoreCase(store.getString("store"))) {
                        itemId = store.getString("item_id");
                        boolean pre_register_user_log = PreferencesUtil.getBoolean(activity, "pre_register_user_log", false);
                        boolean pre_register_user_reward = PreferencesUtil.getBoolean(activity, "pre_register_user_reward", false);

                        // Skip rules: a non-dummy call returns once the log flag is set, and a
                        // dummy call returns once the reward flag is set. For example, a first
                        // non-dummy call with both flags false creates a payment, and after it
                        // reports queryKind 3 the next non-dummy call stops here.
                        if (!if_dummy_purchase && pre_register_user_log) {
                            return;
                        }

                        if (if_dummy_purchase && pre_register_user_reward) {
                            return;
                        }

                        preRegisterPayment = new GoogleNativePaymentV2(null, true, new PaymentAction.PaymentUIAction() {
                            @Override
                            public void exit() {
                                preRegisterPayment.onActivityDestroy(activity);
                            }
                        }, true, new OnPayResultInternalListener() {
                            @Override
                            public void onSuccess(int queryKind) {
                                // Only queryKind 106 and 3 set a flag, each its own; other values
                                // and onFail change nothing, so the next call tries again.
                                if (queryKind == 106) {
                                    // Double-brace initialization creates an anonymous HashMap
                                    // subclass filled when the event fires.
                                    BranelinSDKEvents.logCustomEvent("pre_register_user_reward", new HashMap<String, String>() {{
                                        put("store", "googleplay");
                                        put("product_info", productInfo);
                                    }});
                                    PreferencesUtil.putBoolean(activity, "pre_register_user_reward", true);
                                } else if (queryKind == 3) {
                                    BranelinSDKEvents.logCustomEvent("pre_register_user", new HashMap<String, String>() {{
                                        put("store", "googleplay");
                                        put("product_info", productInfo);
                                    }});
                                    PreferencesUtil.putBoolean(activity, "pre_register_user_log", true);
                                }
                            }

                            @Override
                            public void onFail(int queryKind, BranelinSDKError error) {
                            }
                        }, true, if_dummy_purchase);
                        preRegisterPayment.onActivityCreate(activity, null);

                        break;
                    }
                }
            } catch (JSONException e) {
                // A missing "store" or "item_id" field throws, ends the loop, and is only logged.
                LogUtil.e("get store_pre_register sdk config error:" + e);
            }
        }
    }

    public static class Instance {
        /**
         * Holder idiom: the instance is created when Instance is first initialized, and the JVM
         * makes that initialization thread-safe.
         */
        static GooglePayManager instance = new GooglePayManager();
    }

    private GooglePayManager() {
    }

    public static GooglePayManager getInstance() {

        return Instance.instance;
    }
}
