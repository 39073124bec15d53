/*
 * Runs in-app purchasing for the SDK through one shared instance. After login it picks and
 * initializes the pay manager(s) for the distributor, keeps the price catalog and the purchased
 * and subscription lists in caches with a 30-second throttle, and logs payment records. For
 * callers that register an update listener, a main-thread handler polls the server and reports new
 * unconsumed orders and changed subscriptions. startPayment waits on a latch until a catalog fetch
 * has finished, refetches an empty catalog up to twice, then shows the payment-method list and
 * hands the chosen method to a BasePayManager whose result codes drive callbacks, analytics and
 * the poll interval. init must run first with an Activity, because the popup, the context and the
 * polling handler are created there.
 */
package com.branelin.sdk.purchase.func;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.greenrobot.eventbus.EventBus;
import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.event_bus.SDKEventBusActivity;
import com.valderia.core.event_bus.SDKEventBusMsgInfo;
import com.valderia.core.listener.SDKUIDismissListener;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.addition_event.HMHelper;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdConsumePurchased;
import com.branelin.sdk.commond.task.CmdGetPurchasedItems;
import com.branelin.sdk.commond.task.CmdPaymentRecord;
import com.branelin.sdk.commond.task.CmdPurchaseGetCatalog;
import com.branelin.sdk.config.SubSDKConfigManager;
import com.branelin.sdk.event_bus.SubSDKEventBusMsgType;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.purchase.RestoreSubscriptionListener;
import com.branelin.sdk.purchase.BranelinSDKPaymentCallback;
import com.branelin.sdk.purchase.BranelinSDKPaymentInfo;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;
import com.branelin.sdk.purchase.BranelinSDKPaymentManager;
import com.branelin.sdk.purchase.BranelinSDKPaymentMethods;
import com.branelin.sdk.purchase.BranelinSDKPurchasedItem;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItem;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItemUpdatedCallback;
import com.branelin.sdk.purchase.BranelinSDKUnconsumedItemUpdatedCallback;
import com.branelin.sdk.purchase.ali.AliPayManager;
import com.branelin.sdk.purchase.chn_h5.ChnH5PayManager;
import com.branelin.sdk.purchase.epoint.EpointPayManager;
import com.branelin.sdk.purchase.googlepay.GooglePayManager;
import com.branelin.sdk.purchase.hms.HmsPayManager;
import com.branelin.sdk.purchase.mock_pay.MockPayManager;
import com.branelin.sdk.purchase.onestore.OneStorePayManager;
import com.branelin.sdk.purchase.oppo.OppoPayManager;
import com.branelin.sdk.purchase.vivo.VivoPayManager;
import com.branelin.sdk.purchase.web.WebPayManager;
import com.branelin.sdk.purchase.wechat.WeChatPayManager;
import com.branelin.sdk.special_popup.BasePopup;
import com.branelin.sdk.special_popup.PopupManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 支付模块的实际代理类
 */
public class SDKPurchaseDelegate {

    /**
     * Shared instance, created lazily by getInstance and never replaced afterwards; destroy does
     * not clear it.
     */
    private static SDKPurchaseDelegate instance = null;
    /**
     * 支付最大重试次数
     */
    private static final int MAX_PAYMENT_RETRY_TIMES = 2;
    /**
     * Throttle window in milliseconds (30 s). Catalog, purchased and subscription fetches made
     * within this window of the previous call of the same kind are answered from the cache.
     */
    private static final int INTERVAL = 1000 * 30;
    /**
     * Delay in ms before the next poll message. It starts at 1000 and goes back to 1000 on reset;
     * updateLoopIntervalTime raises it in 15 s steps up to 180000, or holds it at 3000 while
     * frequent polling is on; startFrequentlyLoop sets it to 0.
     */
    private int loopIntervalTime = 1000;

    /**
     * Makes init run only once until destroy clears it again; waitToRecycle clears it through
     * destroy.
     */
    private boolean hasInit;
    /**
     * Character used for server fetches when a caller passes a blank one; checkCharacterID sets
     * it, or it is filled from the current account's game account ID when polling starts.
     */
    private String characterID;
    /**
     * True while polling is deferred until the next login; loginFinished clears it and schedules
     * the first poll. Set when checkLoopStatus finds no account and by waitToRecycle.
     */
    private boolean waitingLoop;
    private Context context;
    /**
     * Set by either update-listener setter; polling only starts, restarts or speeds up when this
     * is true, and it is never cleared here.
     */
    private boolean isClient;
    /**
     * While true, updateLoopIntervalTime uses a fixed 3 s instead of growing the interval;
     * startFrequentlyLoop turns it on and a runnable on mHandler turns it off a minute later.
     */
    private boolean isFrequentlyLoop;
    private boolean isCheckLoopStatus;

    //支付方式
    private String mPayType;
    //bind fackbook email对话框是否已关闭
    private boolean isCloseFbEmailDialog;
    //是否需要打支付成功点
    private boolean isNeedLogPurchaseEvent;

    /**
     * Receives unconsumed orders found by the poll; the call runs inside a main-thread callback.
     */
    private BranelinSDKUnconsumedItemUpdatedCallback unconsumedItemUpdatedCallback;
    /**
     * Receives new or changed subscriptions found by the poll.
     */
    private BranelinSDKSubscriptionItemUpdatedCallback subscriptionItemUpdatedCallback;

    /**
     * 上次拉取的时间
     */
    private long lastFetchPaymentItemDetailsTime;
    /**
     * Time of the last purchased-items fetch request, updated on cache hits too; 0 (see
     * resetLoopTime) makes the next call reach the server.
     */
    private long lastFetchAllPurchasedItemsTime;
    private long lastFetchAllSubscriptionItemsTime;

    /**
     * Polling handler created in init; methods that reschedule it need init to have run first when
     * isClient is set.
     */
    private CheckPurchasedLooper looper;
    /**
     * Mask shown by startPayment and dismissed by realStartPay on every exit path except the
     * retry, where startPayment shows it again.
     */
    private MaskedPopup maskedPopup;
    /**
     * 登录完成后初始化支付渠道并开始查询
     */
    private final CommonLoginManager.OnLoginFinishedListener loginFinishedListener = new CommonLoginManager.OnLoginFinishedListener() {
        // Runs after each login it is registered for, and directly from init when an account
        // already exists. It maps the distributor to one or two pay managers and initializes them,
        // refetches an empty catalog, re-consumes orders whose consume call never completed,
        // restarts deferred polling and checks payment records.
        @Override
        public void loginFinished() {
            // Unregisters itself, so later logins don't run this again unless waitToRecycle adds
            // it back.
            CommonLoginManager.getInstance().removeLoginFinishListener(this);
            String distributor = SubSDKConfigManager.getInstance().getFinalDistributor(context);
            // Splits on runs of digits and keeps the leading text. For example, "DUAOS12" gives
            // prefix "DUAOS" and "DUA3" gives "DUA". An all-digit distributor yields an empty
            // array, hence the length check.
            String[] nums = distributor.split("\\d+");
            String prefix = nums.length > 0 ? nums[0] : "";
            LogUtil.d("purchase", "SDK login finished---distributor：" + distributor + "---prefix:" + prefix);
            // The whole prefix is compared with equals, so "DUAOS" is not also caught by the "DUA"
            // check below.
            if (prefix.equals("DUAOS")) {
                //DUAOS前缀按GooglePlay处理
                distributor = "GOOGLE_PLAY";
            }

            if (prefix.equals("DUA")) {
                //中国渠道
                distributor = "CHN_ANDROID";
            }

            BasePayManager sdkManager = null;
            BasePayManager secondSdkManager = null;
            // A distributor that matches no case leaves both managers null: no pay SDK is
            // initialized, but the catalog, re-consume, polling and record steps below still run.
            // Only "CHN_ANDROID" sets a second manager.
            switch (distributor) {
                case "GOOGLE_PLAY":
                    sdkManager = GooglePayManager.getInstance();
                    break;
                case "OVERSEA_HUAWEI":
                    sdkManager = HmsPayManager.getInstance();
                    break;
                case "OVERSEA_ONESTORE":
                    sdkManager = OneStorePayManager.getInstance();
                    break;
                case "VIVO":
                    sdkManager = VivoPayManager.getInstance();
                    break;
                case "OPPO":
                    sdkManager = OppoPayManager.getInstance();
                    break;
                case "CHN_ANDROID":
                    sdkManager = AliPayManager.getInstance();
                    secondSdkManager = WeChatPayManager.getInstance();
                    break;
                default:
                    break;
            }
            if (sdkManager != null) {
                sdkManager.paymentInit(context, new BasePayManager.OnPayResultInternalListener() {
                    @Override
                    public void onSuccess(int code) {
                        // Only code 104 matters here: it restarts polling at the 1 s interval. Any
                        // other success code and every failure are ignored.
                        if (code == 104) {
                            LogUtil.d("purchase", "支付模块初始化，SDK成功调用服务器验证票据接口后将重置间隔时间为1s，且重新加长");
                            resetLoopIntervalTime();
                        }
                        //其余情况不处理
                    }

                    @Override
                    public void onFail(int code, BranelinSDKError error) {
                    }
                });
            }
            if (secondSdkManager != null) {
                secondSdkManager.paymentInit(context, new BasePayManager.OnPayResultInternalListener() {
                    @Override
                    public void onSuccess(int code) {
                        if (code == 104) {
                            LogUtil.d("purchase", "支付模块2初始化，SDK成功调用服务器验证票据接口后将重置间隔时间为1s，且重新加长");
                            resetLoopIntervalTime();
                        }
                        //其余情况不处理
                    }

                    @Override
                    public void onFail(int code, BranelinSDKError error) {
                    }
                });
            }
            //假如价格列表被清空了,重新拉取价格列表
            if (cachedPaymentItemMap.size() == 0) {
                fetchPaymentItemDetails(null, null);
            }
            //客户端重新消耗SDK已发起但未消耗成功的订单
            if (isClient) {
                fetchUnconsumedPurchasedItems(characterID, new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
                    @Override
                    public void success(List<BranelinSDKPurchasedItem> items) {
                        for (BranelinSDKPurchasedItem item : items) {
                            if (PreferencesUtil.containsKey(context, item.getSdkOrderID())) {
                                LogUtil.i("purchase", "sdk主动消耗未消耗成功的订单");
                                consumePurchase(item.getSdkOrderID());
                            }
                        }
                    }

                    @Override
                    public void failure(BranelinSDKError e) {
                        //nothing
                    }
                });
            }
            //客户端在等待轮询时重新开始轮询
            if (waitingLoop && isClient) {
                if (StringUtil.isBlank(characterID)) {
                    CommonAccount account = CommonLoginManager.getInstance().getCurrentAccount();
                    characterID = account.getGameAccountId();
                }
                waitingLoop = false;
                looper.sendEmptyMessageDelayed(0, loopIntervalTime);
            }
            // Runs on every handled login, so purchase events for records the server returns are
            // logged after each one.
            checkPaymentRecord();
        }
    };

    /**
     * Catalog keyed by itemID. It is read from the background thread in realStartPay and replaced
     * wholesale on each successful catalog fetch.
     */
    private final Map<String, BranelinSDKPaymentItemDetails> cachedPaymentItemMap = new ConcurrentHashMap<>();
    /**
     * Last purchased list from the server, handed out during the throttle window. It is refreshed
     * on the main thread only when getPurchasedItemsFromServer gets a purchased-items listener.
     */
    private final List<BranelinSDKPurchasedItem> listCachedPurchasedItems = new ArrayList<>();
    /**
     * Last subscription list from the server, handed out during the throttle window; refreshed
     * only when a subscription listener is passed.
     */
    private final List<BranelinSDKSubscriptionItem> listCachedSubscriptionItems = new ArrayList<>();
    /**
     * 当前未消耗型商品缓存列表,sdkOrderID->PuchasedItem
     */
    private final Map<String, BranelinSDKPurchasedItem> listCachedUnconsumedPurchasedItems = new HashMap<>();
    /**
     * 当前订阅商品缓存列表,sdkOrderID->SubscriptionItem
     */
    private final Map<String, BranelinSDKSubscriptionItem> listCachedSubscriptionPurchasedItems = new HashMap<>();
    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * first creates the instance. It carries the delayed end of frequent polling and the repeated
     * payment-record checks; destroy and webPayFinish empty it.
     */
    private final android.os.Handler mHandler = new android.os.Handler();
    /**
     * realStartPay blocks on this until a catalog fetch calls back; success and failure both count
     * it down. A retry swaps in a fresh latch so the next wait covers the new fetch, and await
     * only returns after some catalog callback counts down the current object.
     */
    private CountDownLatch priceFetchedLatch = new CountDownLatch(1);
    /**
     * Counts catalog refetches made by realStartPay; it goes back to 0 only when the limit of two
     * is hit and the payment fails.
     */
    private final AtomicInteger curPaymentRetryTimes = new AtomicInteger(0);

    private SDKPurchaseDelegate() {
    }

    /**
     * Creates the instance on first use; every later call returns the same object.
     */
    public static SDKPurchaseDelegate getInstance() {
        if (instance == null) {
            instance = new SDKPurchaseDelegate();
        }
        return instance;
    }

    /**
     * Only the first call after start or destroy takes effect. The context is cast to Activity,
     * so it must be an Activity.
     */
    public void init(Context inContext) {
        if (hasInit) {
            return;
        }
        hasInit = true;
        context = inContext;
        // The popup is bound to the Activity passed in, so later payments show their mask over
        // that Activity even if startPayment gets another one.
        maskedPopup = new MaskedPopup((Activity) context, null);
        looper = new CheckPurchasedLooper(this);
        CommonLoginManager.getInstance().addLoginFinishListener(loginFinishedListener);
        // The listener was just added, so this direct call runs it and it removes itself; a later
        // login won't run it again unless waitToRecycle re-adds it.
        if (isLoggedIn()) {
            loginFinishedListener.loginFinished();
        }
        // Starts polling only if an update-listener setter already set isClient. A listener
        // registered after init starts polling later, through a deferred login or
        // resetLoopIntervalTime.
        checkLoopStatus();
        BranelinSDKEvents.logSDKInfo("SDK_paymentInit", new BranelinSDKModuleInfo("sdk", "purchase"));
    }

    /**
     * 设置未消耗商品更新监听器，当有未消耗的订单更新时，将会调用到其设置的Listener.
     *
     * @param characterID 角色ID
     * @param listener    回调
     */
    public void setUnconsumedItemUpdatedListener(String characterID, BranelinSDKUnconsumedItemUpdatedCallback listener) {
        // Marks the caller as a client, so polling runs, and empties the unconsumed cache. On the
        // next poll every unconsumed order counts as new, and the callback fires with all orders
        // not marked as SDK-consumed.
        checkCharacterID(characterID);
        isClient = true;
        unconsumedItemUpdatedCallback = listener;
        listCachedUnconsumedPurchasedItems.clear();
        final String finalCharacterID = characterID;
        BranelinSDKEvents.logSDKInfo("SDK_setUnconsumedItemUpdatedListener", new HashMap<String, String>() {
            {
                put("characterID", finalCharacterID);
            }
        }, new BranelinSDKModuleInfo("sdk", "purchase"));
    }

    public void setSubscriptionItemUpdatedListener(String characterID, BranelinSDKSubscriptionItemUpdatedCallback listener) {
        // Shares the character with the unconsumed listener; a different ID is only logged, and
        // the last one passed wins.
        checkCharacterID(characterID);
        isClient = true;
        subscriptionItemUpdatedCallback = listener;
        // Emptying the cache makes the next poll report every subscription the server returns as
        // updated.
        listCachedSubscriptionPurchasedItems.clear();
        final String finalCharacterID = characterID;
        BranelinSDKEvents.logSDKInfo("SDK_setSubscriptionItemUpdatedListener", new HashMap<String, String>() {
            {
                put("characterID", finalCharacterID);
            }
        }, new BranelinSDKModuleInfo("sdk", "purchase"));
    }

    /**
     * Disabled purchases and a missing account both give the same 10049 error. Only three
     * distributors get a manager; for any other one, including "DUA..." (not remapped here), the
     * listener is never called.
     */
    public void restoreSubscription(final RestoreSubscriptionListener listener) {
        if (SubSDKConfigManager.getInstance().getBooleanConfig("disable_purchase", false, context) || !isLoggedIn()) {
            if (listener != null) {
                listener.restoreFailed(BranelinSDKError.newBuilder(10049).setClientMessage("SDKIsNotLoggedIn").setErrorDomain("SDKErrorDomainSDKClient").build());
            }
            return;
        }
        String distributor = SubSDKConfigManager.getInstance().getFinalDistributor(context);
        String[] nums = distributor.split("\\d+");
        String prefix = nums.length > 0 ? nums[0] : "";
        if (prefix.equals("DUAOS")) {
            //DUAOS前缀按GooglePlay处理
            distributor = "GOOGLE_PLAY";
        }

        BasePayManager manager = null;
        switch (distributor) {
            case "GOOGLE_PLAY":
                manager = GooglePayManager.getInstance();
                break;
            case "OVERSEA_HUAWEI":
                manager = HmsPayManager.getInstance();
                break;
            case "OVERSEA_ONESTORE":
                manager = OneStorePayManager.getInstance();
                break;
        }
        if (manager != null) {
            manager.restoreSubscription(context, new BasePayManager.OnPayResultInternalListener() {

                @Override
                public void onSuccess(int code) {
                    // The listener hears success only on code 104; other success codes produce no
                    // callback. The poll reset also happens only when a listener was given.
                    if (code == 104) {
                        if (listener != null) {
                            listener.restoreSuccess();
                            LogUtil.d("purchase", "订阅恢复成功---重置轮询时间");
                            resetLoopIntervalTime();
                        }
                    }
                }

                @Override
                public void onFail(int code, BranelinSDKError error) {
                    if (listener != null) {
                        listener.restoreFailed(error);
                    }
                }
            });
        }
    }

    /**
     * Zeroing the timestamps makes the next call of each fetch see an offset far above the 30 s
     * window, so it goes to the server.
     */
    public void resetLoopTime() {
        lastFetchPaymentItemDetailsTime = 0;
        lastFetchAllPurchasedItemsTime = 0;
        lastFetchAllSubscriptionItemsTime = 0;
    }

    /**
     * The timestamp is updated before the check, even on a cache hit. For example, with a last
     * call at t=0 and a call at t=10000 on a non-empty cache, the offset 10000 is under 30000 and
     * cached data is returned. A caller repeating every 20 s therefore never reaches the server.
     * An empty cache always goes to the server.
     */
    public void fetchPaymentItemDetails(final String[] itemIDs, final BranelinSDKCallback<List<BranelinSDKPaymentItemDetails>> listener) {
        long now = System.currentTimeMillis();
        long offset = now - lastFetchPaymentItemDetailsTime;
        lastFetchPaymentItemDetailsTime = now;
        if (offset < INTERVAL && cachedPaymentItemMap.size() > 0) {
            if (listener != null) {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs the filter on the main thread, so it reads whatever the cache holds
                        // at that moment.
                        listener.success(paymentItemFilter(itemIDs));
                    }
                });
            }
            BranelinSDKEvents.logSDKInfo("SDK_paymentItemDetailsFetchFrequently", new BranelinSDKModuleInfo("sdk", "purchase"));
        } else {
            getPaymentItemFromServer(itemIDs, listener);
        }
        BranelinSDKEvents.logSDKInfo("SDK_fetchPaymentItemDetailsCalled", new BranelinSDKModuleInfo("sdk", "purchase"));
    }

    /**
     * 获取付款成功但未消耗的项目列表，包括使用SDK登记消耗的和未使用SDK登记消耗的
     *
     * @param characterID 角色ID
     * @param listener    回调
     */
    public void fetchUnconsumedPurchasedItems(final String characterID, final BranelinSDKCallback<List<BranelinSDKPurchasedItem>> listener) {
        fetchUnconsumedPurchasedItems(characterID, false, listener);
    }

    /**
     * isImmediately skips the 30 s cache. Of the full purchased list, only items with consume
     * state 0 are passed on.
     */
    public void fetchUnconsumedPurchasedItems(final String characterID, boolean isImmediately, final BranelinSDKCallback<List<BranelinSDKPurchasedItem>> listener) {
        if (!isLoggedIn()) {
            listener.failure(BranelinSDKError.newBuilder(10049).setClientMessage("SDKIsNotLoggedIn").setErrorDomain("SDKErrorDomainSDKClient").build());
            return;
        }
        fetchAllPurchasedItems(characterID, isImmediately, new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
            @Override
            public void success(List<BranelinSDKPurchasedItem> items) {
                if (listener != null) {
                    List<BranelinSDKPurchasedItem> listResult = new ArrayList<>();
                    for (BranelinSDKPurchasedItem item : items) {
                        // Consume state 0 is what this class treats as unconsumed everywhere,
                        // including the poll and updateUnconsumedPurchasedItemsCache.
                        if (item.getConsumeState() == 0) {
                            listResult.add(item);
                        }
                    }
                    listener.success(listResult);
                }
            }

            @Override
            public void failure(BranelinSDKError e) {
                if (listener != null) {
                    listener.failure(e);
                }
            }
        });
    }

    /**
     * 获取全部已购商品列表，包括消耗型与订阅型
     *
     * @param characterID 角色ID
     * @param listener    回调
     */
    public void fetchAllPurchasedItems(String characterID, final BranelinSDKCallback<List<BranelinSDKPurchasedItem>> listener) {
        fetchAllPurchasedItems(characterID, false, listener);
    }

    /**
     * Uses offset <= INTERVAL, while the catalog fetch uses a strict less-than. The timestamp
     * moves on every call. Within the window the cached list is returned even if no server result
     * has filled it yet, so it can be empty.
     */
    public void fetchAllPurchasedItems(String characterID, boolean isImmediately, final BranelinSDKCallback<List<BranelinSDKPurchasedItem>> listener) {
        if (!isLoggedIn()) {
            listener.failure(BranelinSDKError.newBuilder(10049).setClientMessage("SDKIsNotLoggedIn").setErrorDomain("SDKErrorDomainSDKClient").build());
            return;
        }
        CommonAccount account = CommonLoginManager.getInstance().getCurrentAccount();
        long now = System.currentTimeMillis();
        long offset = now - lastFetchAllPurchasedItemsTime;
        lastFetchAllPurchasedItemsTime = now;
        if (!isImmediately && offset <= INTERVAL) {
            LogUtil.d("purchase", "Pull purchased items from the cache");
            if (listener != null) {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Hands the listener the cache list itself, not a copy; a later server
                        // fetch clears and refills that same list.
                        listener.success(listCachedPurchasedItems);
                    }
                });
            }
            final String finalCharacterID = characterID;
            BranelinSDKEvents.logSDKInfo("SDK_purchasedItemsReturnCache", new HashMap<String, String>() {
                {
                    put("characterID", finalCharacterID);
                }
            }, new BranelinSDKModuleInfo("sdk", "purchase"));

        } else {
            // A blank ID is replaced with the account's game account ID. If that is blank too,
            // getPurchasedItemsFromServer falls back to the registered characterID.
            characterID = StringUtil.isBlank(characterID) ? account.getGameAccountId() : characterID;
            getPurchasedItemsFromServer(characterID, listener, null);
        }
    }

    /**
     * 获取全部已购订阅商品列表
     *
     * @param characterID 角色ID
     * @param listener    回调
     */
    public void fetchAllPurchasedSubscriptionItems(String characterID, final BranelinSDKCallback<List<BranelinSDKSubscriptionItem>> listener) {
        // No bypass flag here. The first call after start or resetLoopTime sees an offset of the
        // full clock value and fetches. It passes only the subscription listener, so the purchased
        // cache is left alone.
        if (!isLoggedIn()) {
            listener.failure(BranelinSDKError.newBuilder(10049).setClientMessage("SDKIsNotLoggedIn").setErrorDomain("SDKErrorDomainSDKClient").build());
            return;
        }
        CommonAccount account = CommonLoginManager.getInstance().getCurrentAccount();
        long now = System.currentTimeMillis();
        long offset = now - lastFetchAllSubscriptionItemsTime;
        lastFetchAllSubscriptionItemsTime = now;
        if (offset > INTERVAL) {
            characterID = StringUtil.isBlank(characterID) ? account.getGameAccountId() : characterID;
            getPurchasedItemsFromServer(characterID, null, listener);
        } else {
            LogUtil.d("purchase", "Pull subscription items from the cache");
            if (listener != null) {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.success(listCachedSubscriptionItems);
                    }
                });
            }
            final String finalCharacterID = characterID;
            BranelinSDKEvents.logSDKInfo("SDK_subscriptionItemsReturnCache", new HashMap<String, String>() {
                {
                    put("characterID", finalCharacterID);
                }
            }, new BranelinSDKModuleInfo("sdk", "purchase"));
        }
    }

    /**
     * 订单消耗，发放完游戏项目后调用此接口，SDK将会把此订单从未消耗项目中清除
     *
     * @param sdkOrderID 付款流水号
     */
    public void consumePurchase(final String sdkOrderID) {
        consumePurchase(sdkOrderID, null);
    }

    /**
     * Without an account this returns without calling the listener. The order ID is saved as its
     * own preference key before the request and removed only on success. The key left behind after
     * a failure lets loginFinished retry the order and keeps the poll from reporting it to the
     * client.
     */
    public void consumePurchase(final String sdkOrderID, BranelinSDKPaymentManager.OnConsumePurchaseListener listener) {
        if (!isLoggedIn()) {
            return;
        }
        //记录由SDK发起消耗的订单，消耗成功后移除
        PreferencesUtil.putString(context, sdkOrderID, sdkOrderID);

        new CmdConsumePurchased().consumePurchased(sdkOrderID, new CmdConsumePurchased.CmdConsumePurchasedListener() {
            @Override
            public void onSucceed() {
                BranelinSDKEvents.logSDKInfo("SDK_consumePurchasedSuc", new HashMap<String, String>() {
                    {
                        put("sdkOrderId", sdkOrderID);
                    }
                }, new BranelinSDKModuleInfo("sdk", "purchase"));

                LogUtil.d("purchase", "SDK consumed success");
                PreferencesUtil.removeKey(context, sdkOrderID);
                if (listener != null) {
                    listener.onSuccess(sdkOrderID);
                }
                // A null character makes the fetch use the registered characterID. Passing a
                // listener also replaces the purchased-items cache before the unconsumed cache is
                // rebuilt, so the consumed order drops out of both.
                getPurchasedItemsFromServer(null, new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
                    @Override
                    public void success(List<BranelinSDKPurchasedItem> result) {
                        LogUtil.d("purchase", "Update unconsumed item cache success");
                        updateUnconsumedPurchasedItemsCache(result);
                    }

                    @Override
                    public void failure(BranelinSDKError e) {
                        //nothing
                    }
                }, null);
            }

            @Override
            public void onFail(final BranelinSDKError error) {
                BranelinSDKEvents.logSDKError("SDK_consumePurchasedFail", new HashMap<String, String>() {
                    {
                        put("sdkOrderId", sdkOrderID);
                    }
                }, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                LogUtil.e("purchase", "SDK consumed fail：" + error.toString());
                if (listener != null) {
                    listener.onFailed(error);
                }
            }
        });

        // Logged after the request is issued, so it may be recorded after the success or failure
        // event.
        BranelinSDKEvents.logSDKInfo("SDK_willConsumePurchasedItem", new HashMap<String, String>() {
            {
                put("sdkOrderId", sdkOrderID);
            }
        }, new BranelinSDKModuleInfo("sdk", "purchase"));


    }

    /**
     * Checks run in this order: purchases disabled by config (10051), no account (10049, with the
     * listener called directly, so it must not be null here), then a blank itemID, which throws. A
     * blank character or region is then filled from the account or the device locale before the
     * mask is shown.
     */
    public void startPayment(final Activity activity, final BranelinSDKPaymentInfo paymentInfo, final BranelinSDKPaymentCallback listener) {
        LogUtil.d("purchase", "startPayment:" + paymentInfo);
        if (SubSDKConfigManager.getInstance().getBooleanConfig("disable_purchase", false, context)) {
            //配置禁用支付时直接返回失败
            if (listener != null) {
                BranelinSDKError error = BranelinSDKError.newBuilder(10051).setClientMessage("SDKNotAllowedPayment").setErrorDomain("SDKErrorDomainSDKClient").build();
                listener.paymentFailed(paymentInfo, error);
            }
            return;
        }
        if (!isLoggedIn()) {
            BranelinSDKError error = BranelinSDKError.newBuilder(10049).setClientMessage("SDKIsNotLoggedIn").setErrorDomain("SDKErrorDomainSDKClient").build();
            listener.paymentFailed(paymentInfo, error);
            return;
        }
        if (StringUtil.isBlank(paymentInfo.getItemID())) {
            throw new IllegalArgumentException("BranelinSDKPaymentInfo.itemID must be set");
        }
        if (StringUtil.isBlank(paymentInfo.getCharacterID())) {
            paymentInfo.setCharacterID(CommonLoginManager.getInstance().getCurrentAccount().getGameAccountId());
        }
        if (StringUtil.isBlank(paymentInfo.getRegion())) {
            // API 24 and above read the first locale of the configuration's list; older releases
            // use the single locale field. Only the country code is kept, and it can be empty.
            Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? context.getResources().getConfiguration().getLocales().get(0) : context.getResources().getConfiguration().locale;
            paymentInfo.setRegion(locale.getCountry());
        }

        LogUtil.d("purchase", "start payment info:" + paymentInfo);
        //显示遮罩
        maskedPopup.show();
        // Both analytics flags start false for each payment; receipt validation and the bind-email
        // dismissal set them later.
        isNeedLogPurchaseEvent = false;
        isCloseFbEmailDialog = false;
        //在后台线程中执行
        realStartPay(activity, paymentInfo, listener);
    }

    /**
     * 真实的支付逻辑
     */
    private void realStartPay(final Activity activity, final BranelinSDKPaymentInfo paymentInfo, final BranelinSDKPaymentCallback listener) {
        // Runs off the main thread because it may block on the price latch. The listener callbacks
        // made here run on that background thread.
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupt is only printed, and the flow goes on as if the catalog had
                    // arrived.
                    priceFetchedLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                //超过最大重试次数则支付失败
                if (curPaymentRetryTimes.get() >= MAX_PAYMENT_RETRY_TIMES) {
                    LogUtil.e("purchase", "start payment retry times failed");
                    //重置支付重试次数
                    curPaymentRetryTimes.set(0);
                    maskedPopup.dismiss();
                    listener.paymentFailed(paymentInfo, BranelinSDKError.newBuilder(10051).
                            setErrorDomain("SDKErrorDomainSDKClient").setDomainCode(10051).
                            setDomainMessage("The product list cannot be fetched").build());
                    return;
                }
                if (cachedPaymentItemMap.size() == 0) {
                    LogUtil.e("purchase", "cachedPaymentItem is null, retry...");
                    //价格列表拉取失败
                    priceFetchedLatch = new CountDownLatch(1);
                    //重新拉取价格列表
                    fetchPaymentItemDetails(null, null);
                    //记录重试次数
                    curPaymentRetryTimes.incrementAndGet();
                    //重新调用开始支付逻辑
                    startPayment(activity, paymentInfo, listener);
                    return;
                }
                // An itemID missing from a non-empty catalog fails at once, with no retry.
                if (!cachedPaymentItemMap.containsKey(paymentInfo.getItemID())) {
                    maskedPopup.dismiss();
                    listener.paymentFailed(paymentInfo, BranelinSDKError.newBuilder(10051).
                            setClientMessage("item id illegal!").setErrorDomain("SDKErrorDomainSDKClient").build());
                    return;
                }
                // Price and currency in paymentInfo are overwritten from the catalog, whatever the
                // caller set.
                final BranelinSDKPaymentItemDetails selectedItemDetails = cachedPaymentItemMap.get(paymentInfo.getItemID());
                if (selectedItemDetails != null) {
                    paymentInfo.setPrice(String.valueOf(selectedItemDetails.getPrice()));
                    paymentInfo.setCurrency(selectedItemDetails.getCurrency());
                }

                maskedPopup.dismiss();
                final BranelinSDKPaymentItemDetails selectedItemDetails2 = cachedPaymentItemMap.get(paymentInfo.getItemID());
                //日本限制充值数目处理
                if (BranelinSDKCore.getInstance().getRegion().toLowerCase().contains("jp")) {
                    if (!AppUtils.isCNGame(activity)) {
                        PopupManager.getInstance().showJPRechargeLimitPopup(activity, new BasePopup.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                // The key is per user ID. If it was never stored, dismissing the
                                // popup ends the flow silently, and the payment listener is never
                                // called.
                                String prefix = BranelinSDKAccessToken.currentAccessToken().getUid();
                                String isShowKey = prefix + "_isShowJPRechargeLimitPopup";
                                if (!PreferencesUtil.containsKey(ApplicationContextHolder.get(), isShowKey)) {
                                    return;
                                }
                                // Below the limit the method list opens; otherwise a reminder
                                // popup is shown and the listener is not called.
                                boolean isUnderLimit = RechargeLimitManager.getJPRechargeLimitRule().checkLimitRule(selectedItemDetails2.getPrice());
                                if (isUnderLimit) {
                                    launchPaymentUI(activity, selectedItemDetails2, paymentInfo, listener);
                                } else {
                                    PopupManager.getInstance().showRechargeLimitReminderPopup(activity);
                                }
                            }
                        });
                        // The start event is logged only on this popup path, right after the popup
                        // is requested.
                        BranelinSDKEvents.logSDKInfo("SDK_startPaymentCalled", new HashMap<String, String>() {
                            {
                                put("itemID", paymentInfo.getItemID());
                                put("cpOrderId", paymentInfo.getCpOrderID());
                                put("price", paymentInfo.getPrice());
                                put("currency", paymentInfo.getCurrency());
                                put("characterName", paymentInfo.getCharacterName());
                                put("characterID", paymentInfo.getCharacterID());
                                put("serverName", paymentInfo.getServerName());
                                put("serverID", paymentInfo.getServerID());
                            }
                        }, new BranelinSDKModuleInfo("sdk", "purchase"));
                        return;
                    }
                }

                launchPaymentUI(activity, selectedItemDetails2, paymentInfo, listener);
            }
        });
    }

    /**
     * A different ID only logs an error; the new value always replaces the stored one.
     */
    private void checkCharacterID(String inCharacterID) {
        if (characterID != null && !characterID.equals(inCharacterID)) {
            LogUtil.e("purchase", "characterID in SubscriptionItemUpdatedListener and UnconsumedItemUpdatedListener are not the same");
        }
        characterID = inCharacterID;
    }

    /**
     * Logged in means the login manager currently has an account; nothing about the token is
     * checked.
     */
    public boolean isLoggedIn() {
        return CommonLoginManager.getInstance().getCurrentAccount() != null;
    }

    /**
     * Called by the poll when it gets domain code 5006. It stops polling and timers, and clears
     * hasInit so init can run again. It then waits for the next login, which restarts the poll
     * through loginFinished. Calls made while already waiting are ignored.
     */
    public void waitToRecycle() {
        if (waitingLoop) {
            return;
        }
        destroy();
        waitingLoop = true;
        CommonLoginManager.getInstance().addLoginFinishListener(loginFinishedListener);
    }

    private void launchPaymentUI(final Activity activity, final BranelinSDKPaymentItemDetails selectedItemDetails,
                                 final BranelinSDKPaymentInfo paymentInfo, final BranelinSDKPaymentCallback listener) {
        // Shows the method list for the item. Failing to get the list and cancelling both end in
        // paymentFailed; choosing a method starts the native flow.
        PaymentListManager.getInstance().showPaymentListUI(activity, selectedItemDetails, paymentInfo, new PaymentListManager.PaymentListAction() {


            @Override
            public void getPaymentList(boolean isSucceed, BranelinSDKError error) {
                // A successful list load only logs; the payment is still open until a method is
                // chosen or cancelled.
                if (isSucceed) {
                    LogUtil.d("purchase", "Get payment list success");
                } else {
                    if (listener != null) {
                        listener.paymentFailed(paymentInfo, error);
                    }
                }
            }

            @Override
            public void onItemClick(String sdkOrderId, BranelinSDKPaymentMethods selectedMethod) {
                String itemIDInStore = selectedMethod.getStoreItemId();
                // Uses the method's store item ID when it has one, otherwise the caller's itemID;
                // the price is the method's own price, turned into a string.
                BranelinPayInfo payInfo = new BranelinPayInfo((StringUtil.isBlank(itemIDInStore) ? paymentInfo.getItemID() : itemIDInStore), sdkOrderId, selectedMethod.getPayload(), String.valueOf(selectedMethod.getPrice()), selectedMethod.getCurrency(), paymentInfo.getRegion(), selectedMethod.getWebViewMode(), selectedMethod.getType());
                LogUtil.d("purchase", "start payment onItemClick---" + payInfo);
                // Stored for getPayType and replaced by each chosen method.
                mPayType = selectedMethod.getType();

                BasePayManager manager;
                // Any type not listed falls to the web pay manager, so the null branch below is
                // reached only if a getInstance returns null.
                switch (selectedMethod.getType()) {
                    case "ALI_PAY":
                        //阿里APP支付
                        LogUtil.d("purchase", "Check ali pay");
                        manager = AliPayManager.getInstance();
                        break;
                    case "WEB_ALI_PAY":
                    case "WEB_WECHAT_PAY":
                        //H5 支付
                        LogUtil.d("purchase", "Check chn h5 pay");
                        manager = ChnH5PayManager.getInstance();
                        break;
                    case "MOCK_PAY":
                        manager = MockPayManager.getInstance();
                        break;
                    case "ONE_STORE":
                        manager = OneStorePayManager.getInstance();
                        break;
                    case "WECHAT_PAY":
                        //微信APP支付
                        LogUtil.d("purchase", "Check wechat pay");
                        manager = WeChatPayManager.getInstance();
                        break;
                    case "EPOINT_PAY":
                        manager = EpointPayManager.getInstance();
                        break;
                    case "VIVO_PAY":
                        LogUtil.d("purchase", "Check vivo pay");
                        manager = VivoPayManager.getInstance();
                        break;
                    case "OPPO_PAY":
                        LogUtil.d("purchase", "Check oppo pay");
                        manager = OppoPayManager.getInstance();
                        break;
                    case "GOOGLE_PLAY_STORE":
                        LogUtil.d("purchase", "Check google pay");
                        manager = GooglePayManager.getInstance();
                        break;
                    case "HUAWEI_IAP":
                        manager = HmsPayManager.getInstance();
                        break;
                    default:
                        manager = WebPayManager.getInstance();
                }
                if (manager == null) {
                    listener.paymentFailed(paymentInfo, BranelinSDKError.newBuilder(10076).
                            setErrorDomain("SDKErrorDomainSDKClient").setDomainMessage((String.format("sdk does not support %s payment method", selectedMethod.getType()))).build());

                } else {

                    launchPaymentNative(activity, manager, mPayType, payInfo, paymentInfo, listener, selectedItemDetails);
                    Map<String, Object> params = new HashMap<>();
                    // Type "1" is reported as consumable and anything else as a subscription. This
                    // add-to-payment event sends value 0.00, while the purchase event built in
                    // launchPaymentNative sends the USD price.
                    params.put("content_type", (selectedItemDetails.getType().equals("1") ? "consume" : "subs"));
                    params.put("content_id", StringUtil.isBlank(selectedItemDetails.getItemID()) ? "00" : selectedItemDetails.getItemID());
                    params.put("content", selectedItemDetails.getDisplayName());
                    params.put("currency", "USD");
                    params.put("quantity", 1);
                    params.put("price", selectedItemDetails.getUsd());
                    params.put("value", 0.00);
                    params.put("order_id", sdkOrderId);

                    // Ad data is attached only when the stored JSON has at least one key.
                    JSONObject advdata = HMHelper.getInstance().getAdvDataJson(HMHelper.getInstance().hmAdvDataRead());
                    if (advdata.length() > 0) {
                        params.put("advData", advdata);
                    }
                    BranelinSDKEvents.logCustomEvent("addToPayment", params);

                }
            }


            @Override
            public void onCancel(BranelinSDKError error) {
                if (listener != null) {
                    listener.paymentFailed(paymentInfo, error);
                }
            }
        });
    }


    /**
     * With null IDs, returns a new list of every cached item. Otherwise it keeps the requested
     * order and skips unknown IDs; for example, ["a","x"] with only "a" cached gives [a].
     */
    private List<BranelinSDKPaymentItemDetails> paymentItemFilter(String[] itemIDs) {
        if (itemIDs != null) {
            List<BranelinSDKPaymentItemDetails> result = new ArrayList<>();
            for (String id : itemIDs) {
                BranelinSDKPaymentItemDetails temp = cachedPaymentItemMap.get(id);
                if (temp != null) {
                    result.add(temp);
                }
            }
            return result;
        } else {
            return new ArrayList<>(cachedPaymentItemMap.values());
        }
    }

    /**
     * A null result leaves the cache as it was. Otherwise the cache is rebuilt from the state-0
     * items only. Orders already in it won't count as new on the next poll, so no callback fires
     * for them.
     */
    private void updateUnconsumedPurchasedItemsCache(List<BranelinSDKPurchasedItem> result) {
        if (result == null) {
            return;
        }
        listCachedUnconsumedPurchasedItems.clear();
        for (BranelinSDKPurchasedItem item : result) {
            if (item.getConsumeState() == 0) {
                listCachedUnconsumedPurchasedItems.put(item.getSdkOrderID(), item);
            }
        }
    }

    /**
     * Both outcomes count down the current latch. A failure therefore also releases realStartPay,
     * which then finds an empty catalog and retries. Listener results are posted to the main
     * thread.
     */
    private void getPaymentItemFromServer(final String[] itemIDs, final BranelinSDKCallback<List<BranelinSDKPaymentItemDetails>> listener) {
        LogUtil.d("purchase", "Pull the price list from the server");
        new CmdPurchaseGetCatalog().getCatalog(new CmdPurchaseGetCatalog.CmdGetCatalogListener() {
            @Override
            public void onSucceed(List<BranelinSDKPaymentItemDetails> mArrayItems) {
                LogUtil.i("purchase", "Get the price list success：" + mArrayItems);
                BranelinSDKEvents.logSDKInfo("SDK_getCatalogSuc", new BranelinSDKModuleInfo("sdk", "purchase"));
                // The cache is replaced under the BranelinSDKPaymentManager class lock. Items are
                // keyed by itemID, so a repeated ID keeps the last entry.
                synchronized (BranelinSDKPaymentManager.class) {
                    // The old entries are dropped before refilling, so an empty response leaves
                    // the catalog empty and sends startPayment into its retry path.
                    cachedPaymentItemMap.clear();
                    for (BranelinSDKPaymentItemDetails detail : mArrayItems) {
                        cachedPaymentItemMap.put(detail.getItemID(), detail);
                    }
                    priceFetchedLatch.countDown();
                    if (listener != null) {
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.success(paymentItemFilter(itemIDs));
                            }
                        });
                    }
                }
            }

            @Override
            public void onFail(final BranelinSDKError error) {
                LogUtil.e("purchase", "Get the price list failed:" + error);
                // Logs the requested IDs, which are null for internal refetches.
                BranelinSDKEvents.logSDKError("SDK_getCatalogFail", new HashMap<String, String[]>() {
                    {
                        put("itemIDs", itemIDs);
                    }
                }, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                priceFetchedLatch.countDown();
                if (listener != null) {
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.failure(error);
                        }
                    });
                }
            }
        });
    }

    /**
     * Does nothing unless isClient. It cancels any queued poll and resets the interval to 1 s. It
     * then polls at once when an account exists, or defers the first poll to the next login.
     */
    private void checkLoopStatus() {
        if (isClient) {
            if (looper != null) {
                looper.removeCallbacksAndMessages(null);
            }
            loopIntervalTime = 1000;
            //假如开始时就已经登录了，直接开始轮询
            if (isLoggedIn()) {
                LogUtil.d("purchase", "The SDK is logged in, query polling is turned on, and it is queried immediately.");
                if (StringUtil.isBlank(characterID)) {
                    CommonAccount account = CommonLoginManager.getInstance().getCurrentAccount();
                    characterID = account.getGameAccountId();
                }
                looper.sendEmptyMessage(0);
            } else {
                LogUtil.d("purchase", "The SDK is not logged in, waiting for login to open query polling");
                waitingLoop = true;
            }
        }
    }

    /**
     * Normal growth from a reset: 1000, 16000, 31000 and so on. The twelfth step would give
     * 181000, so it is capped at 180000 ms. The looper calls this at most once per poll cycle, and
     * only after a successful fetch.
     */
    private void updateLoopIntervalTime() {
        //频繁轮询时间隔3秒，否则每次增加15秒，最大值3分钟
        if (isFrequentlyLoop) {
            LogUtil.d("purchase", "轮询时间3秒");
            loopIntervalTime = 3000;
        } else {
            LogUtil.d("purchase", "轮询时间增加15秒");
            loopIntervalTime += (1000 * 15);
            if (loopIntervalTime > 3 * 60 * 1000) {
                loopIntervalTime = 3 * 60 * 1000;
            }
        }
    }

    /**
     * Requires init for clients, since it uses looper. Any queued poll is replaced by one due in 1
     * s, and growth starts over from there.
     */
    public void resetLoopIntervalTime() {
        //设置轮询时间为初始值
        loopIntervalTime = 1000;
        //重新加长轮询
        if (isClient) {
            looper.removeCallbacksAndMessages(null);
            looper.sendEmptyMessageDelayed(0, loopIntervalTime);
        }
    }

    /**
     * The poll runs immediately, with zero delay. During the next minute every successful cycle
     * sets the interval to 3 s. Each call posts its own flag-clear runnable, so after an earlier
     * one fires the flag can end before the latest minute is up.
     */
    public void startFrequentlyLoop() {
        if (isClient) {
            isFrequentlyLoop = true;
            //1分钟后关闭频繁轮询
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("purchase", "1分钟频繁轮询时间到，恢复正常15秒增值轮询");
                    isFrequentlyLoop = false;
                }
            }, 60 * 1000);
            loopIntervalTime = 0;
            looper.removeCallbacksAndMessages(null);
            looper.sendEmptyMessageDelayed(0, loopIntervalTime);
        }
    }

    /**
     * Returns the four-letter string "null", not a null reference, for an itemID missing from the
     * catalog.
     */
    public String getItemDisplayName(String itemID) {
        BranelinSDKPaymentItemDetails payment = cachedPaymentItemMap.get(itemID);
        if (payment != null) {
            return payment.getDisplayName();
        }
        return "null";
    }

    /**
     * Stops polling and pending timers and unregisters the login listener. Caches, callbacks,
     * isClient and characterID are kept.
     */
    public void destroy() {
        hasInit = false;
        CommonLoginManager.getInstance().removeLoginFinishListener(loginFinishedListener);
        if (looper != null) {
            looper.removeCallbacksAndMessages(null);
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * For each record the server returns, it builds a purchase event from the record's USD amount,
     * quantity and method and sends it with the event flag set. It also logs "first_pay" once per
     * user ID, tracked by a boolean preference keyed by that ID. Failures are ignored.
     */
    private void checkPaymentRecord() {
        new CmdPaymentRecord().getList(new CmdPaymentRecord.PaymentParamsListener() {
            @Override
            public void onSucceed(List<BranelinSDKPaymentItemDetails> paymentParams) {
                for (BranelinSDKPaymentItemDetails paymentParam : paymentParams) {
                    LogUtil.i("PaymentRecord ========");
                    Map<String, Object> params = new HashMap<>();
                    // A type other than a number makes parseInt throw inside this callback; "1"
                    // maps to consumable.
                    params.put("content_type", (Integer.parseInt(paymentParam.getType()) == 1) ? "consume" : "subs");
                    params.put("content_id", paymentParam.getItemID());
                    params.put("content", paymentParam.getDisplayName());
                    params.put("currency", "USD");
                    params.put("quantity", paymentParam.getQuantity());//商品数量；
                    params.put("price", paymentParam.getUsd());
                    params.put("order_id", String.valueOf(paymentParam.getOrderId()));
                    params.put("value", paymentParam.getUsd());

                    params.put("paymentMethod", paymentParam.getPaymentMethod());

                    JSONObject advdata = HMHelper.getInstance().getAdvDataJson(HMHelper.getInstance().hmAdvDataRead());
                    if (advdata.length() > 0) {
                        params.put("advData", advdata);
                    }
                    isNeedLogPurchaseEvent = true;
                    sendPurchaseEvent(params);

                    String prefix = BranelinSDKAccessToken.currentAccessToken().getUid();
                    if (!PreferencesUtil.getBoolean(ApplicationContextHolder.get(), prefix)) {
                        //只在第一次调用
                        BranelinSDKEvents.logCustomEvent("first_pay", null);
                        PreferencesUtil.putBoolean(ApplicationContextHolder.get(), prefix, true);
                    }
                }
            }

            @Override
            public void onFail(BranelinSDKError error) {
            }
        });
    }

    /**
     * Returns the live cache, so callers see later refills and any change they make reaches
     * startPayment.
     */
    public Map<String, BranelinSDKPaymentItemDetails> getCachedPaymentItemMap() {
        return cachedPaymentItemMap;
    }

    /**
     * Returns "Unknow" until a payment method has been chosen.
     */
    public String getPayType() {
        return mPayType == null ? "Unknow" : mPayType;
    }

    /**
     * Runs on the main looper and holds the delegate weakly. Each message is one poll cycle: one
     * server command returns both lists, and the two callbacks together schedule exactly one next
     * message. The interval grows at most once per cycle.
     */
    private static class CheckPurchasedLooper extends android.os.Handler {

        private final WeakReference<SDKPurchaseDelegate> reference;
        boolean hasUpdateLoopTime;
        boolean hasLoopLaunched;

        CheckPurchasedLooper(SDKPurchaseDelegate manager) {
            super(Looper.getMainLooper());
            reference = new WeakReference<>(manager);
        }

        /**
         * The first successful list in a cycle grows the interval; the other list's success does
         * not grow it again.
         */
        void checkUpdateLoopTime() {
            if (!hasUpdateLoopTime) {
                hasUpdateLoopTime = true;
                reference.get().updateLoopIntervalTime();
            }
        }

        /**
         * Whichever callback of the cycle arrives first schedules the next poll with the interval
         * current at that moment. The second one does nothing, so the queue never holds two polls
         * from one cycle.
         */
        void checkLaunchLoop() {
            if (!hasLoopLaunched) {
                hasLoopLaunched = true;
                reference.get().looper.sendEmptyMessageDelayed(0, reference.get().loopIntervalTime);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Both guards are cleared at the start of each cycle so the callbacks of this cycle
            // can act again.
            hasUpdateLoopTime = hasLoopLaunched = false;
            super.handleMessage(msg);
            final SDKPurchaseDelegate manager = reference.get();
            if (manager == null) {
                return;
            }

            // A null character makes the fetch use the registered characterID. Passing both
            // listeners also refreshes both list caches.
            manager.getPurchasedItemsFromServer(null, new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
                @Override
                public void success(List<BranelinSDKPurchasedItem> result) {
                    LogUtil.d("purchase", "轮询中，已购消耗型商品拉取成功：" + result);
                    checkUpdateLoopTime();
                    List<BranelinSDKPurchasedItem> unConsumePurchasedItems = new ArrayList<>();
                    boolean flag = false;
                    for (BranelinSDKPurchasedItem item : result) {
                        // The callback fires only when some unconsumed order is new to the cache.
                        // It then gets every unconsumed order without an SDK consume marker, not
                        // just the new ones. For example, with A cached and the server returning
                        // unmarked A and B, it gets [A, B]. If B is new but marked and A unmarked,
                        // it gets [A]. Entries are never removed here.
                        if (item.getConsumeState() == 0) {
                            if (!manager.listCachedUnconsumedPurchasedItems.containsKey(item.getSdkOrderID())) {
                                manager.listCachedUnconsumedPurchasedItems.put(item.getSdkOrderID(), item);
                                flag = true;
                            }
                            if (StringUtil.isBlank(PreferencesUtil.getString(manager.context, item.getSdkOrderID()))) {
                                //假如不是SDK调用的订单消耗则，需要通知CP
                                unConsumePurchasedItems.add(item);
                            }
                        }
                    }
                    LogUtil.d("purchase", "已购未消耗商品缓存：" + manager.listCachedUnconsumedPurchasedItems + "---flag:" + flag + "---unConsumePurchaseItem size:" + unConsumePurchasedItems.size());
                    // Runs on the main thread, because getPurchasedItemsFromServer posts its
                    // callbacks there.
                    if (manager.unconsumedItemUpdatedCallback != null && flag && unConsumePurchasedItems.size() > 0) {
                        manager.unconsumedItemUpdatedCallback.unconsumedItemUpdated(unConsumePurchasedItems);
                        BranelinSDKEvents.logSDKInfo("SDK_unconsumedItemUpdatedWillCallback", new HashMap<String, List<String>>() {
                            {
                                List<String> sdkOrderIDs = new ArrayList<>();
                                for (BranelinSDKPurchasedItem item : unConsumePurchasedItems) {
                                    sdkOrderIDs.add(item.getSdkOrderID());
                                }
                                put("sdkOrderID", sdkOrderIDs);
                            }
                        }, new BranelinSDKModuleInfo("sdk", "purchase"));
                    }
                    checkLaunchLoop();
                }

                @Override
                public void failure(BranelinSDKError e) {
                    LogUtil.e("purchase", "轮询中，已购消耗型商品拉取失败" + e.toString());
                    // Domain code 5006 stops polling until the next login through waitToRecycle.
                    // Other failures schedule the next poll at the unchanged interval, since only
                    // successes grow it.
                    if (e.getDomainCode() == 5006) {
                        manager.waitToRecycle();
                    } else {
                        checkLaunchLoop();
                    }
                }
            }, new BranelinSDKCallback<List<BranelinSDKSubscriptionItem>>() {
                @Override
                public void success(List<BranelinSDKSubscriptionItem> result) {
                    LogUtil.d("purchase", "轮询中，已购订阅型商品拉取成功：" + result);
                    checkUpdateLoopTime();
                    List<BranelinSDKSubscriptionItem> updateItems = new ArrayList<>();
                    boolean flag = false;
                    // An order ID not yet cached, or a cached one whose valid time, invalid time
                    // or state differs, is stored again and reported.
                    for (BranelinSDKSubscriptionItem item : result) {
                        //缓存中没有则直接添加
                        if (!manager.listCachedSubscriptionPurchasedItems.containsKey(item.getSdkOrderID())) {
                            manager.listCachedSubscriptionPurchasedItems.put(item.getSdkOrderID(), item);
                            updateItems.add(item);
                            flag = true;
                        } else {
                            //当刷新支付信息发生了改变
                            BranelinSDKSubscriptionItem originItem = manager.listCachedSubscriptionPurchasedItems.get(item.getSdkOrderID());
                            if (originItem != null) {
                                if ((originItem.getValidTime() != item.getValidTime()) ||
                                        (originItem.getInvalidTime() != item.getInvalidTime()) ||
                                        (originItem.getState() != item.getState())) {
                                    manager.listCachedSubscriptionPurchasedItems.put(item.getSdkOrderID(), item);
                                    updateItems.add(item);
                                    flag = true;
                                }
                            }
                        }
                    }
                    LogUtil.d("purchase", "已购订阅商品缓存：" + manager.listCachedSubscriptionPurchasedItems + "  flag:" + flag + " update items:" + updateItems);
                    // Unlike the unconsumed path, the callback gets exactly the new or changed
                    // subscriptions, and it fires whenever there is at least one.
                    if (manager.subscriptionItemUpdatedCallback != null && flag) {
                        manager.subscriptionItemUpdatedCallback.subscriptionItemUpdated(updateItems);
                        BranelinSDKEvents.logSDKInfo("SDK_subscriptionItemUpdatedWillCallback", new HashMap<String, List<String>>() {
                            {
                                List<String> sdkOrderIDs = new ArrayList<>();
                                for (BranelinSDKSubscriptionItem item : updateItems) {
                                    sdkOrderIDs.add(item.getSdkOrderID());
                                }
                                put("sdkOrderID", sdkOrderIDs);
                            }
                        }, new BranelinSDKModuleInfo("sdk", "purchase"));
                    }
                    checkLaunchLoop();
                }

                @Override
                public void failure(BranelinSDKError e) {
                    LogUtil.e("purchase", "轮询中，已购订阅型商品拉取失败" + e.toString());
                    if (e.getDomainCode() == 5006) {
                        manager.waitToRecycle();
                    } else {
                        checkLaunchLoop();
                    }
                }
            });
        }

    }

    /**
     * One command returns both lists through separate callbacks. Each cache is cleared and
     * refilled on the main thread just before its listener runs, and only when that listener is
     * not null. A blank character falls back to the registered characterID, and a failure reaches
     * both listeners.
     */
    private void getPurchasedItemsFromServer(final String tempCharacterID, final BranelinSDKCallback<List<BranelinSDKPurchasedItem>> listener, final BranelinSDKCallback<List<BranelinSDKSubscriptionItem>> listener2) {
        LogUtil.d("purchase", "Pull purchased items from the server");
        new CmdGetPurchasedItems().getPurchasedItems(StringUtil.isBlank(tempCharacterID) ? characterID : tempCharacterID, new CmdGetPurchasedItems.CmdGetPurchasedItemsListener() {
            @Override
            public void onConsumableSuc(final List<BranelinSDKPurchasedItem> listBranelinSDKPurchasedItem) {
                BranelinSDKEvents.logSDKInfo("SDK_getPurchasedItems_onConsumableSuc", new BranelinSDKModuleInfo("sdk", "purchase"));
                if (listener != null) {
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listCachedPurchasedItems.clear();
                            listCachedPurchasedItems.addAll(listBranelinSDKPurchasedItem);
                            listener.success(listBranelinSDKPurchasedItem);
                        }
                    });
                }
            }

            @Override
            public void onSubscriptionSuc(final List<BranelinSDKSubscriptionItem> listBranelinSDKSubscriptionItem) {
                BranelinSDKEvents.logSDKInfo("SDK_getPurchasedItems_onSubscriptionSuc", new BranelinSDKModuleInfo("sdk", "purchase"));
                if (listener2 != null) {
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listCachedSubscriptionItems.clear();
                            listCachedSubscriptionItems.addAll(listBranelinSDKSubscriptionItem);
                            listener2.success(listBranelinSDKSubscriptionItem);
                        }
                    });
                }
            }

            @Override
            public void onFail(final BranelinSDKError error) {
                BranelinSDKEvents.logSDKError("SDK_getPurchasedItemsFail", new HashMap<String, String>() {
                    {
                        put("characterID", StringUtil.isBlank(tempCharacterID) ? characterID : tempCharacterID);
                    }
                }, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                // The failure is posted to the main thread for both listeners at once, so a poll
                // cycle's two failure callbacks run back to back.
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.failure(error);
                        }
                        if (listener2 != null) {
                            listener2.failure(error);
                        }
                    }
                });
            }
        });
    }


    /**
     * The third argument is true only when the bind-email dialog has already closed. In that case
     * the flag is cleared, so processFbBindEmailUIDismiss won't log the same purchase again.
     * Otherwise the flag stays set, and the dismissal handler logs the purchase once the dialog
     * closes.
     */
    private void sendPurchaseEvent(Map<String, Object> params) {
        BranelinSDKEvents.logCustomEvent("purchase", params, (isNeedLogPurchaseEvent && isCloseFbEmailDialog));
        if (isNeedLogPurchaseEvent && isCloseFbEmailDialog) {
            isNeedLogPurchaseEvent = false;
        }
    }

    /**
     * Emptying mHandler first cancels earlier record checks and earlier ends of frequent polling
     * before new ones are queued. It then polls quickly for a minute, asks for the bind-email UI,
     * and checks payment records.
     */
    public void webPayFinish(Activity activity, final Map<String, Object> params) {
        //先移除回调再添加回调,防止重复添加
        mHandler.removeCallbacksAndMessages(null);
        startFrequentlyLoop();
        EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.SHOW_PAY_BIND_FACEBOOK_EMAIL_UI, new SDKEventBusActivity(activity, new SDKUIDismissListener() {

            @Override
            public void onDismiss(String msg) {
                processFbBindEmailUIDismiss(msg, params, activity);
            }
        })));


        // A one-element array lets the runnable count its own runs. Checks run at 0, 30, 60, 90
        // and 120 s, five in all.
        final int[] count = {0};
        Runnable checkTask = new Runnable() {
            @Override
            public void run() {
                // After the fifth run count is 5, the condition fails and no further check is
                // posted.
                count[0]++;
                checkPaymentRecord();
                if (count[0] < 5) {
                    //每30秒查询一次支付记录，最多5次
                    mHandler.postDelayed(this, 30 * 1000);
                }
            }
        };

        mHandler.post(checkTask);
    }

    /**
     * The event parameters are built once and shared by every result code below and by the
     * dismissal handler. Type "1" marks the item as consumable for the pay manager.
     */
    private void launchPaymentNative(final Activity activity, BasePayManager basePayManager, final String payType, final BranelinPayInfo payInfo, final BranelinSDKPaymentInfo paymentInfo, final BranelinSDKPaymentCallback listener, final BranelinSDKPaymentItemDetails selectedItemDetails) {
        final String sdkOrderId = payInfo.getSdkOrderId();
        boolean isConsumable = selectedItemDetails.getType().equals("1");
        final Map<String, Object> params = new HashMap<>();
        params.put("content_type", (isConsumable ? "consume" : "subs"));
        params.put("content_id", StringUtil.isBlank(selectedItemDetails.getItemID()) ? "00" : selectedItemDetails.getItemID());
        params.put("content", selectedItemDetails.getDisplayName());
        params.put("currency", "USD");
        params.put("quantity", 1);
        params.put("price", selectedItemDetails.getUsd());
        params.put("order_id", sdkOrderId);
        params.put("value", selectedItemDetails.getUsd());
        params.put("paymentMethod", payType);
        JSONObject advdata = HMHelper.getInstance().getAdvDataJson(HMHelper.getInstance().hmAdvDataRead());
        if (advdata.length() > 0) {
            params.put("advData", advdata);
        }
        basePayManager.startPay(context, payInfo, isConsumable, new BasePayManager.OnPayResultInternalListener() {
            @Override
            public void onSuccess(int code) {
                switch (code) {
                    // After receipt validation, only the listed pay types report processing to the
                    // caller. Every type then logs the purchase event, logs "first_pay" if the
                    // per-user flag is unset, sets that flag, and restarts polling at 1 s so the
                    // new order is picked up quickly.
                    case BasePayManager.TYPE_OF_VALIDATE_RECEIPT_SUC: {
                        if ((payType.equals("ALI_PAY") || payType.equals("WECHAT_PAY") || payType.equals("WEB_WECHAT_PAY") || payType.equals("WEB_ALI_PAY") || payType.equals("MOCK_PAY"))) {
                            if (listener != null) {
                                ThreadUtil.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.paymentProcessing(paymentInfo);
                                    }
                                });
                            }
                        }

                        isNeedLogPurchaseEvent = true;
                        sendPurchaseEvent(params);

                        String prefix = BranelinSDKAccessToken.currentAccessToken().getUid();
                        if (!PreferencesUtil.getBoolean(ApplicationContextHolder.get(), prefix)) {
                            //只在第一次调用
                            BranelinSDKEvents.logCustomEvent("first_pay", params);
                        }
                        PreferencesUtil.putBoolean(ApplicationContextHolder.get(), prefix, true);
                        LogUtil.d("purchase", "CP调用支付接口，并且SDK成功调用服务器验证票据接口后将重置间隔时间为1s，且重新加长");
                        resetLoopIntervalTime();
                    }
                    break;
                    // The user's first finished billing stores a start time once; each one then
                    // adds the item's catalog price to a running total under a per-user key. Both
                    // keys are the ones the recharge-limit flow in realStartPay reads from.
                    case BasePayManager.TYPE_OF_FINISH_BILLING_FLOW: {
                        String prefix2 = BranelinSDKAccessToken.currentAccessToken().getUid();
                        String startDateKey = prefix2 + "_jp_rechargeLimitStartDate";
                        if (!PreferencesUtil.containsKey(ApplicationContextHolder.get(), startDateKey)) {
                            PreferencesUtil.putLong(context, startDateKey, System.currentTimeMillis());
                        }
                        String amountsKey = prefix2 + "_jp_rechargeLimitAmounts";
                        long oldAmount = PreferencesUtil.getLong(ApplicationContextHolder.get(), amountsKey, 0);//日本充值金额累积
                        long newAmount = oldAmount + selectedItemDetails.getPrice(); //日本充值累积加上当前金额
                        PreferencesUtil.putLong(ApplicationContextHolder.get(), amountsKey, newAmount);
                    }
                    break;
                    // The bind-email UI is requested only when a listener exists, because it is
                    // posted from the same runnable as the processing callback.
                    case BasePayManager.TYPE_OF_CONSUMING_PURCHASED: {
                        if (listener != null) {
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.paymentProcessing(paymentInfo);
                                    //展示绑定Facebook邮箱界面
                                    EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.SHOW_PAY_BIND_FACEBOOK_EMAIL_UI, new SDKEventBusActivity(activity, new SDKUIDismissListener() {

                                        @Override
                                        public void onDismiss(String msg) {
                                            processFbBindEmailUIDismiss(msg, params, activity);
                                        }
                                    })));
                                }
                            });
                        }
                        if (payType.equals("OPPO_PAY")) {
                            resetLoopIntervalTime();
                        }
                    }
                    break;
                    // One distributor skips the confirmation popup. Otherwise confirming and
                    // dismissing both lead to webPayFinish and differ only in the event they log.
                    case BasePayManager.TYPE_OF_WEB_PAY_FINISH: {
                        if (listener != null) {
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.paymentProcessing(paymentInfo);
                                }
                            });
                        }
                        if ("CATAPPULT".equalsIgnoreCase(SDKConfigManager.getInstance().getFinalDistributor(activity))) {
                            webPayFinish(activity, params);
                        } else {
                            new PaymentConfirmPopup(activity, new PaymentConfirmPopup.OnConfirmListener() {

                                @Override
                                public void onConfirm() {
                                    BranelinSDKEvents.logCustomEvent("confirm_payments_yes", null);
                                    webPayFinish(activity, params);
                                }

                                @Override
                                public void onDismiss() {
                                    BranelinSDKEvents.logCustomEvent("confirm_payments_no", null);
                                    LogUtil.d("purchase", "网页支付遇到问题，重新支付");
                                    webPayFinish(activity, params);

                                }
                            }).show();
                            BranelinSDKEvents.logCustomEvent("confirm_payments_view", null);
                        }
                    }
                    break;
                }
            }

            @Override
            public void onFail(int code, final BranelinSDKError error) {
                // Failure codes 2, 102 and 103 are reported as processing rather than failure, so
                // the caller is not told the payment failed.
                if (code == 2 || code == 102 || code == 103) {
                    if (listener != null) {
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.paymentProcessing(paymentInfo);
                            }
                        });
                    }
                } else {
                    if (listener != null) {
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.paymentFailed(paymentInfo, error);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Marks the dialog closed and shows the finish guide. On "cancel" the pending purchase is
     * logged at once; on "success" it is logged after the info upload completes. Any other message
     * logs nothing. The shared flag keeps the purchase from being logged twice.
     */
    private void processFbBindEmailUIDismiss(String msg, final Map<String, Object> params, Activity activity) {
        isCloseFbEmailDialog = true;
        PaymentGuideManager.getInstance().showPaymentFinishGuidePopup(activity);
        if ("cancel".equals(msg)) {
            if (isNeedLogPurchaseEvent) {
                HMHelper.getInstance().logHm(ApplicationContextHolder.get(), "purchase", params);
                isNeedLogPurchaseEvent = false;
            }
        } else if ("success".equals(msg)) {
            BranelinSDKLoginManager.getInstance().sendOnlyUpdateHmInfo(new HMHelper.OnUploadListener() {
                @Override
                public void onComplete() {
                    if (isNeedLogPurchaseEvent) {
                        HMHelper.getInstance().logHm(ApplicationContextHolder.get(), "purchase", params);
                        isNeedLogPurchaseEvent = false;
                    }
                }
            });
        }
    }
}
