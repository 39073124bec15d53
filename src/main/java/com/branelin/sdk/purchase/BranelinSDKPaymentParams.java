/*
 * Turns the server's purchase response into the parameters a payment channel needs. paymentId is
 * read from the outer object as plain text. paymentData is decrypted through AESUtil, parsed as a
 * new JSON document, and every known key under its "params" object is copied into a field if
 * present. The fields are assigned only in the constructor and exposed only through getters, so an
 * instance does not change after it is built. Different keys apply to different channels, as the
 * grouping comments show.
 */
package com.branelin.sdk.purchase;

import com.IPublic;
import com.valderia.core.utils.encrypt.AESUtil;
import com.valderia.core.utils.encrypt.MD5Util;

import org.json.JSONObject;

public class BranelinSDKPaymentParams implements IPublic {

    /**
     * This is the only value taken from the outer, unencrypted object; every other field comes
     * from the decrypted payload.
     */
    private final String paymentId;

    private String packageName;
    private String sku;
    private String type;
    private String developerPayload;

    // alpay
    private String orderInfo;

    // for wechat
    private String appid;
    private String noncestr;
    private String packAge;
    private String partnerid;
    private String prepay_id;
    private String sign;
    private String timestamp;
    private String mweb_url;
    private String referer_domain;

    //alpay
    private String form;
    private String payUrl;
    private String reservedInfo;

    private String code_url;
    /**
     * Stays 0 when code_expire is absent.
     */
    private long code_expire;

    /**
     * The constructor throws, leaving no object, in four cases: paymentData, paymentId or params
     * is missing; decryption fails; or the decrypted text is not valid JSON.
     */
    public BranelinSDKPaymentParams(JSONObject obj) throws Exception {
        String originPaymentParams = obj.getString("paymentData");
        // The key is the MD5 of a fixed string, lowercased so its text is the same whatever case
        // MD5Util returns. Decryption runs before paymentId is read, so a missing paymentId still
        // fails, but only after the decryption work.
        String decryptedData = AESUtil.decryptAesEcbP5_256_Base64(MD5Util.getMD5String("PAYMENT_DATA_KEY_PLACEHOLDER").toLowerCase(), originPaymentParams);
        paymentId = obj.getString("paymentId");
        // Replaces the parameter. From here on obj is the decrypted document, and the outer
        // object's keys are no longer reachable.
        obj = new JSONObject(decryptedData);
        JSONObject params = obj.getJSONObject("params");
        // Each has() check keeps absent keys from throwing; the matching field stays null, or 0
        // for code_expire.
        if (params.has("package_name")) {
            packageName = params.getString("package_name");
        }
        if (params.has("sku")) {
            sku = params.getString("sku");
        }
        if (params.has("type")) {
            type = params.getString("type");
        }
        if (params.has("developer_payload")) {
            developerPayload = params.getString("developer_payload");
        }
        if (params.has("orderInfo")) {
            orderInfo = params.getString("orderInfo");
        }
        if (params.has("appid")) {
            appid = params.getString("appid");
        }
        if (params.has("noncestr")) {
            noncestr = params.getString("noncestr");
        }
        // The JSON key "package" is stored in packAge.
        if (params.has("package")) {
            packAge = params.getString("package");
        }
        if (params.has("partnerid")) {
            partnerid = params.getString("partnerid");
        }
        // The JSON key "prepayid" fills prepay_id.
        if (params.has("prepayid")) {
            prepay_id = params.getString("prepayid");
        }
        if (params.has("sign")) {
            sign = params.getString("sign");
        }
        if (params.has("timestamp")) {
            timestamp = params.getString("timestamp");
        }
        if (params.has("mweb_url")) {
            mweb_url = params.getString("mweb_url");
        }
        if (params.has("referer_domain")) {
            referer_domain = params.getString("referer_domain");
        }
        if (params.has("form")) {
            form = params.getString("form");
        }
        if (params.has("payUrl")) {
            payUrl = params.getString("payUrl");
        }
        // The JSON key is spelled "reservedInfor", while the field and getter use reservedInfo.
        if (params.has("reservedInfor")) {
            reservedInfo = params.getString("reservedInfor");
        }

        if (params.has("code_url")) {
            code_url = params.getString("code_url");
        }

        if (params.has("code_expire")) {
            // Read as a long, not a string, unlike every other key here.
            code_expire = params.getLong("code_expire");
        }
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    public String getAppid() {
        return appid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getPackAge() {
        return packAge;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public String getSign() {
        return sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getMweb_url() {
        return mweb_url;
    }

    public String getReferer_domain() {
        return referer_domain;
    }

    public String getForm() {
        return form;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public String getReservedInfo() {
        return reservedInfo;
    }

    public String getCode_url() {
        return code_url;
    }

    public long getCode_expire() {
        return code_expire;
    }

    @Override
    public String toString() {
        // Omits code_expire, so its value never appears in log output.
        return "BranelinSDKPaymentParams{" +
                "paymentId='" + paymentId + '\'' +
                ", packageName='" + packageName + '\'' +
                ", sku='" + sku + '\'' +
                ", type='" + type + '\'' +
                ", developerPayload='" + developerPayload + '\'' +
                ", orderInfo='" + orderInfo + '\'' +
                ", appid='" + appid + '\'' +
                ", noncestr='" + noncestr + '\'' +
                ", packAge='" + packAge + '\'' +
                ", partnerid='" + partnerid + '\'' +
                ", prepay_id='" + prepay_id + '\'' +
                ", sign='" + sign + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", mweb_url='" + mweb_url + '\'' +
                ", referer_domain='" + referer_domain + '\'' +
                ", form='" + form + '\'' +
                ", payUrl='" + payUrl + '\'' +
                ", reservedInfo='" + reservedInfo + '\'' +
                ", code_url='" + code_url + '\'' +
                '}';
    }
}
