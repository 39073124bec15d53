/*
 * Adds vivo fields to the common payment parameters, read from the nested "params" object of the
 * server response; each is optional and null when absent.
 */
package com.branelin.sdk.purchase.vivo;

import com.branelin.sdk.purchase.BranelinSDKPaymentParams;

import org.json.JSONObject;

public class VivoPaymentParams extends BranelinSDKPaymentParams {
    private String transNo;
    private String accessKey;
    private String productDes;

    public VivoPaymentParams(JSONObject jsonObject) throws Exception {
        super(jsonObject);
        // A missing "params" object throws and fails construction. Key names differ from the
        // getters: orderNumber becomes transNo and itemName becomes productDes, which buyInventory
        // uses as the vivo transaction number and product description.
        JSONObject params = jsonObject.getJSONObject("params");
        if (params.has("accessKey")) {
            accessKey = params.getString("accessKey");
        }
        if (params.has("orderNumber")) {
            transNo = params.getString("orderNumber");
        }
        if (params.has("itemName")) {
            productDes = params.getString("itemName");
        }
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getTransNo() {
        return transNo;
    }

    public String getProductDes() {
        return productDes;
    }
}
