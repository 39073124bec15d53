/*
 * Wraps the HMS IAP client for one hosting activity. The constructor checks that the IAP
 * environment is ready and reports to an OnSetupListener; the public methods query owned
 * purchases, fetch product details, start a purchase and consume a purchase, each turning the
 * client's asynchronous Task into calls on one of the listener interfaces declared here. Failures
 * carrying an IapApiException go to onFail with the status code and message, other exceptions to
 * onException. Steps that need the user are launched with startResolutionForResult, so the hosting
 * activity must forward its results to onActivityResult, where the two request codes route them to
 * the setup listener or to the listener saved by the last launchPurchaseFlow.
 */
package com.branelin.sdk.purchase.hms;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.support.api.client.Status;
import com.valderia.core.utils.LogUtil;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class HmsPayCore {

    /**
     * Kept so that onActivityResult can finish a setup that needed the resolution step.
     */
    private final OnSetupListener onSetupListener;
    /**
     * Request codes given to startResolutionForResult; onActivityResult uses them to tell a setup
     * resolution from a purchase screen.
     */
    private static final int LOGIN_HMS_REQUEST_CODE = 6666;
    private static final int PURCHASE_HMS_REQUEST_CODE = 7777;
    /**
     * Set by launchPurchaseFlow and read by onActivityResult, so only the most recent purchase
     * flow on this instance receives the purchase screen's result.
     */
    private OnLaunchPurchaseFinishedListener onLaunchPurchaseFinishedListener;

    public HmsPayCore(final Activity activity, final OnSetupListener listener) {
        onSetupListener = listener;
        // The readiness check starts at construction and its outcome arrives asynchronously
        // through listener, not through a return value.
        Iap.getIapClient(activity).isEnvReady().addOnSuccessListener(
                new OnSuccessListener<IsEnvReadyResult>() {
                    @Override
                    public void onSuccess(IsEnvReadyResult result) {
                        listener.onSuccess();
                    }
                }).addOnFailureListener(
                new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (e instanceof IapApiException) {
                            LogUtil.e("HmsPayCore error:" + e.toString());
                            IapApiException apiException = (IapApiException) e;
                            Status status = apiException.getStatus();
                            // Only status 60050 with an available resolution opens the resolution
                            // screen under LOGIN_HMS_REQUEST_CODE; its outcome then reaches
                            // onSetupListener through onActivityResult rather than here. Every
                            // other status code fails setup at once.
                            if (status.getStatusCode() == 60050) {
                                if (status.hasResolution()) {
                                    try {
                                        status.startResolutionForResult(activity, LOGIN_HMS_REQUEST_CODE);
                                    } catch (IntentSender.SendIntentException exp) {
                                        // If the resolution intent cannot be sent, the exception
                                        // itself is reported, so this HmsPayResult has status code
                                        // 0 and a null message.
                                        listener.onFail(new HmsPayResult(exp));
                                    }
                                } else {
                                    listener.onFail(new HmsPayResult(status.getStatusCode(), status.getStatusMessage()));
                                }
                            } else {
                                listener.onFail(new HmsPayResult(status.getStatusCode(), status.getStatusMessage()));
                            }


                        } else {
                            // Non-API failures carry no status, so they go to onException instead
                            // of onFail.
                            listener.onException(e);
                        }
                    }
                });
    }

    /**
     * Failure half shared by every callback interface: onFail for errors that come with an IAP
     * status or a wrapped exception, onException for other exceptions, including JSON parse errors
     * of purchase data.
     */
    interface BaseHmsResultListener {

        void onFail(HmsPayResult hsmPayResult);

        void onException(Throwable throwable);
    }

    interface OnSetupListener extends BaseHmsResultListener {
        void onSuccess();
    }

    interface OnQueryPurchaseFinishedListener extends BaseHmsResultListener {
        void onQueryPurchaseFinished(Activity activity, List<HmsPayBean> inApp, List<HmsPayBean> subs);
    }

    interface OnQuerySkuDetailsFinishedListener extends BaseHmsResultListener {
        void onQuerySkuDetailsFinished(int skuNature, List<ProductInfo> skuDetails);
    }

    interface OnLaunchPurchaseFinishedListener extends BaseHmsResultListener {
        void onLaunchPurchaseFinished(HmsPayBean purchase);
    }

    interface OnConsumeFinishedListener extends BaseHmsResultListener {
        void onConsumeFinished(HmsPayBean purchase);
    }

    /**
     * Chains two owned-purchase queries: price type 0 first, then price type 2 only after the
     * first succeeds. The final callback receives the first result as inApp and the second as
     * subs; a failure in either query goes straight to listener and no combined result is
     * delivered.
     */
    public void queryPurchasesAll(final Activity activity, final OnQueryPurchaseFinishedListener listener) {
        innerQueryNotConsumedPurchase(activity, 0,
                new OnQueryPurchaseFinishedListener() {
                    @Override
                    public void onQueryPurchaseFinished(Activity callbackActivity, final List<HmsPayBean> inApp, List<HmsPayBean> subs) {
                        innerQueryNotConsumedPurchase(activity, 2, new OnQueryPurchaseFinishedListener() {
                            @Override
                            public void onQueryPurchaseFinished(Activity resultActivity, List<HmsPayBean> subsPurchases, List<HmsPayBean> unused) {
                                listener.onQueryPurchaseFinished(resultActivity, inApp, subsPurchases);
                            }

                            @Override
                            public void onFail(HmsPayResult hsmPayResult) {
                                listener.onFail(hsmPayResult);
                            }

                            @Override
                            public void onException(Throwable throwable) {
                                listener.onException(throwable);
                            }
                        });
                    }

                    @Override
                    public void onFail(HmsPayResult hsmPayResult) {
                        listener.onFail(hsmPayResult);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        listener.onException(throwable);
                    }
                });
    }

    /**
     * 获取未消耗的商品购买信息
     */
    private void innerQueryNotConsumedPurchase(final Activity activity, int priceType, final OnQueryPurchaseFinishedListener listener) {
        // priceType selects which kind of owned purchase is listed; queryPurchasesAll calls this
        // with 0 and then 2.
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(priceType);
        Task<OwnedPurchasesResult> task = Iap.getIapClient(activity).obtainOwnedPurchases(req);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                if (result == null || result.getInAppPurchaseDataList() == null) {
                    return;
                }
                List<HmsPayBean> allPurchase = new ArrayList<>();
                // Data and signature lists are read by the same index, so entry i of the signature
                // list must belong to entry i of the data list; the signature algorithm is shared
                // by every bean built from one result.
                for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                    String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                    String inAppPurchaseDataSignature = result.getInAppSignature().get(i);
                    // A data string that fails to parse is left out of allPurchase and reported
                    // through onException.
                    try {
                        allPurchase.add(new HmsPayBean(inAppPurchaseData, inAppPurchaseDataSignature, result.getSignatureAlgorithm()));
                    } catch (JSONException e) {
                        listener.onException(e);
                    }
                }
                listener.onQueryPurchaseFinished(activity, allPurchase, null);
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    listener.onFail(new HmsPayResult(status.getStatusCode(), status.getStatusMessage()));
                } else {
                    listener.onException(e);
                }
            }
        });
    }

    /**
     * skuType is sent as the request's price type and echoed back in the callback, so a caller
     * running several queries can tell their results apart.
     */
    public void querySkuDetails(Activity activity, final int skuType, final List<String> productIdList, final OnQuerySkuDetailsFinishedListener listener) {
        ProductInfoReq req = new ProductInfoReq();
        req.setPriceType(skuType);
        req.setProductIds(productIdList);
        Task<ProductInfoResult> task = Iap.getIapClient(activity).obtainProductInfo(req);
        task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                List<ProductInfo> productList = result.getProductInfoList();
                listener.onQuerySkuDetailsFinished(skuType, productList);
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    apiException.getStatusCode();
                    listener.onFail(new HmsPayResult(apiException.getStatus().getStatusCode(), apiException.getStatus().getStatusMessage()));
                } else {
                    listener.onException(e);
                }
            }
        });
    }

    /**
     * Stores listener before the request is made, since the purchase outcome arrives later in
     * onActivityResult rather than in this task's callbacks. payInfo supplies the product ID, and
     * extData is sent as the developer payload.
     */
    public void launchPurchaseFlow(final Activity activity, int skuType, BranelinPayInfo payInfo, String extData, final OnLaunchPurchaseFinishedListener listener) {
        this.onLaunchPurchaseFinishedListener = listener;
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(payInfo.getItemId());
        req.setPriceType(skuType);
        req.setDeveloperPayload(extData);
        Task<PurchaseIntentResult> task = Iap.getIapClient(activity).createPurchaseIntent(req);
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                Status status = result.getStatus();
                // Success here only yields the intent for the purchase screen: when it has a
                // resolution, the screen is started under PURCHASE_HMS_REQUEST_CODE and the result
                // comes back through onActivityResult; otherwise the status is reported as a
                // failure.
                if (status.hasResolution()) {
                    try {
                        status.startResolutionForResult(activity, PURCHASE_HMS_REQUEST_CODE);
                    } catch (IntentSender.SendIntentException exp) {
                        listener.onFail(new HmsPayResult(exp));
                    }
                } else {
                    listener.onFail(new HmsPayResult(status.getStatusCode(), status.getStatusMessage()));
                }
            }

        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    listener.onFail(new HmsPayResult(status.getStatusCode(), status.getStatusMessage()));
                } else {
                    listener.onException(e);
                }
            }
        });

    }

    /**
     * Must receive the hosting activity's results unchanged; results with any other request code
     * are ignored here.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == LOGIN_HMS_REQUEST_CODE) {
            // Missing return data fails setup with a wrapped exception, so the HmsPayResult
            // carries status code 0 and the message inside its throwable.
            if (data == null) {
                onSetupListener.onFail(new HmsPayResult(new Exception("login return data is null")));
                return;
            }
            // The parsed response and carrier codes are not inspected, so any non-null return data
            // is reported as setup success.
            IapClientHelper.parseRespCodeFromIntent(data);
            IapClientHelper.parseCarrierIdFromIntent(data);
            onSetupListener.onSuccess();
        } else if (requestCode == PURCHASE_HMS_REQUEST_CODE) {
            if (data == null) {
                onLaunchPurchaseFinishedListener.onFail(new HmsPayResult(new Exception("purchase return data is null")));
                return;
            }
            PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(data);
            // Return code 0 is the only value treated as a completed purchase; the data, signature
            // and algorithm are then wrapped as one HmsPayBean, and any other code is reported
            // with the client's error message.
            if (purchaseResultInfo.getReturnCode() == 0) {
                String inAppPurchaseData = purchaseResultInfo.getInAppPurchaseData();
                String inAppPurchaseSignature = purchaseResultInfo.getInAppDataSignature();
                String signatureAlgorithm = purchaseResultInfo.getSignatureAlgorithm();
                try {
                    onLaunchPurchaseFinishedListener.onLaunchPurchaseFinished(new HmsPayBean(inAppPurchaseData, inAppPurchaseSignature,
                            signatureAlgorithm));
                } catch (JSONException e) {
                    onLaunchPurchaseFinishedListener.onException(e);
                }
            } else {
                onLaunchPurchaseFinishedListener.onFail(new HmsPayResult(purchaseResultInfo.getReturnCode(), purchaseResultInfo.getErrMsg()));
            }
        }
    }

    /**
     * Consumes a purchase by the purchase token parsed from its JSON data; on success the same
     * bean passed in is handed back to listener, so the caller can match the callback to its
     * purchase.
     */
    public void consumePurchases(Activity activity, final HmsPayBean purchase, final OnConsumeFinishedListener listener) {
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        InAppPurchaseData inAppPurchaseData = purchase.getData();
        String purchaseToken = inAppPurchaseData.getPurchaseToken();
        req.setPurchaseToken(purchaseToken);
        Task<ConsumeOwnedPurchaseResult> task = Iap.getIapClient(activity).consumeOwnedPurchase(req);
        task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                listener.onConsumeFinished(purchase);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                //Consumption failure callback
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    listener.onFail(new HmsPayResult(status.getStatusCode(), status.getStatusMessage()));
                } else {
                    listener.onException(e);
                }
            }
        });
    }

    /**
     * Keeps the raw purchase JSON beside its parsed form so the exact original string and its
     * signature stay together, since a signature check needs the unmodified data.
     */
    static class HmsPayBean {
        private InAppPurchaseData data;
        private String purchaseOriginData;
        private String signature;
        private String signatureAlgorithm;

        /**
         * Parsing happens in the constructor, so data that is not valid JSON throws JSONException
         * and no bean is created; callers report that through onException.
         */
        HmsPayBean(String purchaseOriginData, String signature, String signatureAlgorithm) throws JSONException {
            this.purchaseOriginData = purchaseOriginData;
            this.data = new InAppPurchaseData(purchaseOriginData);
            this.signature = signature;
            this.signatureAlgorithm = signatureAlgorithm;
        }

        public InAppPurchaseData getData() {
            return data;
        }

        public String getPurchaseOriginData() {
            return purchaseOriginData;
        }

        public String getSignature() {
            return signature;
        }

        public String getSignatureAlgorithm() {
            return signatureAlgorithm;
        }

        /**
         * Prints the raw data and signature but not the parsed object.
         */
        @Override
        public String toString() {
            return "HmsPayBean{" +
                    "purchaseOriginData='" + purchaseOriginData + '\'' +
                    ", signature='" + signature + '\'' +
                    ", signatureAlgorithm='" + signatureAlgorithm + '\'' +
                    '}';
        }
    }
}
