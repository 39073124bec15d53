/*
 * Holds the current SDK and customer-service base URLs in static fields and builds Retrofit
 * clients against them through CoreUrlManager. Class loading starts with a test SDK host, picking
 * the international or mainland one from AppUtils.isCNGame, then replaces each host with the
 * "sdk_host" or "customer_host" value from SubSDKConfigManager when that value is not blank.
 * setDebugHost switches between test hosts and configured ones, and every getter reads the fields
 * at call time, so a change applies to the next Retrofit requested.
 */
package com.branelin.sdk.network;

import android.text.TextUtils;

import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.network.CoreUrlManager;
import retrofit2.Retrofit;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.sdk.config.SubSDKConfigManager;

public class SdkUrlManager {

    private static String host_sdk;
    private static String customCustomerUrl;

    static {
        // Static initializers run in text order, so this runs before the host_customer initializer
        // and before the config block below, which can overwrite it.
        host_sdk = debugHostSet();
    }

    private static String host_customer = "https://customer-test.example";

    static {
        if (!StringUtil.isBlank(SubSDKConfigManager.getInstance().getStringConfig("sdk_host", ApplicationContextHolder.get()))) {
            host_sdk = SubSDKConfigManager.getInstance().getStringConfig("sdk_host", ApplicationContextHolder.get());
        }
        if (!StringUtil.isBlank(SubSDKConfigManager.getInstance().getStringConfig("customer_host", ApplicationContextHolder.get()))) {
            host_customer = SubSDKConfigManager.getInstance().getStringConfig("customer_host", ApplicationContextHolder.get());
        }
    }

    /**
     * Assigns host_sdk itself and also returns it, so the static block's assignment stores the
     * same value a second time.
     */
    private static String debugHostSet() {
        if (!AppUtils.isCNGame(ApplicationContextHolder.get())) {
            host_sdk = "https://sdk-intl-test.example";
        } else {
            host_sdk = "https://sdk-test.example";
        }
        return host_sdk;
    }

    //切换测试环境或正式环境
    public static void setDebugHost(boolean isDebug) {
        if (isDebug) {
            debugHostSet();
            host_customer = "https://customer-test.example";
        } else {
            if (!StringUtil.isBlank(SubSDKConfigManager.getInstance().getStringConfig("sdk_host", ApplicationContextHolder.get()))) {
                host_sdk = SubSDKConfigManager.getInstance().getStringConfig("sdk_host", ApplicationContextHolder.get());
            }
            if (!TextUtils.isEmpty(customCustomerUrl)) {
                host_customer = customCustomerUrl;
            } else if (!StringUtil.isBlank(SubSDKConfigManager.getInstance().getStringConfig("customer_host", ApplicationContextHolder.get()))) {
                host_customer = SubSDKConfigManager.getInstance().getStringConfig("customer_host", ApplicationContextHolder.get());
            }
        }
    }

    /**
     * Unlike the customer URL this is not remembered, so a later setDebugHost call can replace it.
     */
    public static void setHost_sdk(String host) {
        host_sdk = host;
    }

    public static void setHost_customer(String url) {
        host_customer = url;
        // Kept apart from host_customer so setDebugHost(false) can restore it after a switch to
        // the test host.
        customCustomerUrl = url;
    }

    public static String getCustomerHost() {
        return host_customer;
    }

    public static Retrofit getCustomerHost2() {
        return CoreUrlManager.getRetrofitFromUrl(host_customer);
    }

    public static Retrofit getConfigRetrofit() {
        return CoreUrlManager.getRetrofitFromUrl(host_sdk + "/config/");
    }

    public static Retrofit getAccountRetrofit() {
        return CoreUrlManager.getRetrofitFromUrl(host_sdk + "/account/");
    }

    public static Retrofit getPurchaseRetrofit() {
        return CoreUrlManager.getRetrofitFromUrl(host_sdk + "/pay/");
    }

    public static Retrofit getOriginRetrofit() {
        return CoreUrlManager.getRetrofitFromUrl(host_sdk + "/");
    }

    public static Retrofit getAddictionHost() {
        return CoreUrlManager.getRetrofitFromUrl(host_sdk + "/addictionPrevent/");
    }

}
