/*
 * Builds Retrofit clients for each SDK service from a swappable host strategy: DebugHost returns
 * fixed test URLs, while ReleaseHost derives them from the mutable sdkHost and customerHost
 * fields. The static block installs ReleaseHost and reSetHost swaps the strategy; setSdkHost and
 * setCustomerHost update the release fields and reinstall ReleaseHost. Every getter builds a new
 * Retrofit with a Gson converter, and only the account, config, purchase, origin and realname
 * getters attach the logging OkHttpClient; the others use Retrofit's default client.
 */
package com.branelin.sdk.network;

import com.valderia.core.utils.LogUtil;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.TimeUnit;

/**
 * 网络库 Url 管理类
 */
@Deprecated
public class UrlManager {
    private static final String TAG = UrlManager.class.getSimpleName();

    private static final String DEBUG_HOST = "https://sdk-test.example";
    private static final String DEBUG_Customer = "https://customer-test.example";

    /**
     * ReleaseHost reads this at each call, so a change shows up in the next customer host request.
     */
    private static String customerHost = "https://customer.example";

    private static String sdkHost = "https://sdk.example";

    static {
        LogUtil.e("Use ReleaseHost");
        // Assigned before the declaration below, which has no initializer and so leaves this value
        // in place.
        hostContainer = new ReleaseHost();
    }

    private static GetHost hostContainer;

    /**
     * 账号中心模块 Retrofit
     */
    public static Retrofit getAccountRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(getHost().getAccountHost())
                .addConverterFactory(GsonConverterFactory.create())
                .client(getHttpClient())
                .build();
    }

    /**
     * 配置模块 Retrofit
     */
    public static Retrofit getConfigRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(getHost().getConfigHost())
                .addConverterFactory(GsonConverterFactory.create())
                .client(getHttpClient())
                .build();
    }

    /**
     * 内购模块 Retrofit
     */
    public static Retrofit getPurchaseRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(getHost().getPurchaseHost())
                .addConverterFactory(GsonConverterFactory.create())
                .client(getHttpClient())
                .build();
    }

    /**
     * 原始域名
     */
    public static Retrofit getOriginRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(getHost().getHost())
                .addConverterFactory(GsonConverterFactory.create())
                .client(getHttpClient())
                .build();
    }

    /**
     * Returns a plain string with no path added: DebugHost gives the test constant and ReleaseHost
     * the current customerHost.
     */
    public static String getCustomerHost() {
        return getHost().getCustomerHost();
    }


    /**
     * Built without getHttpClient, so the 30-second timeouts and body logging do not apply here.
     */
    public static Retrofit getCustomerHost2() {
        return new Retrofit.Builder()
                .baseUrl(getHost().getCustomerHost())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static Retrofit getAddictionHost() {
        return new Retrofit.Builder()
                .baseUrl(getHost().getAddictionHost())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Both strategies return the same /addictionPrevent/ path as getAddictionHost, but this getter
     * attaches the logging client.
     */
    public static Retrofit getRealnameHost() {
        return new Retrofit.Builder()
                .baseUrl(getHost().getRealnameHost())
                .addConverterFactory(GsonConverterFactory.create())
                .client(getHttpClient())
                .build();
    }

    public static Retrofit getRankQueryRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(getHost().getRankQuery())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static Retrofit getCloudFile() {
        return new Retrofit.Builder()
                .baseUrl(getHost().getCloudFile())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Bypasses the host strategy; the url's path must end in '/', or Retrofit's baseUrl throws
     * IllegalArgumentException.
     */
    public static Retrofit getRetrofitFromUrl(String url) {
        return new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Reinstalls ReleaseHost even when DebugHost was active, so calling this leaves debug mode.
     */
    public static void setCustomerHost(String url) {
        customerHost = url;
        reSetHost(false);
    }

    public static void setSdkHost(String url) {
        sdkHost = url;
        // Also hands the URL to CoreUrlManager.setSdkHost, so both managers are given the same SDK
        // host.
        com.valderia.core.network.CoreUrlManager.setSdkHost(url);
        reSetHost(false);
    }

    /**
     * DebugHost ignores sdkHost and customerHost, so values set earlier take effect again only
     * after reSetHost(false).
     */
    public static void reSetHost(boolean isDebug) {
        if (isDebug) {
            LogUtil.e("reset DebugHost");
            hostContainer = new DebugHost();
        } else {
            LogUtil.e("reset ReleaseHost");
            hostContainer = new ReleaseHost();
        }
    }

    private static GetHost getHost() {
        return hostContainer;
    }

    private interface GetHost {
        /**
         * 账号中心模块 host
         */
        String getAccountHost();

        /**
         * 配置模块 host
         */
        String getConfigHost();

        /**
         * 内购模块 host
         */
        String getPurchaseHost();

        /**
         * host
         */
        String getHost();

        /**
         * customer host
         */
        String getCustomerHost();

        /**
         * anti addiction host
         */
        String getAddictionHost();

        /**
         * anti addiction host
         */
        String getRealnameHost();

        String getRankQuery();

        String getCloudFile();
    }

    /**
     * Paths match ReleaseHost but sit on the fixed DEBUG_HOST; the customer host is DEBUG_Customer
     * with no path.
     */
    private static class DebugHost implements GetHost {

        @Override
        public String getAccountHost() {
            return DEBUG_HOST + "/account/";
        }

        @Override
        public String getConfigHost() {
            return DEBUG_HOST + "/config/";
        }

        @Override
        public String getPurchaseHost() {
            return DEBUG_HOST + "/pay/";
        }

        @Override
        public String getHost() {
            return DEBUG_HOST + "/";
        }

        @Override
        public String getCustomerHost() {
            return DEBUG_Customer;
        }

        @Override
        public String getAddictionHost() {
            return DEBUG_HOST + "/addictionPrevent/";
        }

        @Override
        public String getRealnameHost() {
            return DEBUG_HOST + "/addictionPrevent/";
        }

        @Override
        public String getRankQuery() {
            return DEBUG_HOST + "/rank/";
        }

        @Override
        public String getCloudFile() {
            return DEBUG_HOST + "/game/";
        }
    }

    private static class ReleaseHost implements GetHost {

        @Override
        public String getAccountHost() {
            return sdkHost + "/account/";
        }

        @Override
        public String getConfigHost() {
            return sdkHost + "/config/";
        }

        @Override
        public String getPurchaseHost() {
            return sdkHost + "/pay/";
        }

        @Override
        public String getHost() {
            return sdkHost + "/";
        }

        @Override
        public String getCustomerHost() {
            return customerHost;
        }

        @Override
        public String getAddictionHost() {
            return sdkHost + "/addictionPrevent/";
        }

        @Override
        public String getRealnameHost() {
            return sdkHost + "/addictionPrevent/";
        }

        @Override
        public String getRankQuery() {
            return sdkHost + "/rank/";
        }

        @Override
        public String getCloudFile() {
            return sdkHost + "/game/";
        }
    }

    /**
     * Each request waits up to 30 seconds to connect, read and write, and OkHttp retries after a
     * connection failure.
     */
    private static OkHttpClient getHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(httpLoggingInterceptor())
                .build();
    }

    /**
     * At BODY level, the headers and bodies of each request and response are passed to LogUtil.d
     * under TAG.
     */
    private static HttpLoggingInterceptor httpLoggingInterceptor() {
        return new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                LogUtil.d(TAG, message);
            }
        }).setLevel(HttpLoggingInterceptor.Level.BODY);
    }
}
