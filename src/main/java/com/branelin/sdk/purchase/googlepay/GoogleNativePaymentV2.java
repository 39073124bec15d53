/*
 * Runs one Google Play Billing purchase for a single item as a PaymentAction. Creating the
 * activity connects a BillingClient and checks owned purchases, then either settles an outstanding
 * purchase or starts a new one. A new purchase runs queryProductDetailsAsync, which fills
 * productDetails and refreshes the price on info. Then onPaymentParamsFetch gets a developer
 * payload from the server, and buyInventory launches the billing flow. A finished purchase reaches
 * purchasesUpdatedListener, is validated on the server, and is then consumed (in-app) or
 * acknowledged (subscription) by handlePurchase. Results go to the OnPayResultInternalListener as
 * type codes, and terminal outcomes call uiAction.exit() so the hosting screen closes.
 */
package com.branelin.sdk.purchase.googlepay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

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
import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.CharacterStartInfo;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.commond.task.CmdValidateGooglePayReceipt;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * One instance serves one hosting activity. billingClient, activity and uiAction are set up by
 * onActivityCreate and released by onActivityDestroy. The async callbacks read these fields
 * directly, so a callback that arrives after teardown finds uiAction null and skips exit.
 */
public class GoogleNativePaymentV2 implements PaymentAction {

    private final String CLS = "GoogleNativePaymentV2 ";
    /**
     * A new client is built on every startConnection call, including reconnect attempts, and later
     * billing calls use whichever client was built last.
     */
    private BillingClient billingClient;
    /**
     * Item being bought. queryProductDetailsAsync overwrites its price and currency with store
     * values before the server payment-params request reads them.
     */
    private BranelinPayInfo info;
    /**
     * Set in onActivityCreate and cleared on destroy. It is used by the payment-params request,
     * CharacterStartInfo and launchBillingFlow.
     */
    private Activity activity;
    private PaymentAction.PaymentUIAction uiAction;
    /**
     * May be null, so every report is null-checked. Most type codes come from BasePayManager
     * constants, but a few branches pass the literals 1, 2 and 3.
     */
    private BasePayManager.OnPayResultInternalListener listener;
    /**
     * Chooses INAPP or SUBS for every query. It also decides whether a validated purchase is
     * consumed or acknowledged, and whether a subscription offer token is needed.
     */
    private boolean isInApp;
    /**
     * When true, the class only settles an outstanding purchase and then exits instead of buying.
     * Consume and acknowledge failures are then not reported to the listener.
     */
    private boolean isFromInit;
    private boolean preRegister;// 预先注册
    private boolean validate; //是否需要验证，只用于预先注册时判断

    /**
     * Receives the result of launchBillingFlow. Only the first purchase in the list is checked,
     * and only when its state is PURCHASED. For example, an OK result whose first purchase is
     * PENDING falls through to the last branch and is reported as failure type 2 with the OK
     * response code.
     */
    PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && purchases.size() > 0 && purchases.get(0).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // isExit is true here, so after validation and consume or acknowledge the UI
                // closes instead of starting another purchase. The empty JSONObject sends no
                // character info. Validation is only started here, so FINISH_BILLING_FLOW below is
                // reported before the validation outcome is known.
                validateGooglePayReceipt(purchases.get(0), true,new JSONObject());
                if (null != listener) {
                    listener.onSuccess(BasePayManager.TYPE_OF_FINISH_BILLING_FLOW);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                if (null != listener) {
                    // A cancel is reported with a fixed client code, plus the billing response
                    // code and debug message as the domain details.
                    listener.onFail(BasePayManager.TYPE_OF_USER_CANCEL, BranelinSDKError.newBuilder(100001).setClientMessage("Operate Canceled")
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .setDomainCode(billingResult.getResponseCode())
                            .setDomainMessage(billingResult.getDebugMessage()).build());
                }
                if (null != uiAction) {
                    uiAction.exit();
                }
            } else {
                if (null != listener) {
                    // Any other failure uses the billing response code itself as the error code,
                    // with type 2.
                    listener.onFail(2, BranelinSDKError.newBuilder(billingResult.getResponseCode())
                            .setClientMessage(billingResult.getDebugMessage())
                            .setErrorDomain("SDKErrorDomainSDKClient").build());
                }
                if (null != uiAction) {
                    uiAction.exit();
                }
            }
        }
    };

    /**
     * preRegister and validate only change how queryPurchasesAsync picks an owned purchase.
     * Nothing connects until onActivityCreate is called.
     */
    GoogleNativePaymentV2(BranelinPayInfo info, boolean isInApp, PaymentAction.PaymentUIAction uiAction, boolean isFromInit, BasePayManager.OnPayResultInternalListener listener, boolean preRegister, boolean validate) {
        this.info = info;
        this.isInApp = isInApp;
        this.isFromInit = isFromInit;
        this.uiAction = uiAction;
        this.listener = listener;
        this.preRegister = preRegister;
        this.validate = validate;
    }

    /**
     * Regular purchase path, with pre-registration handling turned off.
     */
    GoogleNativePaymentV2(BranelinPayInfo info, boolean isInApp, PaymentAction.PaymentUIAction uiAction, boolean isFromInit, BasePayManager.OnPayResultInternalListener listener) {
        this(info, isInApp, uiAction, isFromInit, listener, false, false);
    }

    /**
     * Entry point of the whole chain. It stores the activity for later billing and server calls,
     * then connects. savedInstanceState is not read.
     */
    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        startConnection(activity);
    }

    @Override
    public void onPaymentParamsFetch() {
        new CmdPurchaseGetPaymentParams().getPaymentParams(activity, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
            @Override
            public void onSucceed(BranelinSDKPaymentParams params) {
                LogUtil.d("purchase", "Pull the payment parameter successfully, initiate payment.");
                buyInventory(info, params.getDeveloperPayload());
            }

            @Override
            public void onFail(BranelinSDKError error) {
                if (null != listener) {
                    listener.onFail(BasePayManager.TYPE_OF_GET_PAYMENT_PARAMS_FAIL, error);
                }
                if (null != uiAction) {
                    uiAction.exit();
                }
            }
        }, info.getSdkOrderId(), info.getPayLoad(), info.getPrice(), info.getCurrency(), info.getRegion());
    }

    /**
     * Sends the purchase JSON and signature, plus optional character info, for server validation.
     * The purchase is consumed or acknowledged only after success, so a rejected receipt leaves it
     * untouched in the store. isExit decides whether VALIDATE_RECEIPT_SUC is reported and whether
     * handlePurchase closes the UI or goes on to a new purchase.
     */
    private void validateGooglePayReceipt(final Purchase purchase, final boolean isExit,JSONObject characterStartInfo) {
        LogUtil.d("purchase", CLS + "validateGooglePayReceipt purchase:" + purchase);
        new CmdValidateGooglePayReceipt().validateGooglePayReceipt(new CmdValidateGooglePayReceipt.ValidateGooglePayReceiptListener() {
            @Override
            public void onSuccess() {
                if (null != listener && isExit) {
                    listener.onSuccess(BasePayManager.TYPE_OF_VALIDATE_RECEIPT_SUC);
                }
                handlePurchase(purchase, isExit);
            }

            @Override
            public void onFail(BranelinSDKError error) {
                LogUtil.d("purchase", CLS + "validateGooglePayReceipt onFail:" + error);
                if (null != listener) {
                    listener.onFail(BasePayManager.TYPE_OF_VALIDATE_RECEIPT_FAIL, error);
                }
                if (null != uiAction) {
                    uiAction.exit();
                }
            }
        }, purchase.getOriginalJson(), purchase.getSignature(),characterStartInfo);
    }

    /**
     * Billing results arrive through Billing Library listeners, so these lifecycle hooks have
     * nothing to do.
     */
    @Override
    public void onActivityPause(Activity activity) {

    }

    @Override
    public void onActivityResume(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    /**
     * Ends the billing connection and drops the activity and UI references. Callbacks still in
     * flight then skip exit because uiAction is null.
     */
    @Override
    public void onActivityDestroy(Activity activity) {
        if (null != billingClient) {
            billingClient.endConnection();
        }
        this.activity = null;
        this.uiAction = null;
    }

    /**
     * Counts startConnection calls over this object's life and is never reset. Trace: the first
     * call sets 1. A disconnect at 1, 2 or 3 reconnects, and a disconnect at 4 reports init
     * failure, so at most four connections are tried.
     */
    private int connectionTimes = 0;

    public void startConnection(final Activity activity) {
        connectionTimes++;
        billingClient = BillingClient.newBuilder(activity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                LogUtil.e("purchase", CLS + "onBillingServiceDisconnected");
                // Once the retry limit is reached, the failure is reported in the client domain
                // with no billing code, unlike the setup error below.
                if (connectionTimes <= 3) {
                    startConnection(activity);
                } else {
                    if (null != listener) {
                        listener.onFail(BasePayManager.TYPE_OF_THIRD_PARTY_API_INIT_FAIL, BranelinSDKError.newBuilder(10035).setClientMessage("googlePaySetUpFail")
                                .setErrorDomain("SDKErrorDomainSDKClient").build());
                    }
                    if (null != uiAction) {
                        uiAction.exit();
                    }
                }
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                LogUtil.e("purchase", CLS + "startConnection onBillingSetupFinished billingResult:" + billingResult);
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The connection is up, so owned purchases that still need handling are
                    // checked before anything new is bought.
                    queryPurchasesAsync();
                } else {
                    // Setup answered but not OK. No retry is made, and the billing debug message
                    // and response code are attached to the error.
                    if (null != listener) {
                        listener.onFail(BasePayManager.TYPE_OF_THIRD_PARTY_API_INIT_FAIL, BranelinSDKError.newBuilder(10035).setClientMessage("googlePaySetUpFail")
                                .setErrorDomain("SDKErrorDomainSDKServer")
                                .setDomainMessage(billingResult.getDebugMessage())
                                .setDomainCode(billingResult.getResponseCode()).build());
                    }
                    if (null != uiAction) {
                        uiAction.exit();
                    }
                }
            }
        });
    }

    /**
     * Lists owned purchases of the current product type and picks at most one into temp for
     * validation. In pre-register mode it looks for the GooglePayManager item id. Otherwise it
     * takes the first PURCHASED, unacknowledged purchase of any other item. If nothing is picked,
     * it starts a new purchase, or exits when isFromInit is set.
     */
    public void queryPurchasesAsync() {
        LogUtil.i("purchase", CLS + "queryPurchasesAsync productType is isInApp:" + isInApp);
        billingClient
                .queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder().setProductType(isInApp ? BillingClient.ProductType.INAPP : BillingClient.ProductType.SUBS).build(),
                        new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                                LogUtil.e("purchase", CLS + "queryPurchasesAsync onQueryPurchasesResponse billingResult:" + billingResult);
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    Purchase temp = null;
                                    // Filled only in pre-register mode with validate on; otherwise
                                    // it is sent empty.
                                    JSONObject characterInfo = new JSONObject();
                                    if (null != purchases && purchases.size() > 0) {
                                        for (Purchase purchase : purchases) {
                                            List<String> productIds=purchase.getProducts();
                                            if (preRegister) {
                                                if (productIds.contains(GooglePayManager.getInstance().getItemId())) {
                                                    // pre-registration: keep the purchase data of the registered product
                                                    GooglePayManager.getInstance().setProductInfo(purchase.getOriginalJson());
                                                    // Without validation, storing the purchase data is
                                                    // the whole job. Success type 3 is reported and the
                                                    // loop stops with temp null, so the code after the
                                                    // loop still starts a new purchase unless isFromInit
                                                    // is set.
                                                    if (!validate) {
                                                        if (null != listener) {
                                                            listener.onSuccess(3);
                                                        }
                                                        break;
                                                    } else {
                                                        // The purchase is picked only when
                                                        // CharacterStartInfo has history for a character. A
                                                        // failing put also leaves temp null, so nothing is
                                                        // validated.
                                                        CharacterStartInfo characterStartInfo = new CharacterStartInfo(activity);
                                                        if (characterStartInfo.hasHistoryCharacterInfo()) {
                                                            try {
                                                                characterInfo.put("character_name", characterStartInfo.getCharacterName());
                                                                characterInfo.put("character_id", characterStartInfo.getCharacterId());
                                                                characterInfo.put("level", characterStartInfo.getCharacterLevel());
                                                                characterInfo.put("server_name", characterStartInfo.getServerName());
                                                                characterInfo.put("server_id", characterStartInfo.getServerId());
                                                                characterInfo.put("duration", JMData.getOnlineTime());
                                                                characterInfo.put("days", PreferencesUtil.getInt(ApplicationContextHolder.get(), "user_total_login_count", 0));
                                                            } catch (Exception e) {
                                                                break;
                                                            }
                                                            temp = purchase;
                                                        } else {
                                                            // No character info yet, the product is not verified for the time being
                                                            break;
                                                        }
                                                        // Ends the loop at the first matching purchase,
                                                        // whether or not it was picked.
                                                        break;
                                                    }
                                                }
                                            } else {
                                                // Normal mode skips the item id held by
                                                // GooglePayManager and any purchase that is
                                                // acknowledged or not yet PURCHASED. Example: for [A
                                                // pending, B purchased and unacknowledged], temp
                                                // becomes B.
                                                if (!productIds.contains(GooglePayManager.getInstance().getItemId()) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                                                    temp = purchase;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if (temp == null) {
                                        if (!isFromInit) {
                                            queryProductDetailsAsync();
                                        } else {
                                            if (null != uiAction) {
                                                uiAction.exit();
                                            }
                                        }
                                    } else {
                                        // isFromInit is passed as isExit. A purchase settled
                                        // during init therefore closes the UI, while one settled
                                        // before a new buy leads on to queryProductDetailsAsync
                                        // after consume or acknowledge.
                                        validateGooglePayReceipt(temp, isFromInit, characterInfo);
                                    }
                                } else {
                                    // A failed owned-purchases query stops the flow before any new
                                    // purchase is started.
                                    if (null != listener) {
                                        listener.onFail(BasePayManager.TYPE_OF_GET_QUERYPURCHASE_DETAIL_FAIL, BranelinSDKError.newBuilder(10034).setClientMessage("getGoogleInventoryInfoError")
                                                .setErrorDomain("SDKErrorDomainSDKServer")
                                                .setDomainMessage(billingResult.getDebugMessage())
                                                .setDomainCode(billingResult.getResponseCode()).build());
                                    }
                                    if (null != uiAction) {
                                        uiAction.exit();
                                    }
                                }
                            }
                        }
                );
    }

    /**
     * Last step after server validation: in-app purchases are consumed and subscriptions
     * acknowledged. On OK it reports CONSUMING_PURCHASED, and isExit chooses between closing the
     * UI and going on to a new purchase.
     */
    public void handlePurchase(final Purchase purchase, final boolean isExit) {
        LogUtil.i("purchase", CLS + "handlePurchase purchase:" + purchase);
        if (isInApp) {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            // This local variable named listener hides the field, so the result listener is
            // reached through GoogleNativePaymentV2.this.
            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    LogUtil.e("purchase", CLS + "consumeAsync onConsumeResponse billingResult:" + billingResult + " purchaseToken:" + purchaseToken);
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (null != GoogleNativePaymentV2.this.listener) {
                            GoogleNativePaymentV2.this.listener.onSuccess(BasePayManager.TYPE_OF_CONSUMING_PURCHASED);
                        }
                        if (!isExit) {
                            queryProductDetailsAsync();
                        } else {
                            if (null != uiAction) {
                                uiAction.exit();
                            }
                        }
                    } else {
                        // A consume failure uses the billing response code as the error code, with
                        // type 1.
                        if (null != GoogleNativePaymentV2.this.listener && !isFromInit) {
                            GoogleNativePaymentV2.this.listener.onFail(1, BranelinSDKError.newBuilder(billingResult.getResponseCode())
                                    .setClientMessage(billingResult.getDebugMessage())
                                    .setErrorDomain("SDKErrorDomainSDKClient").build());
                        }
                        if (null != uiAction) {
                            uiAction.exit();
                        }
                    }
                }
            };
            billingClient.consumeAsync(consumeParams, listener);
        } else {
            // A subscription is acknowledged only when PURCHASED and not yet acknowledged.
            // Otherwise no request is sent and the purchase counts as settled.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        LogUtil.e("purchase", CLS + "acknowledgePurchase onAcknowledgePurchaseResponse billingResult:" + billingResult + " purchase:" + purchase);
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (null != GoogleNativePaymentV2.this.listener) {
                                GoogleNativePaymentV2.this.listener.onSuccess(BasePayManager.TYPE_OF_CONSUMING_PURCHASED);
                            }
                            if (!isExit) {
                                queryProductDetailsAsync();
                            } else {
                                if (null != uiAction) {
                                    uiAction.exit();
                                }
                            }
                        } else {
                            if (null != GoogleNativePaymentV2.this.listener && !isFromInit) {
                                GoogleNativePaymentV2.this.listener.onFail(1, BranelinSDKError.newBuilder(billingResult.getResponseCode())
                                        .setClientMessage(billingResult.getDebugMessage())
                                        .setErrorDomain("SDKErrorDomainSDKClient").build());
                            }
                            if (null != uiAction) {
                                uiAction.exit();
                            }
                        }
                    }
                });
            } else {
                // In this branch listener is the field again. The UI exits without going on to
                // queryProductDetailsAsync, even when isExit is false.
                if (null != listener && !isFromInit) {
                    listener.onSuccess(BasePayManager.TYPE_OF_CONSUMING_PURCHASED);
                }
                if (null != uiAction) {
                    uiAction.exit();
                }
            }
        }
    }

    /**
     * Written by queryProductDetailsAsync and read by buyInventory, so a successful details query
     * must come first. The list is empty until then.
     */
    List<ProductDetails> productDetails = new ArrayList<>();

    /**
     * Queries the store for info's item id and product type. On the first match it copies the
     * one-time price and currency into info and moves on to onPaymentParamsFetch. An error, a null
     * list or no matching id reports GET_SKU_DETAIL_FAIL and exits, and a null info fails the same
     * way without any query.
     */
    public void queryProductDetailsAsync() {
        if (null != info) {
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(
                                    Arrays.asList(
                                            QueryProductDetailsParams.Product.newBuilder()
                                                    .setProductId(info.getItemId())
                                                    .setProductType(isInApp?BillingClient.ProductType.INAPP:BillingClient.ProductType.SUBS)
                                                    .build()))
                            .build();

            billingClient.queryProductDetailsAsync(
                    queryProductDetailsParams,
                    new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(BillingResult billingResult,
                                                             List<ProductDetails> productDetailsList) {
                            // The whole returned list is cached, so buyInventory can find the
                            // matching entry later.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && null != productDetailsList) {
                                productDetails = productDetailsList;
                                for (ProductDetails productDetail : productDetails) {
                                    if (info.getItemId().equals(productDetail.getProductId())) {
                                        if (productDetail.getOneTimePurchaseOfferDetails() != null) {
                                            // Converts micros to a two-decimal string through a
                                            // float. Example: 4990000 micros gives 4.99f, which
                                            // widens to 4.989999771118164 and rounds HALF_UP at
                                            // scale 2 to "4.99". Without a one-time offer, the
                                            // price and currency stay as they were.
                                            info.setPrice(BigDecimal.valueOf(productDetail.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000f).setScale(2, RoundingMode.HALF_UP).toString());
                                            info.setCurrency(productDetail.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                                        }
                                        // Returning here skips the failure report below. A loop
                                        // that ends without a match falls through to it.
                                        onPaymentParamsFetch();
                                        return;
                                    }
                                }
                            }
                            if (null != listener) {
                                listener.onFail(BasePayManager.TYPE_OF_GET_SKU_DETAIL_FAIL, BranelinSDKError.newBuilder(10034).setClientMessage("getGoogleInventoryInfoError")
                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                        .setDomainMessage(billingResult.getDebugMessage())
                                        .setDomainCode(billingResult.getResponseCode()).build());
                            }
                            if (null != uiAction) {
                                uiAction.exit();
                            }
                        }
                    }
            );
        } else {
            if (null != listener) {
                listener.onFail(BasePayManager.TYPE_OF_GET_SKU_DETAIL_FAIL, BranelinSDKError.newBuilder(10034).setClientMessage("getGoogleInventoryInfoError")
                        .setErrorDomain("SDKErrorDomainSDKClient").build());
            }
            if (null != uiAction) {
                uiAction.exit();
            }
        }

    }

    private void buyInventory(BranelinPayInfo info, String developerPayload) {
        for (ProductDetails productDetail : productDetails) {
            if (info.getItemId().equals(productDetail.getProductId())) {
                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                // Subscriptions need an offer token to start a purchase; in-app products do not.
                productDetailsParamsList = isInApp ? Arrays.asList(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetail)
                                .build())
                        : Arrays.asList(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetail)
                                .setOfferToken(productDetail.getSubscriptionOfferDetails().get(0).getOfferToken())
                                .build());
                final BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .setIsOfferPersonalized(true) // 向用户展示个性化优惠信息
                        .setObfuscatedAccountId(developerPayload)
                        .build();
                // The Billing Library expects launchBillingFlow on the UI thread, and the
                // server-params callback that leads here may run on another thread.
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        billingClient.launchBillingFlow(activity, billingFlowParams);
                    }
                });
            }
        }

    }

}
