/*
 * Builds the list of payment methods and an optional guide popup from a server JSON object, and
 * filters the methods by the distributor that the SDK config reports. All parsing happens once in
 * the constructor; the two getters then return the results, and the guide stays null when the JSON
 * has no popup object.
 */
package com.branelin.sdk.purchase;

import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.config.SDKConfigManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BranelinSDKPaymentConfig {

    private final List<BranelinSDKPaymentMethods> methodsList;
    private PaymentGuideInfo guideInfo;

    public BranelinSDKPaymentConfig(JSONObject jsonObject) {
        // optJSONArray gives null when "list" is missing or not an array, and methodsList then
        // stays empty rather than null.
        JSONArray paymentMethodsArray = jsonObject.optJSONArray("list");
        methodsList = new ArrayList<>();
        if (paymentMethodsArray != null) {
            try {
                for (int i = 0; i < paymentMethodsArray.length(); i++) {
                    BranelinSDKPaymentMethods paymentMethods = new BranelinSDKPaymentMethods(paymentMethodsArray.getJSONObject(i));
                    // The top-level "rebate" text is copied onto every method; optString gives an
                    // empty string when the key is absent.
                    paymentMethods.setRebate_explanation(jsonObject.optString("rebate"));
                    String distributor = SDKConfigManager.getInstance().getFinalDistributor(ApplicationContextHolder.get());
                    switch (distributor) {
                        case "CATAPPULT":
                        // only the Catappult payment method is offered on this distributor
                        if ("CATAPPULT_PAY".equalsIgnoreCase(paymentMethods.getType())) {
                            methodsList.add(paymentMethods);
                        }
                        break;
                        default:
                        // Every other distributor keeps all parsed methods, in array order.
                        methodsList.add(paymentMethods);
                        break;
                    }
                }
            } catch (Exception e) {
                // An exception on one element ends the loop: methods already added stay in the
                // list, later elements are dropped, and the popup below is still parsed.
                e.printStackTrace();
            }
        }

        JSONObject guideInfoJson = jsonObject.optJSONObject("popup");
        if (guideInfoJson != null) {
            this.guideInfo = new PaymentGuideInfo(guideInfoJson);
        }
    }

    public List<BranelinSDKPaymentMethods> getMethodsList() {
        return methodsList;
    }

    public PaymentGuideInfo getGuideInfo() {
        return guideInfo;
    }
}
