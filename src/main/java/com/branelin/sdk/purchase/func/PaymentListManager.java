/*
 * Fetches the payment methods for a purchase from the server, then either picks the only method
 * directly or asks for a list UI through EventBus. showPaymentListUI keeps the caller's callback
 * in the shared singleton field action. It checks the network and retries through a popup, shows a
 * loading view, and sends the request. The success callback stores the returned order id in
 * sdkOrderId before refreshListUI reads it. Each new call replaces both fields, so only the latest
 * caller's callback and order id are used.
 */
package com.branelin.sdk.purchase.func;

import android.app.Activity;
import android.content.Context;

import org.greenrobot.eventbus.EventBus;
import com.valderia.core.event_bus.SDKEventBusMsgInfo;
import com.valderia.core.listener.SDKUIDismissListener;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.NetworkUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.io.ReflectUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.R;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentMethods;
import com.branelin.sdk.event_bus.ShowPayMethodListUIInfo;
import com.branelin.sdk.event_bus.SubSDKEventBusMsgType;
import com.branelin.sdk.purchase.BranelinSDKPaymentConfig;
import com.branelin.sdk.purchase.BranelinSDKPaymentInfo;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;
import com.branelin.sdk.purchase.BranelinSDKPaymentMethods;
import com.branelin.sdk.special_popup.BasePopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *  功能：支付列表管理类
 */

public class PaymentListManager {
    public static boolean ACTIVITY_PAY = true;
    /**
     * Set in onSucceed and read by refreshListUI and its dismiss listener, so a later request
     * replaces the id these use.
     */
    private String sdkOrderId;

    private PaymentListManager(){}

    /**
     * Holder idiom: the JVM creates the instance when getInstance first touches this class, and
     * class initialization makes that creation happen only once.
     */
    private static class Instance{
        static PaymentListManager instance = new PaymentListManager();
    }

    public static PaymentListManager getInstance(){
        return PaymentListManager.Instance.instance;
    }

    // 当前的消息分发回调
    private PaymentListAction action;

    /**
     * getPaymentList reports the fetch result, with (true, null) on success and (false, error) on
     * failure. onItemClick receives the order id and the chosen method.
     */
    public interface PaymentListAction {
        void onItemClick(String orderID, BranelinSDKPaymentMethods info);
        void onCancel(BranelinSDKError error);
        void getPaymentList(boolean get, BranelinSDKError error);
    }

    public void initPaymentList(Context context) {
    }

    public void showPaymentListUI(final Activity activity,
                                  final BranelinSDKPaymentItemDetails details,
                                  final BranelinSDKPaymentInfo paymentInfo,
                                  final PaymentListAction action){
        // This is stored before the network check, so the retry path sets the same callback again.
        this.action = action;

        // 没网弹网络异常
        if(!NetworkUtil.isNetworkConnected(activity)){
            // With no network, dismissing the popup runs this whole method again. The user keeps
            // getting the popup until a connection exists, and no request is sent meanwhile.
            String hintTitle = activity.getResources().getString(R.string.mobile_payment_retry_title);
            String btnText = activity.getResources().getString(R.string.mobile_payment_retry_btn_text);
            new PaymentCommonHintPopup(activity, hintTitle, btnText, new BasePopup.OnDismissListener() {
                @Override
                public void onDismiss() {
                    showPaymentListUI(activity, details, paymentInfo, action);
                }
            }).show();
            return;
        }

        // Both onSucceed and onFail remove this loading view. The request is built after this
        // point, and building it parses the price with Long.parseLong and details.getType() with
        // Integer.parseInt, so both must be integer strings.
        ReflectUtil.getBaseViewAddLoadingView(activity);
        // 获取登陆次数
        final int loginCount = PreferencesUtil.getInt(activity, "user_total_login_count");
        // 获取支付方式列表
        new CmdPurchaseGetPaymentMethods().getPaymentMethods(new CmdPurchaseGetPaymentMethods.GetPaymentMethodsListener() {
            @Override
            public void onSucceed(final String orderId, final BranelinSDKPaymentConfig config) {
                ReflectUtil.getBaseViewRemoveLoadingView(activity);

                // This is assigned before the runnable is posted, so refreshListUI reads this
                // order's id.
                sdkOrderId = orderId;

                // 刷新页面ui显示
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run () {
                        // The success notice reaches the caller before any method is chosen or
                        // shown.
                        action.getPaymentList(true, null);

                        // With exactly one method, for example a single card option, the list UI
                        // is skipped and that method goes straight to onItemClick. Zero or several
                        // methods go to refreshListUI.
                        if (config.getMethodsList().size() == 1) {
                            action.onItemClick(orderId, config.getMethodsList().get(0));
                        } else {
                            refreshListUI(activity, details, config.getMethodsList());
                        }

                        // 更新支付指南提示数据
                        PaymentGuideManager.getInstance().setGuideInfo(config.getGuideInfo());
                    }
                });

                // 自开埋点：get payment list成功
                BranelinSDKEvents.logSDKInfo("SDK_getPaymentMethodsSuc", new HashMap<String, Object>(){
                    {
                        // The success event is keyed by the order id returned from the server,
                        // while the start and failure events use the item id.
                        put("gameOrderID", orderId);
                    }
                }, new BranelinSDKModuleInfo("sdk", "purchase"));
            }

            @Override
            public void onFail(final BranelinSDKError error) {
                // Unlike the success path, this failure handling is not posted to the main thread,
                // so action.getPaymentList runs on whichever thread delivers onFail.
                LogUtil.e("get payment list fail:" + error.toString());
                ReflectUtil.getBaseViewRemoveLoadingView(activity);

                action.getPaymentList(false, error);

                // 自开埋点：get payment list失败
                BranelinSDKEvents.logSDKError("SDK_getPaymentMethodsFailed", new HashMap<String, Object>(){
                    {
                        put("itemID", paymentInfo.getItemID());
                    }
                }, error, new BranelinSDKModuleInfo("sdk", "purchase"));
            }
        }, paymentInfo.getSdkOrderID(), paymentInfo.getCpOrderID(), paymentInfo.getItemID(), Long.parseLong(paymentInfo.getPrice()),
                paymentInfo.getCurrency(), Integer.parseInt(details.getType()), paymentInfo.getCharacterName(),
                paymentInfo.getCharacterID(), paymentInfo.getServerID(), paymentInfo.getServerName(), paymentInfo.getCpExtraData(),
                paymentInfo.getLevel(), loginCount, paymentInfo.getProductId());

        // 自开埋点：开始支付，开始获取支付方式列表
        BranelinSDKEvents.logSDKInfo("SDK_startGetPaymentMethodsNetwork", new HashMap<String, Object>(){
                            {
                                // This is logged right after the request is issued, without
                                // waiting for its result.
                                put("itemID", paymentInfo.getItemID());
                            }
                        }, new BranelinSDKModuleInfo("sdk", "purchase"));
    }

    private void refreshListUI(final Context context,
                               final BranelinSDKPaymentItemDetails details,
                               final List<BranelinSDKPaymentMethods> listBranelinSDKPaymentMethods){
        // The context must be an Activity and the list an ArrayList, because both are cast here.
        // When the shown UI is dismissed, PaymentListActivity.refresh reads sdkOrderId and action
        // at that moment, so it gets whatever values the latest call stored.
        EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.SHOW_PAY_METHOD_LIST, new ShowPayMethodListUIInfo((Activity)context, details, sdkOrderId, (ArrayList<BranelinSDKPaymentMethods>) listBranelinSDKPaymentMethods, action, new SDKUIDismissListener() {
            @Override
            public void onDismiss(String info) {
                PaymentListActivity.refresh(context, details, sdkOrderId, (ArrayList<BranelinSDKPaymentMethods>) listBranelinSDKPaymentMethods, action);
            }
        })));
    }

    /**
     * Converts dp to pixels using the screen density, for example 10dp at density 2.75 gives 27.5
     * + 0.5 = 28.0, which is cast to 28.
     */
    static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel instead of
        // always truncating down.
        return (int) (dpValue * scale + 0.5f);
    }

}
