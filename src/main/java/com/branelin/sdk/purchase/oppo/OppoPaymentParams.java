/*
 * Adds the OPPO callback URL to the common payment parameters, read from the nested "params"
 * object of the server response.
 */
package com.branelin.sdk.purchase.oppo;

import com.branelin.sdk.purchase.BranelinSDKPaymentParams;

import org.json.JSONObject;

public class OppoPaymentParams extends BranelinSDKPaymentParams {
    private String callbackUrl;


    public OppoPaymentParams(JSONObject jsonObject) throws Exception {
        super(jsonObject);

        // getJSONObject throws if "params" is missing, which fails construction. callbackUrl alone
        // is optional and stays null when absent.
        JSONObject params = jsonObject.getJSONObject("params");
        if (params.has("callbackUrl")) {
            callbackUrl = params.getString("callbackUrl");
        }


    }


    public String getCallbackUrl() {
        return callbackUrl;
    }

    @Override
    public String toString() {
        return "OppoPaymentParams{" +
                "callbackUrl='" + callbackUrl + '\'' +
                '}';
    }
}
