package com.alipay.sdk.app;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Alipay SDK's PayTask. No cashier is shown: payV2 answers "6001" (the user left
 * the cashier) unless a test called {@link #setPaid}, then "9000" with an
 * alipay_trade_app_pay_response for the order's out_trade_no and total_amount.
 */
public class PayTask {
    private static final Pattern FIELD = Pattern.compile("\"?(out_trade_no|total_amount)\"?\\s*[:=]\\s*\"?([^\"&,}]*)");
    private static volatile boolean paid;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Test hook: whether the user completes the payments that follow. */
    public static void setPaid(boolean paidFromNowOn) {
        paid = paidFromNowOn;
    }

    /** Blocking, like the real call: run it off the main thread. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        if (!paid) {
            result.put("resultStatus", "6001");
            result.put("memo", "用户中途取消");
            result.put("result", "");
            return result;
        }
        JSONObject response = new JSONObject();
        try {
            Matcher m = FIELD.matcher(java.net.URLDecoder.decode(orderInfo == null ? "" : orderInfo, "UTF-8"));
            while (m.find()) {
                response.put(m.group(1), m.group(2));
            }
            response.put("code", "10000")
                    .put("msg", "Success")
                    .put("trade_no", UUID.randomUUID().toString().replace("-", ""))
                    .put("seller_id", activity.getPackageName());
            result.put("resultStatus", "9000");
            result.put("memo", "");
            result.put("result", new JSONObject().put("alipay_trade_app_pay_response", response).toString());
        } catch (JSONException | java.io.UnsupportedEncodingException e) {
            result.put("resultStatus", "4000");
            result.put("memo", e.toString());
        }
        return result;
    }
}
