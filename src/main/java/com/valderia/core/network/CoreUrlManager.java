package com.valderia.core.network;

import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.config.info.ConfigName;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.text.StringUtil;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Hands out Retrofit instances for the backend hosts. The hosts come from the config asset
 * (sdk_host) or are set at run time; one HTTP client is shared by all of them.
 */
public class CoreUrlManager {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Map<String, Retrofit> retrofits = new ConcurrentHashMap<>();
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    LogUtil.d("network", message);
                }
            }).setLevel(HttpLoggingInterceptor.Level.BODY))
            .build();

    private static String sdkHost;
    private static String analyzeHost;
    private static String analyzeFlow;

    /**
     * Replaces the config's sdk_host for the rest of the run.
     */
    public static void setSdkHost(String host) {
        sdkHost = host;
    }

    public static void setAnalyzeHost(String host) {
        analyzeHost = host;
    }

    public static void setAnalyzeFlow(String flow) {
        analyzeFlow = flow;
    }

    /**
     * The analytics host set at init, else sdk_host.
     */
    public static String getAnalyzeHost() {
        return StringUtil.isBlank(analyzeHost) ? getSdkHost() : analyzeHost;
    }

    /**
     * Events go to the flow host when one is set, else to the analytics host.
     */
    public static String getAnalyzePostUrl() {
        return withSlash(StringUtil.isBlank(analyzeFlow) ? getAnalyzeHost() : analyzeFlow) + "analyze/events";
    }

    public static String getAnalyzeTimeUrl() {
        return withSlash(getAnalyzeHost()) + "analyze/time";
    }

    /**
     * Attribution and system config/log routers live under sdk_host/attribute/.
     */
    public static Retrofit getAttribute() {
        return getRetrofitFromUrl(withSlash(getSdkHost()) + "attribute/");
    }

    /**
     * One Retrofit per base URL, kept for reuse. String bodies are sent as the JSON text they
     * hold, and answers are read into SDKServerResponse. Callbacks run on the main thread, as
     * Retrofit does on Android.
     */
    public static Retrofit getRetrofitFromUrl(String url) {
        String baseUrl = withSlash(url);
        Retrofit retrofit = retrofits.get(baseUrl);
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(new BackendConverterFactory())
                    .callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post)
                    .build();
            retrofits.put(baseUrl, retrofit);
        }
        return retrofit;
    }

    private static String getSdkHost() {
        if (!StringUtil.isBlank(sdkHost)) {
            return sdkHost;
        }
        return SDKConfigManager.getInstance().getStringConfig(ConfigName.KEY_SDK_HOST, ApplicationContextHolder.get());
    }

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }

    private static class BackendConverterFactory extends Converter.Factory {

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            if (type != SDKServerResponse.class) {
                return null;
            }
            return new Converter<ResponseBody, SDKServerResponse>() {
                @Override
                public SDKServerResponse convert(ResponseBody value) throws IOException {
                    return SDKServerResponse.parse(value.string());
                }
            };
        }

        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
            if (type != String.class) {
                return null;
            }
            return new Converter<String, RequestBody>() {
                @Override
                public RequestBody convert(String value) {
                    return RequestBody.create(JSON, value);
                }
            };
        }
    }
}
