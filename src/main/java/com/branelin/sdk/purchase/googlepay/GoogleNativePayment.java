/*
 * Drives a Google Play Billing purchase, or a check of earlier purchases, through the shared
 * GooglePayBilling singleton, and receives each billing result through the BillingCallBack methods
 * below. onActivityCreate registers this object and starts the client, and a successful connection
 * then queries existing purchases. In payment mode, any left-over purchases are validated one by
 * one with the server and then consumed or acknowledged. In the item-check mode set by the second
 * constructor, the query only records whether itemId was bought. A product-details response
 * refreshes price and currency, fetches server payment parameters and launches the billing flow,
 * whose result is validated the same way. queryPurchases and validateIndex form a shared cursor
 * that the validation, consume and acknowledge callbacks advance together.
 */
package com.branelin.sdk.purchase.googlepay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.commond.task.CmdValidateGooglePayReceipt;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Deprecated
public class GoogleNativePayment implements PaymentAction, GooglePayBilling.BillingCallBack {
    private final String CLS = "GoogleNativePayment ";
    /**
     * Order data for the purchase; its price and currency are overwritten from Play product
     * details before payment parameters are requested, and it is null when built by the item-check
     * constructor.
     */
    private BranelinPayInfo info;
    /**
     * Set in onActivityCreate and cleared in onActivityDestroy; launching the billing flow and
     * reading preferences use it, so both must happen between those two calls.
     */
    private Activity activity;
    /**
     * True selects in-app products: it picks the product type for queries and the billing flow,
     * and after a validated receipt it chooses consumeAsync over acknowledgePurchase.
     */
    private boolean isInApp;
    /**
     * When true, the final consume or acknowledge success is not reported to listener as
     * TYPE_OF_CONSUMING_PURCHASED, though subListener is still told.
     */
    private boolean isFromInit;
    private final PaymentUIAction uiAction;

    // 支付和恢复时需要的
    private BasePayManager.OnPayResultInternalListener listener;
    /**
     * Restore listener; it hears success once no purchases are left to process, or the failure
     * from the last validation or from the purchase query.
     */
    private BasePayManager.OnRestoreSubsResultListener subListener;
    /**
     * Purchases being worked through; each successful query or purchase update replaces it, while
     * a null list from a query leaves the previous one in place.
     */
    List<Purchase> queryPurchases = new ArrayList<>();
    /**
     * Index of the next purchase to validate. validateGooglePayReceipt increments it first, so
     * while a purchase is in flight it already points past it, and the check size >= validateIndex
     * + 1 means another purchase remains.
     */
    int validateIndex = 0;
    /**
     * Filled from the last successful product-details response; buyInventory looks the ordered
     * product up here.
     */
    List<ProductDetails> productDetailsList = new ArrayList<>();
    // 查询商品是否购买过时需要
    String itemId;

    /**
     * Marks the flow as started from initialization, which silences the final consuming-success
     * callback to listener.
     */
    public void setFromInit(boolean fromInit) {
        isFromInit = fromInit;
    }

    // 支付
    GoogleNativePayment(BranelinPayInfo info, boolean isInApp,
                        PaymentUIAction uiAction,
                        boolean isFromInit,
                        BasePayManager.OnPayResultInternalListener listener,
                        BasePayManager.OnRestoreSubsResultListener subListener) {
        // Payment mode: itemId stays null, so onQueryPurchasesResponse validates outstanding
        // purchases instead of checking for one product.
        this.info = info;
        this.isInApp = isInApp;
        this.isFromInit = isFromInit;
        this.uiAction = uiAction;
        this.listener = listener;
        this.subListener = subListener;
    }

    // 恢复  查询商品是否支付过
    GoogleNativePayment(String itemId, PaymentUIAction uiAction) {
        // Item-check mode: a non-blank itemId makes onQueryPurchasesResponse only look for that
        // product; info and both listeners stay null, and only in-app purchases are queried.
        this.itemId = itemId;
        this.isInApp = true;
        this.uiAction = uiAction;
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        // The callback is registered before init so that billing results for this flow come back
        // to this object.
        GooglePayBilling.getInstance().setBillingCallBack(this);
        GooglePayBilling.getInstance().init(activity);
    }

    @Override
    public void onActivityDestroy(Activity activity) {
        GooglePayBilling.getInstance().onDestroy();
        this.activity = null;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {

    }

    @Override
    public void onActivityPause(Activity activity) {
    }

    @Override
    public void onActivityResume(Activity activity) {
    }

    public void queryProductDetailsAsync() {
        // Product details are only requested from a ready client; otherwise the flow ends with
        // exit and no listener callback.
        if (GooglePayBilling.getInstance().getBillingClient() != null && GooglePayBilling.getInstance().getBillingClient().isReady()) {
            GooglePayBilling.getInstance().queryProductDetailsAsync(info.getItemId(), isInApp);
        } else {
            uiAction.exit();
        }
    }

    private void validateGooglePayReceipt(final Purchase purchase, boolean hasPurchased) {
        LogUtil.d("purchase", "GoogleNativePayment validateGooglePayReceipt purchase:" + purchase);
        // Advance the cursor first, so both the success path (through the consume or acknowledge
        // callback) and the failure paths below take queryPurchases.get(validateIndex) as the next
        // purchase.
        validateIndex++;
        // Only purchases in the PURCHASED state are sent to the server; any other state, such as
        // pending, is skipped without a listener callback.
        if (hasPurchased) {
            CmdValidateGooglePayReceipt requestTask = new CmdValidateGooglePayReceipt();
            requestTask.validateGooglePayReceipt(new CmdValidateGooglePayReceipt.ValidateGooglePayReceiptListener() {
                @Override
                public void onSuccess() {
                    LogUtil.d("purchase", "GoogleNativePayment validateGooglePayReceipt onSuccess validateIndex:" + validateIndex);
                    if (listener != null) {
                        // Success is reported once per validated receipt, so with several
                        // outstanding purchases listener may hear it several times.
                        listener.onSuccess(BasePayManager.TYPE_OF_VALIDATE_RECEIPT_SUC);
                    }
                    // In-app items are consumed and subscriptions are acknowledged; the matching
                    // response callback then continues with the next purchase.
                    if (isInApp) {
                        GooglePayBilling.getInstance().consumeAsync(purchase);
                    } else {
                        GooglePayBilling.getInstance().acknowledgePurchase(purchase);
                    }

                }

                @Override
                public void onFail(final BranelinSDKError error) {
                    LogUtil.d("purchase", "GoogleNativePayment validateGooglePayReceipt onFail:" + error + " validateIndex:" + validateIndex);
                    // Example with two purchases: the first fails with validateIndex at 1, 2 >= 2
                    // holds, so purchase 1 is tried; if that also fails, validateIndex is 2, 2 >=
                    // 3 is false, and this error goes to both listeners.
                    if (queryPurchases.size() >= validateIndex + 1) {
                        // 验证失败去验证下一条订单信息
                        validateGooglePayReceipt(queryPurchases.get(validateIndex), queryPurchases.get(validateIndex).getPurchaseState() == Purchase.PurchaseState.PURCHASED ? true : false);
                    } else {
                        if (subListener != null) {
                            subListener.onFail(error);
                        }
                        if (listener != null) {
                            listener.onFail(BasePayManager.TYPE_OF_VALIDATE_RECEIPT_FAIL, error);
                        }
                        uiAction.exit();
                    }
                }
            }, purchase.getOriginalJson(), purchase.getSignature(), null);
        } else {
            // Skipped purchase: continue with the next one, or exit with no listener callback if
            // it was the last.
            if (queryPurchases.size() >= validateIndex + 1) {
                validateGooglePayReceipt(queryPurchases.get(validateIndex), queryPurchases.get(validateIndex).getPurchaseState() == Purchase.PurchaseState.PURCHASED ? true : false);
            } else {
                uiAction.exit();
            }
        }
    }

    private void buyInventory(final BranelinPayInfo payInfo, final String developerPayload) {
        // Launches the flow for the product whose id matches the order; if no cached details
        // match, nothing is launched and no callback or exit happens here.
        for (final ProductDetails productDetails : productDetailsList) {
            if (payInfo.getItemId().equals(productDetails.getProductId())) {
                GooglePayBilling.getInstance().launchBillingFlow(activity, developerPayload, productDetails, isInApp);
            }
        }

    }

    @Override
    public void onPaymentParamsFetch() {
        // The server's developer payload is needed for the launch, so the billing flow starts only
        // from onSucceed.
        CmdPurchaseGetPaymentParams purchaseTask = new CmdPurchaseGetPaymentParams();
        purchaseTask.getPaymentParams(
                activity,
                new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
                    @Override
                    public void onSucceed(BranelinSDKPaymentParams params) {
                        LogUtil.d("purchase", "Pull the payment parameter successfully, initiate payment.");
                        buyInventory(info, params.getDeveloperPayload());
                    }

                    @Override
                    public void onFail(BranelinSDKError branelinSDKError) {
                        if (listener != null) {
                            listener.onFail(BasePayManager.TYPE_OF_GET_PAYMENT_PARAMS_FAIL, branelinSDKError);
                        }
                        uiAction.exit();
                    }
                },
                info.getSdkOrderId(),
                info.getPayLoad(),
                info.getPrice(),
                info.getCurrency(),
                info.getRegion());
    }

    @Override
    public void startConnection(BillingResult result) {
        // On a good connection, the first step in both payment and item-check modes is a purchase
        // query.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // 查询已有的购买记录
            GooglePayBilling.getInstance().queryPurchasesAsync(isInApp);
        } else {
            if (listener != null) {
                // Setup failure is reported as error 10035, carrying Play's response code and
                // debug message.
                listener.onFail(BasePayManager.TYPE_OF_THIRD_PARTY_API_INIT_FAIL, BranelinSDKError.newBuilder(10035)
                        .setClientMessage("googlePaySetUpFail")
                        .setErrorDomain("SDKErrorDomainSDKServer")
                        .setDomainMessage(result.getDebugMessage())
                        .setDomainCode(result.getResponseCode()).build());
            }
            uiAction.exit();
        }
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            /**
             * 有些支付是之前支付下来消耗没完成的，这时候需要完成验证和消耗
             */
            if (list != null) {
                queryPurchases = list;
            }
            // Item-check mode: logs a pre_register_user event for itemId at most once, guarded by
            // the pre_register_user_googleplay preference, then exits without reporting to the
            // listeners.
            if (!StringUtil.isBlank(itemId)) {// 判断是否支付过,跳转此处，则不在支付成功后提交支付结果了
                for (Purchase purchase : queryPurchases) {
                    if (purchase.getProducts().contains(itemId) && !PreferencesUtil.getBoolean(activity, "pre_register_user_googleplay", false)) {
                        BranelinSDKEvents.logCustomEvent("pre_register_user",
                                new HashMap() {
                                    {
                                        put("store", "googleplay");
                                        put("itemId", itemId);
                                    }
                                });
                        PreferencesUtil.putBoolean(activity, "pre_register_user_googleplay", true);
                    }
                }
                uiAction.exit();
            } else {//支付 没有点完成的验证
                // Payment mode: validate left-over purchases starting from the first; if there are
                // none, both listeners get success (listener with 0) and the flow ends.
                validateIndex = 0;
                if (queryPurchases.size() >= validateIndex + 1) {
                    validateGooglePayReceipt(queryPurchases.get(validateIndex), queryPurchases.get(validateIndex).getPurchaseState() == Purchase.PurchaseState.PURCHASED ? true : false);
                } else {
                    if (subListener != null) {
                        subListener.onSuccess();
                    }
                    if (listener != null) {
                        listener.onSuccess(0);
                    }
                    uiAction.exit();
                }
            }
        } else {
            if (listener != null) {
                // Query failure reaches both listeners as error 10034 with Play's response code.
                listener.onFail(BasePayManager.TYPE_OF_GET_QUERYPURCHASE_DETAIL_FAIL, BranelinSDKError.newBuilder(10034)
                        .setClientMessage("getGoogleInventoryInfoError")
                        .setErrorDomain("SDKErrorDomainSDKServer")
                        .setDomainMessage(billingResult.getDebugMessage())
                        .setDomainCode(billingResult.getResponseCode()).build());

            }
            if (subListener != null) {
                subListener.onFail(BranelinSDKError.newBuilder(10034)
                        .setClientMessage("getGoogleInventoryInfoError")
                        .setErrorDomain("SDKErrorDomainSDKServer")
                        .setDomainMessage(billingResult.getDebugMessage())
                        .setDomainCode(billingResult.getResponseCode()).build());
            }
            uiAction.exit();
        }
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String s) {
        // Handles the consume result of the purchase just validated by continuing with the next
        // one if any remain. After the last one, success is reported only if this final consume
        // returned OK, and the flow exits either way. With two purchases, validateIndex is 2 after
        // the second consume, 2 >= 3 is false, and this branch finishes.
        if (queryPurchases.size() >= validateIndex + 1) {
            validateGooglePayReceipt(queryPurchases.get(validateIndex), queryPurchases.get(validateIndex).getPurchaseState() == Purchase.PurchaseState.PURCHASED ? true : false);
        } else {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (listener != null && !isFromInit) {
                    listener.onSuccess(BasePayManager.TYPE_OF_CONSUMING_PURCHASED);
                }
                if (subListener != null) {
                    subListener.onSuccess();
                }
            }
            uiAction.exit();
        }
    }

    @Override
    public void onLaunchBillingFlow(BillingResult billingResult) {
        // 启动失败则退出，但是不需要回调给开发者
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            uiAction.exit();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // 发起购买的和支付成功的
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            // The purchases just made replace the queue, and validation restarts at index 0.
            queryPurchases = list;
            validateIndex = 0;
            if (queryPurchases.size() >= validateIndex + 1) {
                validateGooglePayReceipt(queryPurchases.get(validateIndex), queryPurchases.get(validateIndex).getPurchaseState() == Purchase.PurchaseState.PURCHASED ? true : false);
                // Sent once the first validation has been started; it does not depend on
                // validation succeeding.
                if (listener != null) {
                    listener.onSuccess(BasePayManager.TYPE_OF_FINISH_BILLING_FLOW);
                }
            } else {
                // An OK result with an empty list just exits, with no listener callback.
                uiAction.exit();
            }

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            if (listener != null) {
                // Cancellation is reported as client error 100001.
                listener.onFail(BasePayManager.TYPE_OF_USER_CANCEL,
                        BranelinSDKError.newBuilder(100001)
                                .setClientMessage("Operate Canceled")
                                .setErrorDomain("SDKErrorDomainSDKClient")
                                .setDomainCode(billingResult.getResponseCode())
                                .setDomainMessage(billingResult.getDebugMessage()).build());
            }
            uiAction.exit();
        } else {
            if (listener != null) {
                // Other failures use Play's response code itself as the error code.
                listener.onFail(BasePayManager.TYPE_OF_PAY_LAUNCH_FAIL_OR_OVERTIME,
                        BranelinSDKError.newBuilder(billingResult.getResponseCode())
                                .setClientMessage(billingResult.getDebugMessage())
                                .setErrorDomain("SDKErrorDomainSDKClient")
                                .build());

            }
            uiAction.exit();
        }

    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            // Keep all returned details for buyInventory.
            productDetailsList = list;
            for (ProductDetails productDetails : list) {
                if (info.getItemId().equals(productDetails.getProductId())) {
                    if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                        // Micros are divided as a float and rounded to two decimals half-up; for
                        // example, 4990000 micros gives the string 4.99. Only one-time offers
                        // carry this value, so subscriptions keep the price already in info.
                        info.setPrice(BigDecimal.valueOf(productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000F).setScale(2, RoundingMode.HALF_UP).toString());
                        info.setCurrency(productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                    }
                    // Payment parameters are fetched only after price and currency are updated,
                    // since those are sent with the request; return skips the failure reporting
                    // below.
                    onPaymentParamsFetch();
                    return;
                }
            }

        }
        // Reached on a non-OK result, a null list, or when no product matches the order's item id.
        if (listener != null) {
            listener.onFail(BasePayManager.TYPE_OF_GET_SKU_DETAIL_FAIL, BranelinSDKError.newBuilder(10034)
                    .setClientMessage("getGoogleInventoryInfoError")
                    .setErrorDomain("SDKErrorDomainSDKServer")
                    .setDomainMessage(billingResult.getDebugMessage())
                    .setDomainCode(billingResult.getResponseCode()).build());
        }
        uiAction.exit();
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // Same continuation as onConsumeResponse, for subscriptions that are acknowledged instead
        // of consumed.
        if (queryPurchases.size() >= validateIndex + 1) {
            validateGooglePayReceipt(queryPurchases.get(validateIndex), queryPurchases.get(validateIndex).getPurchaseState() == Purchase.PurchaseState.PURCHASED ? true : false);
        } else {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (listener != null && !isFromInit) {
                    listener.onSuccess(BasePayManager.TYPE_OF_CONSUMING_PURCHASED);
                }
                if (subListener != null) {
                    subListener.onSuccess();
                }
            }
            uiAction.exit();
        }
    }
}
