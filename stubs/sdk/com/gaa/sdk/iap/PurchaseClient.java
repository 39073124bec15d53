package com.gaa.sdk.iap;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for ONE store IAP v21's PurchaseClient, keeping the store in memory. A purchase flow
 * is paid only if a test called {@link #setPaid} for the product first; otherwise the user
 * "cancels" it (1). Paid purchases stay owned until consumed. Answers come on the main thread.
 */
public class PurchaseClient {
    private static final Set<String> PAID_PRODUCTS = Collections.synchronizedSet(new HashSet<String>());
    private static final Map<String, PurchaseData> OWNED = Collections.synchronizedMap(new LinkedHashMap<String, PurchaseData>());

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private PurchaseClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test hook: purchases of this product are paid (true) or left unpaid (false). */
    public static void setPaid(String productId, boolean paid) {
        if (paid) {
            PAID_PRODUCTS.add(productId);
        } else {
            PAID_PRODUCTS.remove(productId);
        }
    }

    public static Builder newBuilder(Activity activity) {
        return new Builder();
    }

    /**
     * The SDK binds to the ONE store service and can report a failed setup or call
     * onServiceDisconnected, but here setup always answers success and onServiceDisconnected is
     * never called.
     */
    public void startConnection(final PurchaseClientStateListener stateListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onSetupFinished(new IapResult(0, "success"));
            }
        });
    }

    public void endConnection() {
        main.removeCallbacksAndMessages(null);
    }

    /**
     * Every asked id gets a bare ProductDetail and the product type is ignored, while the store
     * answers only the products registered for the app, with their details.
     */
    public void queryProductDetailsAsync(ProductDetailsParams params, final ProductDetailsListener detailsListener) {
        final List<ProductDetail> details = new ArrayList<ProductDetail>();
        if (params.productIdList != null) {
            for (String id : params.productIdList) {
                details.add(new ProductDetail(id));
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                detailsListener.onProductDetailsResponse(new IapResult(0, "success"), details);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, PurchaseFlowParams params) {
        final IapResult result;
        final List<PurchaseData> purchases = new ArrayList<PurchaseData>();
        if (PAID_PRODUCTS.contains(params.productId)) {
            PurchaseData purchase = new PurchaseData(activity.getPackageName(), params.productId, params.productType,
                    UUID.randomUUID().toString(), params.developerPayload);
            OWNED.put(purchase.getPurchaseToken(), purchase);
            purchases.add(purchase);
            result = new IapResult(0, "success");
        } else {
            result = new IapResult(1, "user canceled");
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(result, purchases.isEmpty() ? null : purchases);
            }
        });
    }

    /**
     * No update or install screen opens and success is answered at once, where the SDK leads the
     * user to install or update the ONE store service.
     */
    public void launchUpdateOrInstallFlow(Activity activity, final IapResultListener resultListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                resultListener.onResponse(new IapResult(0, "success"));
            }
        });
    }

    public void consumeAsync(ConsumeParams params, final ConsumeListener consumeListener) {
        final PurchaseData purchase = params.purchaseData;
        final boolean owned = OWNED.remove(purchase.getPurchaseToken()) != null;
        main.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(owned ? new IapResult(0, "success") : new IapResult(8, "item not owned"), purchase);
            }
        });
    }

    public void acknowledgeAsync(AcknowledgeParams params, final AcknowledgeListener acknowledgeListener) {
        final PurchaseData purchase = params.purchaseData;
        final boolean owned = OWNED.containsKey(purchase.getPurchaseToken());
        purchase.acknowledged = owned;
        main.post(new Runnable() {
            @Override
            public void run() {
                acknowledgeListener.onAcknowledgeResponse(owned ? new IapResult(0, "success") : new IapResult(8, "item not owned"), purchase);
            }
        });
    }

    public void queryPurchasesAsync(String productType, final QueryPurchasesListener queryListener) {
        final List<PurchaseData> purchases = new ArrayList<PurchaseData>();
        synchronized (OWNED) {
            for (PurchaseData purchase : OWNED.values()) {
                if (productType.equals(purchase.getProductType())) {
                    purchases.add(purchase);
                }
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                queryListener.onPurchasesResponse(new IapResult(0, "success"), purchases);
            }
        });
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public PurchaseClient build() {
            return new PurchaseClient(listener);
        }
    }
}
