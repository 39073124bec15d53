package com.gaa.sdk.iap;

import java.util.List;

/** Stand-in for ONE store IAP's ProductDetailsListener (callback). */
public interface ProductDetailsListener {
    void onProductDetailsResponse(IapResult result, List<ProductDetail> details);
}
