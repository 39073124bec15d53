/*
 * Runs one native HMS purchase session through an HmsPayCore instance, in one of three modes
 * chosen by the constructor: a direct purchase, a startup pass that settles purchases left
 * unconsumed, or a subscription restore. Setup in onActivityCreate leads to a query of all owned
 * purchases. From there a direct purchase queries the requested product, may first validate and
 * consume an older copy of it, fetches server payment parameters, launches the purchase flow, then
 * validates the receipt and consumes in-app items. The listener fields, the purchase lists, the
 * outstanding count and the index counter are shared across these asynchronous callbacks, and the
 * terminal branches call uiAction.exit to close the hosting screen.
 */
package com.branelin.sdk.purchase.hms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.ProductInfo;
import com.valderia.core.utils.LogUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.commond.task.CmdValidateHmsPayReceipt;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HmsNativePayment implements PaymentAction {

    /**
     * Host activity passed to HmsPayCore and to the server command; it is set in onActivityCreate
     * and nulled in onActivityDestroy, so any call that reads the field after destroy gets null.
     */
    private Activity activity;
    /**
     * Created in onActivityCreate; buyInventory and consumePurchased check it for null, and
     * onActivityResult forwards results only once it exists.
     */
    private HmsPayCore hmsPayCore;
    /**
     * Picks the product type for the detail query: true queries type 0 (in-app), false queries
     * type 2 (subscription).
     */
    private boolean isInApp;
    /**
     * Closes the hosting UI; the success and failure branches that end the session call exit on
     * it.
     */
    private final PaymentUIAction uiAction;
    /**
     * When true, purchases found at setup are validated and consumed in bulk and no new purchase
     * starts; when false, the item in info is bought.
     */
    private final boolean isFromInit;
    /**
     * Set only by the restore constructor; it receives the outcome of restoring subscriptions.
     */
    private BasePayManager.OnRestoreSubsResultListener subListener;
    private boolean returnSubs; // 如果需要返回订阅信息，则区分订阅、内购监听，以及流程结束退出页面的管理
    /**
     * Item, order id, price and payload for a direct purchase; the restore constructor leaves it
     * null, which is why the consume events fall back to an empty order id.
     */
    private BranelinPayInfo info;
    /**
     * Purchase outcome callback; the restore constructor leaves it null, so most calls to it are
     * guarded.
     */
    private BasePayManager.OnPayResultInternalListener listener;
    /**
     * Number of unconsumed purchases, in-app plus subscriptions, reported by the owned-purchase
     * query; a startup pass exits once index reaches it.
     */
    private int allNotConsumePurchaseSize;
    /**
     * Owned in-app purchases, later scanned for an unconsumed copy of the item being bought.
     */
    private final List<HmsPayCore.HmsPayBean> purchaseListInApp = new ArrayList<>();
    private final List<HmsPayCore.HmsPayBean> purchaseListSubs = new ArrayList<>();
    /**
     * Count of startup purchases whose handling has finished; the validation callbacks raise it
     * and compare it with allNotConsumePurchaseSize to decide when to exit.
     */
    private int index;
    /**
     * Set while an old copy of the requested in-app item is being validated and consumed; the
     * consume callback then clears it and starts the new purchase instead of finishing.
     */
    private boolean isWaitingToBuy;

    @Override
    public void onActivityCreate(final Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        // Setup is asynchronous; only its success callback starts the owned-purchase query that
        // drives every mode.
        hmsPayCore = new HmsPayCore(activity, new HmsPayCore.OnSetupListener() {
            @Override
            public void onSuccess() {
                hmsPayCore.queryPurchasesAll(activity, onQueryPurchaseFinishedListener);
            }

            @Override
            public void onFail(HmsPayResult hmsPayResult) {
                // In restore mode the setup error goes to the restore listener; when a purchase
                // listener exists it gets TYPE_OF_THIRD_PARTY_API_INIT_FAIL with the same error
                // 10073 and HMS status text.
                if (returnSubs) {
                    subListener.onFail(BranelinSDKError.newBuilder(10073).setClientMessage("code:" + hmsPayResult.getStatusCode() + "---msg:" + hmsPayResult.getStatusMsg()).setErrorDomain("SDKErrorDomainSDKClient").build());
                }
                if (listener != null) {
                    listener.onFail(BasePayManager.TYPE_OF_THIRD_PARTY_API_INIT_FAIL, BranelinSDKError.newBuilder(10073).setClientMessage("code:" + hmsPayResult.getStatusCode() + "---msg:" + hmsPayResult.getStatusMsg()).setErrorDomain("SDKErrorDomainSDKClient").build());
                }
                uiAction.exit();
            }

            // Handled like onFail, but with a fixed message and the thrown error attached.
            @Override
            public void onException(Throwable throwable) {
                if (returnSubs) {
                    subListener.onFail(BranelinSDKError.newBuilder(10073).setClientMessage("hmsPaySetUpFail").setErrorDomain("SDKErrorDomainSDKClient").setException(throwable).build());
                }
                if (listener != null) {
                    listener.onFail(BasePayManager.TYPE_OF_THIRD_PARTY_API_INIT_FAIL, BranelinSDKError.newBuilder(10073).setClientMessage("hmsPaySetUpFail").setErrorDomain("SDKErrorDomainSDKClient").setException(throwable).build());
                }
                uiAction.exit();
            }
        });
    }

    @Override
    public void onActivityPause(Activity activity) {

    }

    @Override
    public void onActivityResume(Activity activity) {

    }

    @Override
    public void onActivityDestroy(Activity activity) {
        this.activity = null;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results that arrive before setup has built the core are dropped.
        if (this.hmsPayCore != null) {
            this.hmsPayCore.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Used for direct purchases (isFromInit false) and for the startup pass (isFromInit true);
     * returnSubs stays false, so subListener is not used.
     */
    HmsNativePayment(BranelinPayInfo info, boolean isInApp, PaymentUIAction uiAction, boolean isFromInit, BasePayManager.OnPayResultInternalListener listener) {
        this.info = info;
        this.isInApp = isInApp;
        this.isFromInit = isFromInit;
        this.uiAction = uiAction;
        this.listener = listener;
    }

    /**
     * Restore mode: treated as a startup pass with returnSubs set, while info and listener remain
     * null.
     */
    HmsNativePayment(PaymentUIAction uiAction, BasePayManager.OnRestoreSubsResultListener listener) {
        this.uiAction = uiAction;
        this.subListener = listener;
        this.isFromInit = true;
        this.returnSubs = true;
    }

    private final HmsPayCore.OnQueryPurchaseFinishedListener onQueryPurchaseFinishedListener = new HmsPayCore.OnQueryPurchaseFinishedListener() {
        @Override
        public void onQueryPurchaseFinished(Activity activity, List<HmsPayCore.HmsPayBean> purchasesListInApp, List<HmsPayCore.HmsPayBean> purchasesListSubs) {
            // The lists are appended to, not replaced, while the count below is taken from this
            // callback's two lists only.
            HmsNativePayment.this.purchaseListInApp.addAll(purchasesListInApp);
            HmsNativePayment.this.purchaseListSubs.addAll(purchasesListSubs);
            // For example, one in-app and two subscription purchases give 3, so a startup pass
            // exits when index reaches 3.
            allNotConsumePurchaseSize = (purchasesListInApp).size() + (purchasesListSubs).size();
            LogUtil.d("Hms Purchased unconsumed InApp items：" + purchaseListInApp);
            LogUtil.d("Hms Purchased unconsumed subs items：" + purchaseListSubs);
            // Restore mode sends a validation for every owned subscription but does not wait for
            // it: exit and onSuccess run right after the requests are sent, and each result is
            // only logged.
            if (returnSubs) {
                for (HmsPayCore.HmsPayBean bean : purchaseListSubs) {
                    new CmdValidateHmsPayReceipt().validateHmsPayReceipt(new CmdValidateHmsPayReceipt.ValidateHmsPayReceiptListener() {
                        @Override
                        public void onSuccess() {
                            LogUtil.d("恢复订阅中---验证票据成功");
                        }

                        @Override
                        public void onFail(BranelinSDKError error) {
                            LogUtil.e("恢复订阅中---验证票据失败：" + error.toString());
                        }
                    }, bean.getPurchaseOriginData(), bean.getSignature(), bean.getSignatureAlgorithm());
                }
                LogUtil.e("uiAction--9-1");
                uiAction.exit();
                subListener.onSuccess();
                return;
            }

            // With nothing owned, a startup pass is finished at once, while a direct purchase
            // falls through to the product query.
            if (allNotConsumePurchaseSize <= 0) {
                // 没有未消耗的已购商品
                LogUtil.d("onQueryPurchaseFinished purchaseListAll.size is 0");
                if (isFromInit) {
                    LogUtil.e("uiAction--5");
                    uiAction.exit();
                    return;
                }
            } else { // 初始化时对未消耗的内购和订阅逐个验票
                // Each validation starts immediately, so the requests run concurrently and may
                // finish in any order; index counts them as they complete.
                if (isFromInit) {
                    for (HmsPayCore.HmsPayBean bean : purchaseListInApp) {
                        LogUtil.d("HmsPayModule---init---queuing validate inApp receipt");
                        validateHmsPayReceipt(bean, true);
                    }
                    for (HmsPayCore.HmsPayBean bean : purchaseListSubs) {
                        LogUtil.d("HmsPayModule---init---queuing validate subs receipt");
                        validateHmsPayReceipt(bean, false);
                    }
                }
            }
            LogUtil.d("onQueryPurchaseFinished--2");
            // 直接支付流程进入时，查询要购买的商品信息（0 内购，2 订阅）
            if (!isFromInit) {
                LogUtil.d("onQueryPurchaseFinished--3");
                // The one-element list carries the requested item id; the type passed back to
                // onQuerySkuDetailsFinished selects the branch there.
                hmsPayCore.querySkuDetails(activity, (isInApp ? 0 : 2), new ArrayList<String>() {
                    {
                        add(info.getItemId());
                    }
                }, onQuerySkuDetailsFinishedListener);
            }
        }

        @Override
        public void onFail(HmsPayResult hmsPayResult) {
            // Query failures end the session with error 10034, reported to whichever listener the
            // mode has.
            if (returnSubs) {
                subListener.onFail(BranelinSDKError.newBuilder(10034).setClientMessage("code:" + hmsPayResult.getStatusCode() + "---msg:" + hmsPayResult.getStatusMsg()).setErrorDomain("SDKErrorDomainSDKClient").build());
            }
            if (listener != null) {
                listener.onFail(BasePayManager.TYPE_OF_THIRD_PARTY_API_INIT_FAIL, BranelinSDKError.newBuilder(10034).setClientMessage("code:" + hmsPayResult.getStatusCode() + "---msg:" + hmsPayResult.getStatusMsg()).setErrorDomain("SDKErrorDomainSDKClient").build());
            }
            uiAction.exit();
        }

        @Override
        public void onException(Throwable throwable) {
            if (returnSubs) {
                subListener.onFail(BranelinSDKError.newBuilder(10034).setClientMessage("getHmsInventoryInfoError").setErrorDomain("SDKErrorDomainSDKClient").setException(throwable).build());
            }
            if (listener != null) {
                listener.onFail(BasePayManager.TYPE_OF_THIRD_PARTY_API_INIT_FAIL, BranelinSDKError.newBuilder(10034).setClientMessage("getHmsInventoryInfoError").setErrorDomain("SDKErrorDomainSDKClient").setException(throwable).build());
            }
            uiAction.exit();
        }
    };

    private final HmsPayCore.OnQuerySkuDetailsFinishedListener onQuerySkuDetailsFinishedListener = new HmsPayCore.OnQuerySkuDetailsFinishedListener() {
        @Override
        public void onQuerySkuDetailsFinished(int skuType, List<ProductInfo> skuDetailsList) {
            LogUtil.d("Query inventory finished.");
            // For in-app items the requested id must appear among the returned products; if an
            // owned copy is still unconsumed, that copy is validated and consumed first, and the
            // new purchase then starts from the consume callback.
            if(skuType == 0){
                boolean existInConnect = false;
                for (ProductInfo skuDetail : skuDetailsList) {
                    LogUtil.d("onQuerySkuDetailsFinished skuDetail getSku is " + skuDetail.getProductId());
                    if (skuDetail.getProductId().equals(info.getItemId())) {
                        existInConnect = true;
                        boolean existInApp = false;
                        LogUtil.d("The item to be purchased is not consumed, and begins validate receipt.");
                        // The match below uses contains, so an owned product id that includes the
                        // requested id as a substring, such as "gem_100" for "gem_10", also
                        // counts.
                        for (HmsPayCore.HmsPayBean purchase : HmsNativePayment.this.purchaseListInApp) {
                            LogUtil.d("onQuerySkuDetailsFinished---purchase.getSkus---" + purchase.getData().getProductName());
                            if (purchase.getData().getProductId().contains(skuDetail.getProductId())) { // Store has undelivered products, consume and buy next
                                LogUtil.d("onQuerySkuDetailsFinished---支付前存在未消耗的内购，进行验票消耗");
                                existInApp = true;
                                HmsNativePayment.this.isWaitingToBuy = true;
                                validateHmsPayReceipt(purchase, true);
                                // Records that the ordered item was already owned but unconsumed,
                                // tagged with the order id.
                                BranelinSDKEvents.logSDKInfo("SDK_PurchasedNoBeConsumed", new HashMap<String, String>() {
                                    {
                                        this.put("sdkOrderID", info.getSdkOrderId());
                                    }
                                }, new BranelinSDKModuleInfo("sdk", "purchase"));
                            }
                        }
                        // No pending copy, so the server payment parameters are fetched straight
                        // away.
                        if (!existInApp) {
                            LogUtil.d("InApp is not exist consume before pay,go to onPaymentParamsFetch");
                            onPaymentParamsFetch();
                        }
                    }
                }
                // An id missing from the returned products is reported as
                // TYPE_OF_GET_SKU_DETAIL_FAIL in the server domain, and the session ends.
                if (!existInConnect) {
                    LogUtil.e("The itemId(" + info.getItemId() + ") does not exist in AppGallery Connect.");
                    if (listener != null) {
                        listener.onFail(BasePayManager.TYPE_OF_GET_SKU_DETAIL_FAIL, BranelinSDKError.newBuilder(10034).setClientMessage("getHmsInventoryInfoError").setErrorDomain("SDKErrorDomainSDKServer").setDomainMessage("The itemId does not exist in Hms Console.").build());
                    }
                    LogUtil.e("uiAction--12");
                    uiAction.exit();
                }
            } else if (skuType == 2) {
                // Subscriptions need no consume step, so a matching product goes directly to
                // fetching payment parameters; a type other than 0 or 2 reaches neither branch and
                // nothing happens.
                boolean existInConnect = false;
                for (ProductInfo skuDetail : skuDetailsList) {
                    LogUtil.d("onQuerySkuDetailsFinished skuDetail getSku is " + skuDetail.getProductId());
                    if (skuDetail.getProductId().equals(info.getItemId())) {
                        existInConnect = true;
                        onPaymentParamsFetch();
                    }
                }
                if (!existInConnect) {
                    LogUtil.e("The itemId(" + info.getItemId() + ") does not exist in AppGallery Connect.");
                    if (listener != null) {
                        listener.onFail(BasePayManager.TYPE_OF_GET_SKU_DETAIL_FAIL, BranelinSDKError.newBuilder(10034).setClientMessage("The itemId(" + info.getItemId() + ") does not exist in AppGallery Connect.").setErrorDomain("SDKErrorDomainSDKClient").build());
                    }
                    LogUtil.e("onQuerySkuDetailsFinished---uiAction");
                    uiAction.exit();
                }
            }
        }

        @Override
        public void onFail(HmsPayResult hmsPayResult) {
            // Restore mode never queries products, so only the purchase listener is informed here.
            if (listener != null) {
                listener.onFail(BasePayManager.TYPE_OF_GET_SKU_DETAIL_FAIL, BranelinSDKError.newBuilder(10034).setClientMessage("code---" + hmsPayResult.getStatusCode() + "---msg:" + hmsPayResult.getStatusMsg()).setErrorDomain("SDKErrorDomainSDKClient").build());
            }
            LogUtil.e("onQuerySkuDetailsFinishedListener---onFail");
            uiAction.exit();
        }

        @Override
        public void onException(Throwable throwable) {
            if (listener != null) {
                listener.onFail(BasePayManager.TYPE_OF_GET_SKU_DETAIL_FAIL, BranelinSDKError.newBuilder(10034).setClientMessage("getHmsInventoryInfoError").setErrorDomain("SDKErrorDomainSDKClient").setException(throwable).build());
            }
            LogUtil.e("onQuerySkuDetailsFinishedListener---onException");
            uiAction.exit();
        }
    };

    private final HmsPayCore.OnLaunchPurchaseFinishedListener onLaunchPurchaseFinishedListener = new HmsPayCore.OnLaunchPurchaseFinishedListener() {
        @Override
        public void onLaunchPurchaseFinished(final HmsPayCore.HmsPayBean hmsPayBean) {
            LogUtil.d("onLaunchPurchaseFinished.");
            // The event records the raw purchase state before it is checked.
            BranelinSDKEvents.logSDKInfo("HmsPayPurchaseFinished", new HashMap<String, Object>() {
                {
                    this.put("sdkOrderID", info.getSdkOrderId());
                    this.put("payResult", hmsPayBean.getData().getPurchaseState());
                }
            }, new BranelinSDKModuleInfo("sdk", "purchase"));
            InAppPurchaseData data = hmsPayBean.getData();
            if (data.getPurchaseState() == 0) { // payResult.status is 0，支付成功，验票消耗
                // purchaseType 0 is passed as in-app, so that purchase is consumed after
                // validation; any other type is handled like a subscription.
                validateHmsPayReceipt(hmsPayBean, data.getPurchaseType() == 0);
            }
            // Billing-flow success is reported whenever the flow returns a purchase, including
            // when the state is not 0 and no validation started.
            if (listener != null) {
                listener.onSuccess(BasePayManager.TYPE_OF_FINISH_BILLING_FLOW);
            }
        }

        @Override
        public void onFail(HmsPayResult hmsPayResult) {
            LogUtil.e("Purchase fail---errorCode：" + hmsPayResult.getStatusCode() + "---msg：" + hmsPayResult.getStatusMsg());
            // Status 60000 maps to code 105 with a cancel error 100001; any other status maps to
            // code 102 with a null error.
            listener.onFail(hmsPayResult.getStatusCode() == 60000 ? 105 : 102, hmsPayResult.getStatusCode() == 60000 ? BranelinSDKError.newBuilder(100001).setClientMessage("Operate Canceled").setErrorDomain("SDKErrorDomainSDKClient").build() : null); // 返回 SdkError 类
            LogUtil.e("onLaunchPurchaseFinished---uiAction");
            uiAction.exit();
        }

        @Override
        public void onException(Throwable throwable) {
            LogUtil.e("onLaunchPurchaseFinished---uiAction");
            // Exceptions from the flow are reported as TYPE_OF_PAY_LAUNCH_FAIL_OR_OVERTIME with no
            // error object.
            listener.onFail(BasePayManager.TYPE_OF_PAY_LAUNCH_FAIL_OR_OVERTIME, null);
            uiAction.exit();
        }
    };

    private final HmsPayCore.OnConsumeFinishedListener onConsumeFinishedListener = new HmsPayCore.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(HmsPayCore.HmsPayBean hmsPayBean) {
            LogUtil.d("Consume finished");
            // A pending repurchase takes priority: consuming the old copy leads into fetching
            // parameters for the new purchase.
            if (isWaitingToBuy) {
                isWaitingToBuy = false;
                LogUtil.d("Finishing the consumption of old items and starting a new purchase");
                onPaymentParamsFetch();
            } else {
                if (isFromInit) {
                    // Uses the same threshold as the validation callbacks; this callback does not
                    // change index.
                    if (allNotConsumePurchaseSize <= index) {
                        LogUtil.e("onConsumeFinished---uiAction");
                        uiAction.exit();
                    }
                } else {
                    // In a direct purchase a finished consume is the last success step.
                    listener.onSuccess(BasePayManager.TYPE_OF_CONSUMING_PURCHASED); // 购买成功
                    LogUtil.e("onConsumeFinished---uiAction---not from init");
                    uiAction.exit();
                }
            }
            // Logged after the branch above, so it is also recorded when a new purchase is about
            // to start.
            BranelinSDKEvents.logSDKInfo("HmsConsumePurchasedItemSuc", new HashMap<String, String>() {{
                this.put("sdkOrderID", HmsNativePayment.this.info != null ? HmsNativePayment.this.info.getSdkOrderId() : "");
            }}, new BranelinSDKModuleInfo("sdk", "purchase"));
        }

        @Override
        public void onFail(HmsPayResult hmsPayResult) {
            BranelinSDKEvents.logSDKError("HmsConsumePurchasedItemFailed", new HashMap<String, String>() {
                {
                    this.put("sdkOrderID", HmsNativePayment.this.info != null ? HmsNativePayment.this.info.getSdkOrderId() : "");
                }
            }, BranelinSDKError.newBuilder(10074).setClientMessage("consumePurchasedFail").setDomainCode(hmsPayResult.getStatusCode()).setDomainMessage(hmsPayResult.getStatusMsg()).setErrorDomain("SDKErrorDomainSDKServer").build(), new BranelinSDKModuleInfo("sdk", "purchase"));
            LogUtil.e("Consume fail---errorCode：" + hmsPayResult.getStatusCode() + "---msg：" + hmsPayResult.getStatusMsg());
            // A failed consume is only logged and, in a startup pass, may close the UI; a direct
            // purchase gets no listener call here.
            if (isFromInit) { //补充缺失订单
                if (allNotConsumePurchaseSize <= index) {
                    LogUtil.e("onConsumeFinishedListener---uiAction");
                    uiAction.exit();
                }
            }
        }

        @Override
        public void onException(Throwable throwable) {
            // Exceptions are handled like failures, but nothing is logged.
            if (isFromInit) { //补充缺失订单
                if (allNotConsumePurchaseSize <= index) {
                    LogUtil.e("onConsumeFinishedListener---uiAction");
                    uiAction.exit();
                }
            }
        }
    };

    /**
     * Sends one purchase's original data, signature and algorithm to the server command, then
     * continues by mode: in a startup pass subscriptions and failures advance index, in-app items
     * go on to consume, and direct subscriptions end the session. The isInApp parameter shadows
     * the field and describes this purchase's own type.
     */
    private void validateHmsPayReceipt(final HmsPayCore.HmsPayBean purchase, final boolean isInApp) {
        LogUtil.d("Start validation:" + purchase);
        LogUtil.e("index is " + index);
        new CmdValidateHmsPayReceipt().validateHmsPayReceipt(new CmdValidateHmsPayReceipt.ValidateHmsPayReceiptListener() {
            @Override
            public void onSuccess() {
                BranelinSDKEvents.logSDKInfo("SDK_validateHmsPayReceiptSuccess", new HashMap<String, String>() {
                    {
                        this.put("itemID", purchase.getData().getProductId());
                    }
                }, new BranelinSDKModuleInfo("sdk", "purchase"));
                // The purchase listener hears of every successful validation, including those made
                // during the startup pass.
                if (listener != null) {
                    LogUtil.d("onValidateHmsReceiptSuccess");
                    listener.onSuccess(BasePayManager.TYPE_OF_VALIDATE_RECEIPT_SUC);
                }
                if (isFromInit) {
                    if (!isInApp) { // 如果是订阅，不需要消耗，直接计数
                        // Example: two subscriptions and no in-app items at startup give a count
                        // of 2; the first success sets index to 1 and the second sets it to 2,
                        // which calls exit.
                        index++;
                        if (allNotConsumePurchaseSize <= index) {
                            LogUtil.e("validateHmsPayReceipt---uiAction---80");
                            uiAction.exit();
                        }
                    } else { // 如果是内购，则消耗，之后执行onConsumeFinished
                        consumePurchased(purchase);
                    }
                } else {
                    // In a direct purchase, in-app items still need consuming, while a validated
                    // subscription ends the session.
                    if (isInApp) {
                        consumePurchased(purchase);
                    } else {
                        LogUtil.e("validateHmsPayReceipt---uiAction---81");
                        uiAction.exit();
                    }
                }
            }

            @Override
            public void onFail(final BranelinSDKError error) {
                BranelinSDKEvents.logSDKError("SDK_validateHmsPayReceiptFail", new HashMap<String, String>() {
                    {
                        this.put("itemID", purchase.getData().getProductId());
                    }
                }, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                LogUtil.e("validation failed：" + error.toString());
                // A failed validation ends a direct purchase with TYPE_OF_VALIDATE_RECEIPT_FAIL;
                // at startup it only counts as handled, so the remaining purchases can still
                // finish.
                if (!isFromInit) {
                    listener.onFail(BasePayManager.TYPE_OF_VALIDATE_RECEIPT_FAIL, error);
                    LogUtil.e("uiAction--19");
                    uiAction.exit();
                } else {
                    index++;
                    if (allNotConsumePurchaseSize <= index) {
                        LogUtil.e("uiAction--80");
                        uiAction.exit();
                    }
                }
            }
        }, purchase.getPurchaseOriginData(), purchase.getSignature(), purchase.getSignatureAlgorithm());
    }

    @Override
    public void onPaymentParamsFetch() {
        new CmdPurchaseGetPaymentParams().getPaymentParams(activity, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
            @Override
            public void onSucceed(BranelinSDKPaymentParams paymentParams) {
                LogUtil.d("Pull the payment parameter successfully, initiate payment.");
                // Server type "0" launches an in-app purchase; any other value, for example "1",
                // launches type 2.
                buyInventory(activity, paymentParams.getType().equals("0") ? 0 : 2, info, paymentParams.getDeveloperPayload());
                BranelinSDKEvents.logSDKInfo("SDK_fetchPaymentParamsSuc", new HashMap<String, String>() {
                    {
                        this.put("sdkOrderID", info.getSdkOrderId());
                    }
                }, new BranelinSDKModuleInfo("sdk", "purchase"));
            }

            @Override
            public void onFail(BranelinSDKError error) {
                if (listener != null) {
                    listener.onFail(BasePayManager.TYPE_OF_GET_PAYMENT_PARAMS_FAIL, error);
                }
                BranelinSDKEvents.logSDKError("SDK_fetchPaymentParamsError", new HashMap<String, String>() {
                    {
                        this.put("sdkOrderID", info.getSdkOrderId());
                    }
                }, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                LogUtil.e("onPaymentParamsFetch---uiAction");
                uiAction.exit();
            }
        }, info.getSdkOrderId(), info.getPayLoad(), info.getPrice(), info.getCurrency(), info.getRegion());
    }

    private void buyInventory(Activity activity, int skuType, final BranelinPayInfo info, String developerPayload) {
        // Without a core the purchase cannot start, so the session closes and no listener is
        // called.
        if (hmsPayCore != null) {
            hmsPayCore.launchPurchaseFlow(activity, skuType, info, developerPayload, onLaunchPurchaseFinishedListener);
            BranelinSDKEvents.logSDKInfo("HmsLaunchPurchaseFlow", new HashMap<String, String>() {
                {
                    this.put("itemID", info.getItemId());
                    this.put("sdkOrderID", info.getSdkOrderId());
                }
            }, new BranelinSDKModuleInfo("sdk", "purchase"));
        } else {
            LogUtil.e("buyInventory---uiAction");
            uiAction.exit();
        }
    }

    /**
     * Requests the consume through the core, which later calls onConsumeFinishedListener; the
     * request event is logged whether or not the core exists.
     */
    private void consumePurchased(final HmsPayCore.HmsPayBean purchase) {
        if (this.hmsPayCore != null) {
            this.hmsPayCore.consumePurchases(activity, purchase, onConsumeFinishedListener);
        }
        BranelinSDKEvents.logSDKInfo("HmsConsumePurchasedItemRequest", new HashMap<String, String>() {
            {
                this.put("sdkOrderID", HmsNativePayment.this.info != null ? HmsNativePayment.this.info.getSdkOrderId() : "");
            }
        }, new BranelinSDKModuleInfo("sdk", "purchase"));
    }
}
