/*
 * Wraps the Google Play Billing client behind one lazily created shared instance that owns a
 * single BillingClient and a single BillingCallBack. init builds the client with this object as
 * the purchase-update listener and starts connecting, with this object also as the
 * connection-state listener. The query, consume, acknowledge and launch methods each build request
 * parameters, forward them to the client, and pass the asynchronous result on to the callback if
 * one is set. init must run before any request method, because they all dereference the client.
 * The callback should be set before init so the setup result is not dropped, and onDestroy clears
 * it, so results arriving later are ignored.
 */
package com.branelin.sdk.purchase.googlepay;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 封装 google play 计费主流程相关的接口，起到一个整合的功能
 */
@Deprecated
public class GooglePayBilling implements PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Prefix added to every log message so this class's entries can be found under the shared
     * "purchase" tag.
     */
    private final String CLS = "GooglePayBilling ";

    /**
     * Null until init runs; every request method dereferences it without a check.
     */
    private BillingClient billingClient;
    /**
     * The only receiver of results; each relay checks it for null, so results that arrive before
     * it is set or after onDestroy are dropped silently.
     */
    private BillingCallBack billingCallBack;
    /**
     * Shared instance created on the first getInstance call.
     */
    private static GooglePayBilling googlePayBilling;

    /**
     * Gives callers the raw client for billing calls this class does not wrap.
     */
    public BillingClient getBillingClient() {
        return billingClient;
    }

    private GooglePayBilling() {}

    /**
     * Double-checked creation: the outer check skips the lock once the instance exists, and the
     * inner check inside the class lock stops two threads that both saw null from creating two
     * instances.
     */
    public static GooglePayBilling getInstance() {

        if (googlePayBilling == null) {
            synchronized (GooglePayBilling.class) {
                if (googlePayBilling == null) {
                    googlePayBilling = new GooglePayBilling();
                }
            }
        }
        return googlePayBilling;
    }

    /**
     * Each call builds a new client and overwrites the field; enablePendingPurchases lets
     * purchases that are still pending be delivered instead of refused.
     */
    public void init(Activity activity) {

        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        // Connecting is asynchronous: the outcome arrives in onBillingSetupFinished, and a later
        // drop arrives in onBillingServiceDisconnected.
        billingClient.startConnection(this);
    }

    /**
     * 设置回调
     *
     * @param billingCallBack
     */
    public void setBillingCallBack(BillingCallBack billingCallBack) {
        this.billingCallBack = billingCallBack;
    }

    /**
     * The connection is ended only when the client reports ready; the callback is cleared either
     * way.
     */
    public void onDestroy() {
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
        billingCallBack = null;
    }

    /**
     * 购买结果更新监听
     *
     * @param purchases
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        // Outcomes of a purchase started by launchBillingFlow arrive here rather than in the
        // launch result.
        if (billingCallBack != null) {
            billingCallBack.onPurchasesUpdated(billingResult, purchases);
        }
    }

    /**
     * 连接 googlePlay 断开后会回调
     */
    @Override
    public void onBillingServiceDisconnected() {

        // Only logs the drop; nothing here reconnects, so later requests go to the disconnected
        // client.
        LogUtil.e("purchase", CLS + "onBillingServiceDisconnected");
    }

    /**
     * 连接完成后的回调
     *
     * @param billingResult
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {

        LogUtil.e("purchase", CLS + "startConnection onBillingSetupFinished billingResult:" + billingResult);

        // The setup result is relayed through the callback method named startConnection.
        if (billingCallBack != null) {
            billingCallBack.startConnection(billingResult);
        }
    }

    /**
     * 查询已购买的订单
     */
    public void queryPurchasesAsync(boolean inApp) {
        LogUtil.i("purchase", CLS + "queryPurchasesAsync productType is isInApp:" + inApp);
        // The flag chooses the product type: true queries INAPP, false queries SUBS.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(inApp ? BillingClient.ProductType.INAPP : BillingClient.ProductType.SUBS)
                        .build(),
                new PurchasesResponseListener() {
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        LogUtil.e("purchase", CLS + "queryPurchasesAsync onQueryPurchasesResponse billingResult:" + billingResult);

                        if (billingCallBack != null) {
                            billingCallBack.onQueryPurchasesResponse(billingResult, purchases);
                        }
                    }
                }
        );
    }

    /**
     * 消费订单
     */
    public void consumeAsync(Purchase purchase) {

        LogUtil.i("purchase", CLS + "consumeAsync purchase:" + purchase);
        // Consumption is identified only by the purchase token.
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {

                LogUtil.e("purchase", CLS + "consumeAsync onConsumeResponse billingResult:" + billingResult + " purchaseToken:" + purchaseToken);

                if (billingCallBack != null) {
                    // The token is passed back so the caller can match the response to the
                    // purchase it consumed.
                    billingCallBack.onConsumeResponse(billingResult, purchaseToken);
                }
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * 确认订单, 已确认或未完成购买的订单直接回调成功
     */
    public void acknowledgePurchase(final Purchase purchase) {

        LogUtil.i("purchase", CLS + "acknowledgePurchase purchase:" + purchase);
        // Only a purchase in the PURCHASED state that is not yet acknowledged is sent to the
        // client; a PENDING purchase or an already acknowledged one takes the else branch.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
            // Acknowledge the purchase if it hasn't already been acknowledged.
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                    new AcknowledgePurchaseResponseListener() {

                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                            LogUtil.e("purchase", CLS + "acknowledgePurchase onAcknowledgePurchaseResponse billingResult:"
                                    + billingResult + " purchase:" + String.valueOf(purchase));
                            if (billingCallBack != null) {
                                billingCallBack.onAcknowledgePurchaseResponse(billingResult);
                            }
                        }
                    }
            );
        } else {

            // No request is made here. For example, a PENDING purchase still produces an OK result
            // with the debug message "success".
            if (billingCallBack != null) {
                billingCallBack.onAcknowledgePurchaseResponse(
                        BillingResult.newBuilder()
                                .setResponseCode(BillingClient.BillingResponseCode.OK)
                                .setDebugMessage("success")
                                .build()
                );
            }
        }
    }

    /**
     * 查询商品信息
     */
    public void queryProductDetailsAsync(String productId, boolean isInApp) {

        // The request always holds exactly one product, typed INAPP or SUBS by the flag.
        List<QueryProductDetailsParams.Product> productList = Arrays.asList(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(isInApp ? BillingClient.ProductType.INAPP : BillingClient.ProductType.SUBS)
                        .build());
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {

                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> productDetailsList) {

                        if (billingCallBack != null) {
                            // The list is passed on unchanged, so the callback must handle an
                            // empty list for an unknown product id.
                            billingCallBack.onProductDetailsResponse(billingResult, productDetailsList);
                        }
                    }
                });
    }

    /**
     * 启动购买流程
     *
     * @param activity
     * @param productDetails
     */
    public void launchBillingFlow(Activity activity, String setObfuscatedAccountId, ProductDetails productDetails, boolean isInApp) {

        // The empty list is replaced in both branches below.
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();

        if (isInApp) {
            productDetailsParamsList = Arrays.asList(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build()
            );
        } else {
            // Subscription purchases need an offer token on the product parameters, while in-app
            // purchases are built without one.
            productDetailsParamsList = Arrays.asList(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            // subscriptions use the offer token of the first offer
                            .setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
                            .build()
            );
        }


        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setIsOfferPersonalized(true)
                .setObfuscatedAccountId(setObfuscatedAccountId)
                .build();

        // Launch the billing flow
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The launch is posted to the main thread, as the billing library requires. The
                // returned result only says whether the purchase screen opened, and the purchase
                // itself is reported later through onPurchasesUpdated.
                BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);

                if (billingCallBack != null) {
                    billingCallBack.onLaunchBillingFlow(billingResult);
                }
            }
        });
    }

    /**
     * 回调继承接口， 解耦
     */
    interface BillingCallBack {

        /**
         * 启动购买流程的结果
         */
        void onLaunchBillingFlow(BillingResult billingFlowParams);

        /**
         * Receives the details for the single product requested by queryProductDetailsAsync.
         */
        void onProductDetailsResponse(BillingResult billingResult,
                                      List<ProductDetails> productDetailsList);

        /**
         * 连接完成的结果
         */
        void startConnection(BillingResult billingResult);

        /**
         * 查询订单回调
         *
         * @param billingResult 查询结果
         * @param list          查询到的订单
         */
        void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list);

        /**
         * 购买结果更新回调
         *
         * @param list 更新的订单
         */
        void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list);

        /**
         * The string is the purchase token that was consumed.
         */
        void onConsumeResponse(BillingResult billingResult, String s);

        /**
         * Receives either the client's real response or the OK result built locally in
         * acknowledgePurchase.
         */
        void onAcknowledgePurchaseResponse(BillingResult billingResult);
    }
}
