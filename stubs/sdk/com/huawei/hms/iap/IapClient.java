package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for HMS IAP's IapClient, keeping the store in memory. The payment screen is the
 * stand-in's {@link IapCashierActivity}, which the app starts for a result; whatever comes back, a
 * purchase is paid only if a test called {@link #setPaid} for its product first, otherwise the
 * screen reports 60000 (cancelled). Paid purchases stay owned until consumed.
 */
public class IapClient {
    private static final String ACTION_PAY = "com.huawei.hms.iap.action.PAY";
    private static final String ALGORITHM = "SHA256WithRSA/PSS";
    private static final Set<String> PAID_PRODUCTS = Collections.synchronizedSet(new HashSet<String>());
    private static final Map<String, JSONObject> OWNED = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());

    private final Activity activity;

    IapClient(Activity activity) {
        this.activity = activity;
    }

    /** Test hook: purchases of this product are paid (true) or left unpaid (false). */
    public static void setPaid(String productId, boolean paid) {
        if (paid) {
            PAID_PRODUCTS.add(productId);
        } else {
            PAID_PRODUCTS.remove(productId);
        }
    }

    /**
     * Always succeeds, whereas in HMS this call can fail when no HUAWEI ID is signed in or IAP is
     * not offered where the user is.
     */
    public Task<IsEnvReadyResult> isEnvReady() {
        return Task.fromResult(new IsEnvReadyResult(0));
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        List<String> data = new ArrayList<String>();
        List<String> signatures = new ArrayList<String>();
        synchronized (OWNED) {
            for (JSONObject purchase : OWNED.values()) {
                if (purchase.optInt("kind") == req.getPriceType()) {
                    data.add(purchase.toString());
                    signatures.add(sign(purchase.toString()));
                }
            }
        }
        return Task.fromResult(new OwnedPurchasesResult(data, signatures, ALGORITHM));
    }

    /**
     * Each requested id comes back as a product that carries only its id, unlike HMS, which
     * returns only the products configured for the app, with their prices.
     */
    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        List<ProductInfo> products = new ArrayList<ProductInfo>();
        if (req.getProductIds() != null) {
            for (String id : req.getProductIds()) {
                products.add(new ProductInfo(id));
            }
        }
        return Task.fromResult(new ProductInfoResult(products));
    }

    /**
     * Always succeeds and never checks ownership, unlike HMS, which refuses to create a purchase
     * intent for a non-consumable the user already owns (60051).
     */
    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        Intent screen = new Intent(ACTION_PAY).setClass(activity, IapCashierActivity.class)
                .putExtra("productId", req.getProductId())
                .putExtra("priceType", req.getPriceType())
                .putExtra("developerPayload", req.getDeveloperPayload());
        return Task.fromResult(new PurchaseIntentResult(new Status(0, "success", screen)));
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        String productId = data.getStringExtra("productId");
        if (productId == null || !PAID_PRODUCTS.contains(productId)) {
            return new PurchaseResultInfo(60000, "user cancel", null, null, null);
        }
        String token = UUID.randomUUID().toString();
        JSONObject purchase = new JSONObject();
        try {
            purchase.put("orderId", "HW" + System.currentTimeMillis())
                    .put("packageName", activity.getPackageName())
                    .put("productId", productId)
                    .put("productName", productId)
                    .put("kind", data.getIntExtra("priceType", 0))
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", token)
                    .put("developerPayload", data.getStringExtra("developerPayload"));
        } catch (JSONException e) {
            return new PurchaseResultInfo(1, e.toString(), null, null, null);
        }
        // Each call for a paid product records a new owned purchase under a fresh token, so
        // parsing the same result twice makes two purchases; in HMS this call only reads the data
        // the payment screen returned.
        OWNED.put(token, purchase);
        return new PurchaseResultInfo(0, "success", purchase.toString(), sign(purchase.toString()), ALGORITHM);
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        if (OWNED.remove(req.getPurchaseToken()) == null) {
            return Task.fromException(new IapApiException(new Status(60052, "product not owned", null)));
        }
        return Task.fromResult(new ConsumeOwnedPurchaseResult(0));
    }

    /** Not the store's RSA signature: a digest of the data, so a signature still belongs to its data. */
    private static String sign(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8"));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
