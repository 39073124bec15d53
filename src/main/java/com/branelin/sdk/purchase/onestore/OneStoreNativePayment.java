/*
 * Takes a ONE store purchase from sign-in through a server receipt check to consume or
 * acknowledge, and also settles purchases that are still pending. The chain runs silent sign-in,
 * then connection setup with purchasesUpdatedListener attached, then a query of existing
 * purchases, then product details, server payment params and the purchase flow. The interactive
 * sign-in fallback runs only outside init mode. Purchase-flow results arrive in
 * purchasesUpdatedListener, which sends the first purchase to receipt validation and then to
 * handlePurchase. The finishing paths report through iapListener and most call uiAction.exit().
 * With isInit set, the run only settles pending purchases and never starts a new one.
 */
package com.branelin.sdk.purchase.onestore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gaa.sdk.auth.GaaSignInClient;
import com.gaa.sdk.auth.OnAuthListener;
import com.gaa.sdk.auth.SignInResult;
import com.gaa.sdk.iap.AcknowledgeListener;
import com.gaa.sdk.iap.AcknowledgeParams;
import com.gaa.sdk.iap.ConsumeListener;
import com.gaa.sdk.iap.ConsumeParams;
import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.IapResultListener;
import com.gaa.sdk.iap.ProductDetail;
import com.gaa.sdk.iap.ProductDetailsListener;
import com.gaa.sdk.iap.ProductDetailsParams;
import com.gaa.sdk.iap.PurchaseClient;
import com.gaa.sdk.iap.PurchaseClientStateListener;
import com.gaa.sdk.iap.PurchaseData;
import com.gaa.sdk.iap.PurchaseFlowParams;
import com.gaa.sdk.iap.PurchasesUpdatedListener;
import com.gaa.sdk.iap.QueryPurchasesListener;
import com.valderia.core.config.info.BranelinCoreCallback;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.ui.ToastUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.R;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.commond.task.CmdValidateOneStorePayReceipt;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

import java.util.Collections;
import java.util.List;

/**
 * One instance serves one product type, chosen by isInApp. It keeps the activity and
 * PurchaseClient between asynchronous callbacks. onActivityCreate must set the activity before any
 * other step, because every SDK call and string lookup uses it.
 */
public class OneStoreNativePayment implements PaymentAction {
    /**
     * May be null in init mode, because init mode never reaches the info.getItemId() or
     * order-field reads.
     */
    private BranelinPayInfo info;
    /**
     * Chooses "inapp" or "subscription" for every query, purchase and purchase-history call. It
     * also chooses consume over acknowledge in handlePurchase.
     */
    private boolean isInApp;
    /**
     * Receives every stage success and failure and is dereferenced without a check, so it must be
     * non-null.
     */
    private BasePayManager.OnPayResultInternalListener iapListener;

    /**
     * Cleared in onActivityDestroy, which is why each exit() call is guarded by a null check.
     */
    private PaymentUIAction uiAction;
    private Activity activity;
    /**
     * Built in startConnection, then ended and cleared in onActivityDestroy.
     */
    PurchaseClient purchaseClient;
    /**
     * True for the manager's background sweeps: a failed silent sign-in ends the run, and queried
     * purchases are settled without going on to a new purchase.
     */
    boolean isInit;


    public OneStoreNativePayment(BranelinPayInfo info, boolean isInApp, PaymentUIAction uiAction, BasePayManager.OnPayResultInternalListener listener, boolean isInit) {
        this.info = info;
        this.isInApp = isInApp;
        this.uiAction = uiAction;
        this.iapListener = listener;
        this.isInit = isInit;
    }

    /**
     * Stores the activity before starting the sign-in chain, because each later step reads it.
     */
    @Override
    public void onActivityCreate(Activity activity, Bundle bundle) {
        this.activity = activity;
        silentSignIn();
    }

    @Override
    public void onActivityResume(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onActivityPause(Activity activity) {

    }

    /**
     * Ends the store connection and drops the activity and UI references, so any later exit() call
     * is skipped.
     */
    @Override
    public void onActivityDestroy(Activity activity) {
        if(purchaseClient!=null){
            purchaseClient.endConnection();
        }
        purchaseClient=null;
        this.activity=null;
        uiAction=null;
    }

    /**
     * First step of the chain. It runs again after the purchase flow reports that sign-in (10) or
     * an update (11) is needed. On failure, init mode reports the sign-in code and message instead
     * of showing the interactive flow.
     */
    public void silentSignIn() {
        GaaSignInClient auth = GaaSignInClient.getClient(activity);
        auth.silentSignIn(new OnAuthListener() {
            @Override
            public void onResponse(SignInResult result) {
                LogUtil.i("purchase", "onestore silentSignIn result:" + result.getMessage() + "-" + result.getCode());
                if (result.isSuccessful()) {
                    startConnection();
                } else {
                    if (!isInit) {
                        launchSignInFlow();
                    } else {
                        iapListener.onFail(BasePayManager.TYPE_OF_FAIL_ONESTORE, BranelinSDKError.newBuilder(result.getCode()).setClientMessage(result.getMessage()).setErrorDomain("SDKErrorDomainSDKClient").build());
                        if (uiAction != null) {
                            uiAction.exit();
                        }
                    }
                }
            }
        });
    }

    /**
     * Interactive sign-in, reached only outside init mode. On failure, the localized login-failed
     * text is put in front of the SDK message.
     */
    public void launchSignInFlow() {
        GaaSignInClient auth = GaaSignInClient.getClient(activity);
        auth.launchSignInFlow(activity, new OnAuthListener() {
            @Override
            public void onResponse(SignInResult result) {
                LogUtil.i("purchase", "onestore launchSignInFlow result:" + result.getMessage() + "-" + result.getCode());
                if (result.isSuccessful()) {
                    startConnection();
                } else {
                    iapListener.onFail(BasePayManager.TYPE_OF_FAIL_ONESTORE, BranelinSDKError.newBuilder(result.getCode()).setClientMessage(activity.getString(R.string.Login_failed_please_try_again_later)+result.getMessage()).setErrorDomain("SDKErrorDomainSDKClient").build());
                    if (uiAction != null) {
                        uiAction.exit();
                    }
                }
            }
        });
    }

    /**
     * Builds a new client on each call and registers purchasesUpdatedListener, which is where
     * purchase-flow results arrive.
     */
    public void startConnection() {
        purchaseClient = PurchaseClient.newBuilder(activity).setListener(purchasesUpdatedListener).build();
        purchaseClient.startConnection(new PurchaseClientStateListener() {
            @Override
            public void onSetupFinished(IapResult result) {
                LogUtil.i("purchase", "onestore startConnection result:" + result.getMessage() + "(" + result.getResponseCode() + ")");
                if (result.isSuccess()) {

                    // Pending purchases are settled before any new purchase is offered.
                    queryPurchasesAsync();
                } else {
                    iapListener.onFail(BasePayManager.TYPE_OF_FAIL_ONESTORE, BranelinSDKError.newBuilder(result.getResponseCode()).setClientMessage(activity.getString(R.string.Connection_failed_please_try_again_later) + result.getMessage()).setErrorDomain("SDKErrorDomainSDKClient").build());
                    if (uiAction != null) {
                        uiAction.exit();
                    }
                }
            }

            // A disconnect at any later point is reported with code -1 and ends the flow.
            @Override
            public void onServiceDisconnected() {
                iapListener.onFail(BasePayManager.TYPE_OF_FAIL_ONESTORE, BranelinSDKError.newBuilder(-1).setClientMessage(activity.getString(R.string.Connection_failed_please_try_again_later)).setErrorDomain("SDKErrorDomainSDKClient").build());
                if (uiAction != null) {
                    uiAction.exit();
                }
            }
        });
    }

    /**
     * Called with a one-item list holding info.getItemId(). Only the first returned detail is
     * kept, and it supplies the product id for the purchase flow.
     */
    public void queryProductDetailsAsync(List<String> productIdList) {
        ProductDetailsParams productDetailsParams =
                ProductDetailsParams.newBuilder()
                        .setProductIdList(productIdList)
                        .setProductType(isInApp ? "inapp" :
                                "subscription")
                        .build();
        purchaseClient.queryProductDetailsAsync(productDetailsParams, new ProductDetailsListener() {
            @Override
            public void onProductDetailsResponse(IapResult result, List<ProductDetail> list) {
                LogUtil.i("purchase", "onestore queryProductDetailsAsync result:" + result.getMessage() + "(" + result.getResponseCode() + ")");
                // A null or empty list counts as a failure, reported with code -1 and the
                // product-not-found text.
                if (result.isSuccess() && list != null && list.size() > 0) {
                    productDetail = list.get(0);
                    onPaymentParamsFetch();
                } else {
                    iapListener.onFail(BasePayManager.TYPE_OF_FAIL_ONESTORE, BranelinSDKError.newBuilder(-1).setClientMessage(activity.getString(R.string.The_product_id_is_not_found_please_contact_customer_service) + result.getMessage()).setErrorDomain("SDKErrorDomainSDKClient").build());
                    if (uiAction != null) {
                        uiAction.exit();
                    }
                }
            }
        });
    }

    /**
     * Opens the store's purchase screen. The outcome is delivered to purchasesUpdatedListener, not
     * returned here.
     */
    public void launchPurchaseFlow(String productId, String Payload) {
        PurchaseFlowParams purchaseFlowParams =
                PurchaseFlowParams.newBuilder()
                        .setProductId(productId)
                        .setProductType(isInApp ? "inapp" :
                                "subscription")
                        .setDeveloperPayload(Payload)
                        .build();
        purchaseClient.launchPurchaseFlow(activity, purchaseFlowParams);
    }

    /**
     * Set by queryProductDetailsAsync and read in onPaymentParamsFetch, so it only holds a value
     * after a successful details query.
     */
    ProductDetail productDetail;

    /**
     * Handles results of launchPurchaseFlow for the client built in startConnection.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(IapResult result, List<PurchaseData> list) {
            LogUtil.i("purchase", "onestore PurchasesUpdatedListener result:" + result.getMessage() + "(" + result.getResponseCode() + ")");
            if (result.isSuccess() && list != null) {
                // The billing-flow stage is reported before the server check, and only the first
                // purchase in the list is validated.
                iapListener.onSuccess(BasePayManager.TYPE_OF_FINISH_BILLING_FLOW);
                validateOneStorePayReceipt(list.get(0), false);
            } else {
                // 11: the ONE store service must be updated or installed first
                if (result.getResponseCode() == 11) {
                    ToastUtil.center(activity.getString(R.string.Onestore_updating_please_wait), activity);

                    // After a successful install or update, the chain restarts from silentSignIn.
                    // That builds a new client and queries purchases again before buying.
                    purchaseClient.launchUpdateOrInstallFlow(activity, new IapResultListener() {
                        @Override
                        public void onResponse(IapResult result) {
                            if (result.isSuccess()) {
                                ToastUtil.center(activity.getString(R.string.Installation_successful_Payment_in_progress_pleas_wait), activity);

                                silentSignIn();
                            } else {
                                ToastUtil.center(activity.getString(R.string.Installation_failed_Please_try_again_after_installation), activity);

                                iapListener.onFail(BasePayManager.TYPE_OF_FAIL_ONESTORE, BranelinSDKError.newBuilder(result.getResponseCode()).setClientMessage(activity.getString(R.string.Installation_failed_Please_try_again_after_installation) + result.getMessage()).setErrorDomain("SDKErrorDomainSDKClient").build());
                                if (uiAction != null) {
                                    uiAction.exit();
                                }
                            }
                        }
                    });
                // 10: the user must sign in first
                } else if (result.getResponseCode() == 10) {
                    ToastUtil.center(activity.getString(R.string.Logging_in_please_wait), activity);

                    // Signs in again and repeats the chain, pending-purchase query included,
                    // instead of failing.
                    silentSignIn();
                } else {
                    iapListener.onFail(BasePayManager.TYPE_OF_FAIL_ONESTORE, BranelinSDKError.newBuilder(result.getResponseCode()).setClientMessage(activity.getString(R.string.An_error_occurred) + result.getMessage()).setErrorDomain("SDKErrorDomainSDKClient").build());
                    if (uiAction != null) {
                        uiAction.exit();
                    }
                }
            }

        }
    };


    /**
     * Settles a purchase the server has accepted: in-app items are consumed and subscriptions are
     * acknowledged. queryPurchasesAsync is true for a purchase found by the startup query and
     * false for one from the purchase flow. A fresh purchase reports the consuming stage and
     * exits. A queried one outside init mode goes on to buy the requested item, and in init mode
     * it just exits.
     */
    private void handlePurchase(PurchaseData purchase, boolean queryPurchasesAsync) {
        if (isInApp) {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseData(purchase)
                            .build();
            purchaseClient.consumeAsync(consumeParams, new ConsumeListener() {
                @Override
                public void onConsumeResponse(IapResult result, PurchaseData purchaseData) {
                    if (!queryPurchasesAsync) {
                        iapListener.onSuccess(BasePayManager.TYPE_OF_CONSUMING_PURCHASED);
                        if (uiAction != null) {
                            uiAction.exit();
                        }
                    } else {
                        if (!isInit) {
                            queryProductDetailsAsync(Collections.singletonList(info.getItemId()));
                        } else {
                            if (uiAction != null) {
                                uiAction.exit();
                            }
                        }
                    }
                }
            });
        } else {
            // A subscription in state 0 is acknowledged only if it is not yet acknowledged. Any
            // other state is reported as a failure with code -1.
            if (purchase.getPurchaseState() == 0) {
                if (!purchase.isAcknowledged()) {
                    AcknowledgeParams acknowledgeParams =
                            AcknowledgeParams.newBuilder()
                                    .setPurchaseData(purchase)
                                    .build();
                    purchaseClient.acknowledgeAsync(acknowledgeParams, new AcknowledgeListener() {
                        @Override
                        public void onAcknowledgeResponse(IapResult result, PurchaseData purchaseData) {
                            if (!queryPurchasesAsync) {
                                iapListener.onSuccess(BasePayManager.TYPE_OF_CONSUMING_PURCHASED);
                                if (uiAction != null) {
                                    uiAction.exit();
                                }
                            } else {
                                if (!isInit) {
                                    queryProductDetailsAsync(Collections.singletonList(info.getItemId()));
                                } else {
                                    if (uiAction != null) {
                                        uiAction.exit();
                                    }
                                }
                            }
                        }
                    });
                } else {
                    // Already acknowledged: outside init mode the user is told the subscription is
                    // owned, and the flow exits without a new purchase.
                    if (!isInit) {
                        ToastUtil.center(activity.getString(R.string.You_have_already_purchased_this_subscription_please_do_not_purchase_it_again), activity);
                    }


                    if (uiAction != null) {
                        uiAction.exit();
                    }
                }
            } else {
                iapListener.onFail(BasePayManager.TYPE_OF_FAIL_ONESTORE, BranelinSDKError.newBuilder(-1).setClientMessage(activity.getString(R.string.An_error_occurred)).setErrorDomain("SDKErrorDomainSDKClient").build());
                if (uiAction != null) {
                    uiAction.exit();
                }
            }
        }

    }


    /**
     * Asks the server for payment params using the order fields in info. It then launches the
     * purchase flow for the product found by queryProductDetailsAsync, with the returned developer
     * payload.
     */
    @Override
    public void onPaymentParamsFetch() {
        CmdPurchaseGetPaymentParams cmdPurchaseGetPaymentParams = new CmdPurchaseGetPaymentParams();
        cmdPurchaseGetPaymentParams.getPaymentParams(activity, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
            @Override
            public void onSucceed(BranelinSDKPaymentParams paymentParams) {
                LogUtil.i("purchase", "onPaymentParamsFetch success");
                launchPurchaseFlow(productDetail.getProductId(), paymentParams.getDeveloperPayload());
            }

            @Override
            public void onFail(BranelinSDKError error) {
                LogUtil.e("purchase", "onPaymentParamsFetch error:" + error);
                iapListener.onFail(BasePayManager.TYPE_OF_FAIL_ONESTORE, error);
                if (uiAction != null) {
                    uiAction.exit();
                }
            }
        }, info.getSdkOrderId(), info.getPayLoad(), info.getPrice(), info.getCurrency(), info.getRegion());
    }



    /**
     * Sends the package name, product id and purchase token to the server, with !isInApp as the
     * last argument (true for subscriptions). Only after the server accepts does handlePurchase
     * consume or acknowledge. A rejected receipt leaves the purchase as it is and ends the flow
     * with the parsed error.
     */
    private void validateOneStorePayReceipt(PurchaseData purchase,boolean queryPurchasesAsync) {
        CmdValidateOneStorePayReceipt cmdValidateOneStorePayReceipt = new CmdValidateOneStorePayReceipt();
        cmdValidateOneStorePayReceipt.validateOnestoreReceipt(purchase.getPackageName(), purchase.getProductId(), purchase.getPurchaseToken(), new BranelinCoreCallback<String>() {
            @Override
            public void success(String response) {
                LogUtil.i("purchase", "validateOneStorePayReceipt success");
                // A queried purchase outside init mode is validated without a stage report,
                // because the flow continues into a new purchase. Example: isInit false and
                // queryPurchasesAsync true give no VALIDATE_RECEIPT_SUC, while isInit true reports
                // it.
                if(!queryPurchasesAsync||isInit) {
                    iapListener.onSuccess(BasePayManager.TYPE_OF_VALIDATE_RECEIPT_SUC);
                }
                handlePurchase(purchase,queryPurchasesAsync);
            }

            @Override
            public void failure(BranelinCoreError error) {
                LogUtil.e("purchase", "validateOneStorePayReceipt error:" + error);
                iapListener.onFail(BasePayManager.TYPE_OF_FAIL_ONESTORE, BranelinSDKError.parseBranelinCoreError(error));
                if (uiAction != null) {
                    uiAction.exit();
                }

            }
        },!isInApp);
    }


    /**
     * Checks existing purchases of this product type. Only the first one in state 0 that is not
     * yet acknowledged is validated, and the listener returns at once, so any others wait for a
     * later run. With none found, a user purchase continues to product details, and init mode
     * exits.
     */
    public void queryPurchasesAsync() {
        QueryPurchasesListener queryPurchasesListener = new QueryPurchasesListener() {
            @Override
            public void onPurchasesResponse(IapResult result, List<PurchaseData> list) {
                if (result.isSuccess() && list != null&&list.size()>0) {
                    for (PurchaseData purchase : list) {
                        if (purchase.getPurchaseState() == 0) {
                            if (!purchase.isAcknowledged()) {
                                validateOneStorePayReceipt(purchase,true);
                                return;
                            }
                        }
                    }
                }
                // Also reached when the query fails or returns nothing, so a query error does not
                // block a new purchase.
                if (!isInit) {
                    queryProductDetailsAsync(Collections.singletonList(info.getItemId()));
                } else {
                    if (uiAction != null) {
                        uiAction.exit();
                    }
                }
            }
        };
        purchaseClient.queryPurchasesAsync(isInApp ? "inapp" : "subscription", queryPurchasesListener);
    }

}
