/*
 * Acts as the single public entry point for purchases and forwards most calls to the shared
 * purchase delegate obtained at construction. startPayment fills in a missing CP order ID and
 * missing character data before handing off. It then wraps the caller's callback, so that
 * processing and failure are also reported to the market tracker. On failure the wrapper also logs
 * an event and shows an error toast. WeChat receipt validation runs its own request command and
 * logs success or failure before passing the outcome to the caller's listener.
 */
package com.branelin.sdk.purchase;

import android.app.Activity;
import android.content.Context;

import com.IPublic;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.addition_event.MarketManager;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.CharacterStartInfo;
import com.branelin.sdk.commond.task.CmdValidateWeChatReceipt;
import com.branelin.sdk.purchase.func.SDKPurchaseDelegate;
import com.branelin.sdk.purchase.linkage.LinkagePurchaseManager;
import com.branelin.sdk.purchase.wechat.WechatValidateBillListener;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class BranelinSDKPaymentManager implements IPublic {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static BranelinSDKPaymentManager instance;
    private SDKPurchaseDelegate delegate;

    private BranelinSDKPaymentManager() {
        delegate = SDKPurchaseDelegate.getInstance();
    }

    public static BranelinSDKPaymentManager getInstance() {
        if (instance == null)
            instance = new BranelinSDKPaymentManager();
        return instance;
    }

    /**
     * 初始化支付
     */
    public void SDKPaymentInit(Context context) {
        delegate.init(context);
    }

    /**
     * 设置未消耗物品更新监听
     *
     * @param characterID              当前用户角色ID
     * @param unconsumedItemUpdateData
     */
    public void setUnconsumedItemUpdatedListener(final String characterID, BranelinSDKUnconsumedItemUpdatedCallback unconsumedItemUpdateData) {
        // The delegate holds the listener and character ID; this class keeps no state beyond its
        // delegate reference.
        delegate.setUnconsumedItemUpdatedListener(characterID, unconsumedItemUpdateData);
    }

    /**
     * 设置订阅信息更新监听
     *
     * @param characterID              当前用户角色ID
     * @param subscribeItemUpdateData
     */
    public void setSubscriptionItemUpdatedListener(final String characterID, BranelinSDKSubscriptionItemUpdatedCallback subscribeItemUpdateData) {
        delegate.setSubscriptionItemUpdatedListener(characterID, subscribeItemUpdateData);
    }

    /**
     * 恢复订阅
     *
     * @param itemDetailsCallback
     */
    public void restoreSubscription(RestoreSubscriptionListener itemDetailsCallback) {
        delegate.restoreSubscription(itemDetailsCallback);
    }

    /**
     * 获取道具详细信息
     *
     * @param productIDs      道具ID，CP方传递
     * @param itemDetailsCallback
     */
    public void fetchPaymentItemDetails(final String[] productIDs, final BranelinSDKCallback<List<BranelinSDKPaymentItemDetails>> itemDetailsCallback) {
        delegate.fetchPaymentItemDetails(productIDs, itemDetailsCallback);
    }

    /**
     * 获取未消费商品列表
     *
     * @param characterID            当前用户角色ID
     * @param purchasedItemsCallback
     */
    public void fetchUnconsumedPurchasedItems(final String characterID, final BranelinSDKCallback<List<BranelinSDKPurchasedItem>> purchasedItemsCallback) {
        // Uses false for isImmediately.
        fetchUnconsumedPurchasedItems(characterID, false, purchasedItemsCallback);
    }

    /**
     * 获取未消费商品列表
     *
     * @param characterID            当前用户角色ID
     * @param isImmediately          是否立即执行
     * @param purchasedItemsCallback
     */
    public void fetchUnconsumedPurchasedItems(final String characterID, boolean isImmediately, final BranelinSDKCallback<List<BranelinSDKPurchasedItem>> purchasedItemsCallback) {
        delegate.fetchUnconsumedPurchasedItems(characterID, isImmediately, purchasedItemsCallback);
    }

    /**
     * 获取购买记录
     *
     * @param purchasedItemsCallback
     */
    public void fetchAllPurchasedItems(String characterID, final BranelinSDKCallback<List<BranelinSDKPurchasedItem>> purchasedItemsCallback) {
        delegate.fetchAllPurchasedItems(characterID, purchasedItemsCallback);
    }

    /**
     * 获取所有订阅
     *
     * @param purchasedItemsCallback
     */
    public void fetchAllPurchasedSubscriptionItems(String characterID, final BranelinSDKCallback<List<BranelinSDKSubscriptionItem>> purchasedItemsCallback) {
        delegate.fetchAllPurchasedSubscriptionItems(characterID, purchasedItemsCallback);
    }

    public void consumePurchase(final String sdkOrderID) {
        // Consumes with a null listener, so the outcome is not reported back to the caller.
        consumePurchase(sdkOrderID, null);
    }

    /**
     * 消耗购买商品
     *
     * @param sdkOrderID SDK订单号
     */
    public void consumePurchase(final String sdkOrderID, OnConsumePurchaseListener listener) {
        delegate.consumePurchase(sdkOrderID, listener);
    }

    /**
     * Callback for consumePurchase: onSuccess receives a product ID string and onFailed receives
     * the SDK error.
     */
    public interface OnConsumePurchaseListener {
        void onSuccess(String productId);

        void onFailed(BranelinSDKError error);
    }

    /**
     * 开始支付
     *
     * @param activity
     * @param paymentInfo
     * @param payListener
     */
    public void startPayment(final Activity activity, final BranelinSDKPaymentInfo paymentInfo,
                             final BranelinSDKPaymentCallback payListener) {
        // A blank CP order ID is replaced by the current millisecond time followed by four random
        // digits; for example, 1234567890123 followed by 0, 5, 7, 2 gives "12345678901230572".
        if (StringUtil.isBlank(paymentInfo.getCpOrderID())) {
            String timeStamp = String.valueOf(System.currentTimeMillis());
            LogUtil.i("purchase", "timeStamp:" + timeStamp);
            Random random = new Random();
            for (int i = 0; i < 4; i++) {
                timeStamp += random.nextInt(10);
            }
            LogUtil.i("purchase", "cpOrderId:" + timeStamp);
            paymentInfo.setCpOrderID(timeStamp);
        }
        // Saved character data is read only when the caller supplied none of the five character
        // values; partial data is kept as given and not merged.
        if (!paymentInfo.hasCharacterInfo()) {
            CharacterStartInfo characterStartInfo = new CharacterStartInfo(activity);
            paymentInfo.setCharacterID(characterStartInfo.getCharacterId());
            paymentInfo.setCharacterName(characterStartInfo.getCharacterName());
            paymentInfo.setLevel(characterStartInfo.getCharacterLevel());
            paymentInfo.setServerID(characterStartInfo.getServerId());
            paymentInfo.setServerName(characterStartInfo.getServerName());
        }
        delegate.startPayment(activity, paymentInfo, new BranelinSDKPaymentCallback() {
            @Override
            public void paymentProcessing(BranelinSDKPaymentInfo paymentInfo) {
                // The caller hears first; the purchase is reported only when the delegate's cached
                // item map holds details for this item ID.
                payListener.paymentProcessing(paymentInfo);
                BranelinSDKPaymentItemDetails detail = delegate.getCachedPaymentItemMap().get(paymentInfo.getItemID());
                if (detail != null) {
                    // Type "1" is reported as consume and any other type as subs. The price is
                    // divided by 100 with integer division, so 499 becomes 4, and true is passed
                    // here where the failure path passes false.
                    MarketManager.reportPurchase(detail.getType().equals("1")?"consume":"subs", detail.getDisplayName(),
                            paymentInfo.getItemID(), 1, delegate.getPayType(),
                            detail.getCurrency(), true, (int) (detail.getPrice() / 100));
                }
            }

            @Override
            public void paymentFailed(BranelinSDKPaymentInfo paymentInfo, final BranelinSDKError error) {
                // A failure is reported to the tracker before the event log, the toast and the
                // caller's callback.
                BranelinSDKPaymentItemDetails detail = delegate.getCachedPaymentItemMap().get(paymentInfo.getItemID());
                if (detail != null) {
                    MarketManager.reportPurchase(detail.getType().equals("1")?"consume":"subs", detail.getDisplayName(),
                            paymentInfo.getItemID(), 1, delegate.getPayType(),
                            detail.getCurrency(), false, (int) (detail.getPrice() / 100));
                }
                // Errors in the server domain log their domain code and message; all other errors
                // log the client code and message.
                BranelinSDKEvents.logCustomEvent("payments_center_failed", new HashMap<String,Object>(){{
                    if ("SDKErrorDomainSDKServer".equals(error.getErrorDomain())) {
                        put("errorCode", error.getDomainCode());
                        put("errorMsg", error.getDomainMessage());
                    } else {
                        put("errorCode", error.getClientCode());
                        put("errorMsg", error.getClientMessage());
                    }
                }
                });
                // The toast appears before the caller's paymentFailed runs.
                BranelinSDKError.showErrorToast(error, activity);
                payListener.paymentFailed(paymentInfo, error);
            }
        });
    }

    /**
     * 启动联动购买界面
     *
     * @param context
     * @param message 传递的自定义字符串信息
     */
    public void startLinkagePayment(Context context, String message) {
        // Opens the linkage purchase screen through its manager, passing the caller's message and
        // a fixed false flag.
        LinkagePurchaseManager.getInstance().launchLinkage(context, message, false);
    }

    /**
     * 重置验证轮询时间
     */
    public void resetLoopTime() {
        delegate.resetLoopTime();
    }

    /**
     * 在退出游戏时调用一次，清理内存使用
     */
    public void destroy() {
        delegate.destroy();
    }

    /**
     * 购买验证线程，等待退出，在游戏返回App后也调用一次，等待运行线程的回收
     */
    public void waitToRecycle() {
        delegate.waitToRecycle();
    }

    public void resumeGoogleSubs(Context context, BranelinSDKCallback<String> listener) {
    }

    /**
     * The payment ID, transaction ID and payment method go to the request; itemId is used only in
     * the logged events, as an empty string when it is null.
     */
    public void validateWechatPayReceipt(final String paymentId, final String transactionId, final String itemId, final String paymentMethod, final WechatValidateBillListener listener) {
        LogUtil.d("微信开始验证"  + paymentId+"  "+transactionId);

        CmdValidateWeChatReceipt request = new CmdValidateWeChatReceipt();
        request.validateWeChatPayReceipt(new CmdValidateWeChatReceipt.ValidateWeChatPayReceiptListener() {
            @Override
            public void onSuccess() {
                BranelinSDKEvents.logSDKInfo("SDK_validateWeChatPayReceiptSuccess", new HashMap() {{
                    put("itemID", itemId != null ? itemId : "");

                }}, new BranelinSDKModuleInfo("sdk", "purchase"));
                LogUtil.d("回调onValidateWeChatPayReceiptSuccess");
                // In both branches the event is logged before the caller's listener runs.
                listener.onSuccess();
            }

            @Override
            public void onFail(final BranelinSDKError error) {
                BranelinSDKEvents.logSDKError("SDK_validateWeChatPayReceiptFail", new HashMap() {{
                    put("itemID", itemId != null ? itemId : "");
                }}, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                LogUtil.e("验证失败：" + error.toString());
                listener.onFailed(error);
            }
        }, paymentId, transactionId, paymentMethod);
    }
}
