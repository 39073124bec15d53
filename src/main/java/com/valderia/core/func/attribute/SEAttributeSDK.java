package com.valderia.core.func.attribute;

import static android.Manifest.permission.READ_PHONE_STATE;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.config.info.BranelinCoreCallback;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.func.open_params.OnlineParams;
import com.valderia.core.func.permission.PermissionFactory;
import com.valderia.core.func.permission.PermissionPurposeBean;
import com.valderia.core.func.permission.inteface.IPermRequestCallBack;
import com.valderia.core.network.CoreUrlManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.Response;
import com.valderia.core.network.routers.AttributeInitActiveRequest;
import com.valderia.core.network.routers.AttributeInitRequest;
import com.valderia.core.network.routers.AttributeRequest;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ResourceUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.device.DeviceInfoUtil;
import com.valderia.core.utils.device.FingerInfo;
import com.valderia.core.utils.device.Puid;
import com.valderia.core.utils.encrypt.AESUtil;
import com.valderia.core.utils.encrypt.MD5Util;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.qq.gdt.action.GDTAction;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;

public class SEAttributeSDK {

    private static SEAttributeSDK sharedInstance;

    private SEAttributeSDK() {
    }

    public static SEAttributeSDK getInstance() {
        if (sharedInstance == null) {
            synchronized (SEAttributeSDK.class) {
                if (sharedInstance == null) {
                    sharedInstance = new SEAttributeSDK();
                }
            }
        }
        return sharedInstance;
    }

    private final String responseDataKey = "response_data";

    public String getResponseStr(Context context) {
        return PreferencesUtil.getString(context, responseDataKey);
    }

    private final String logTag = "attribute";
    private WeakReference<Context> contextRef;
    private BranelinCoreCallback<String> callback;

    private JSONObject attributeJson;

    private boolean enableImei;
    public void setEnableImei(boolean enableImei) {
        this.enableImei = enableImei;
    }

    private int lazy = 1;
    public void setLazy(int lazy) {
        this.lazy = lazy;
    }

    private final String permissionFirstKey = "att_permission_first";
    public boolean attributeOpen = false;

    public void start(Context context, BranelinCoreCallback<String> callBack) {

        if (OnlineParams.getInstance().getAttributeInit() != null) {
            if (!OnlineParams.getInstance().getAttributeInit().isAttributeInit()) {
                LogUtil.e(logTag, "zcc unable");
                return;
            }
        }

        if (context == null || callBack == null) {
            LogUtil.e(logTag, "start context is null or callback is null");
            return;
        }

        attributeOpen = true;
        contextRef = new WeakReference<>(context);
        this.callback = callBack;

        fingerInfo = FingerInfo.getFinger(context);

        boolean permissionFirst = PreferencesUtil.getBoolean(context, permissionFirstKey, true);
        boolean readPhone = ContextCompat.checkSelfPermission(context, READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        if (enableImei && permissionFirst && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !readPhone) {
            PermissionFactory.create(context, new PermissionPurposeBean[]{
                    new PermissionPurposeBean(
                            ResourceUtil.getResourceString(context, "mobile_permission_read_phone_title"),
                            READ_PHONE_STATE)}).askPermission(context, new IPermRequestCallBack() {
                @Override
                public void onFinishPermissionAsk() {
                    LogUtil.i(logTag, "onFinishPermissionAsk");
                    PreferencesUtil.putBoolean(context, permissionFirstKey, false);
                    start();
                }
            });
        } else {
            start();
        }
    }

    private Map<String, String> params;
    private FingerInfo fingerInfo;

    public void start() {
        attributeJson = new JSONObject();
        params = new HashMap<String, String>();

        String pn = fingerInfo.getSelfpn();
        String puid = Puid.getPuid(contextRef.get());
        String model = fingerInfo.getModel();

        Calendar cal = Calendar.getInstance(Locale.getDefault());
        String timeZone = String.valueOf(cal.get(Calendar.ZONE_OFFSET) / 1000);

        String os_release = fingerInfo.getOs_release();
        String lang = fingerInfo.getLang();
        String manufacturer = fingerInfo.getManufacturer();

        String android_id = fingerInfo.getAndroid_id(contextRef.get());
        //for 获取mac_address
        String mac_address = fingerInfo.getMacAddress();
        distributor = SDKConfigManager.getInstance().getFinalDistributor(contextRef.get());
        String user_agent = DeviceInfoUtil.getUserAgent(contextRef.get());
        imei = fingerInfo.getImei(contextRef.get());

        params.put("os", "android");

        params.put("pn", StringUtil.isBlank(pn) ? "" : pn);
        params.put("puid", StringUtil.isBlank(puid) ? "" : puid);
        try {
            attributeJson.put("model", StringUtil.isBlank(model) ? "" : model);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            attributeJson.put("timeZone", StringUtil.isBlank(timeZone) ? "" : timeZone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            attributeJson.put("systemVersion", StringUtil.isBlank(os_release) ? "" : os_release);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            attributeJson.put("language", StringUtil.isBlank(lang) ? "" : lang);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            attributeJson.put("machine", StringUtil.isBlank(manufacturer) ? "" : manufacturer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            attributeJson.put("android_id", StringUtil.isBlank(android_id) ? "" : android_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //for 获取mac_address
        try {
            attributeJson.put("mac", StringUtil.isBlank(mac_address) ? "" : mac_address);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            attributeJson.put("event", "install");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            attributeJson.put("adTag", StringUtil.isBlank(distributor) ? "" : distributor);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            attributeJson.put("userAgent", StringUtil.isBlank(user_agent) ? "" : user_agent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            attributeJson.put("core_versionName", "1.2.58");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            attributeJson.put("imei", StringUtil.isBlank(imei) ? "" : imei);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            attributeJson.put("oaid", StringUtil.isBlank(fingerInfo.getOAId()) ? "" : fingerInfo.getOAId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String clickID = GDTAction.getClickID(ApplicationContextHolder.get());
        if (!TextUtils.isEmpty(clickID)) {
            try {
                attributeJson.put("gdtClickId", clickID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (PreferencesUtil.getString(contextRef.get(), responseDataKey) != null) {
            //init-active

            try {
                attributeJson.put("noChange", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            requestInitActive();
        } else {
            //init

            try {
                attributeJson.put("noChange", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            requestInit();
        }
    }

    private String secret;
    private String distributor;
    private String imei;

    private void requestInitActive() {
        LogUtil.i(logTag, "initActive request");
        SDKRetrofitHelper.getInstance().retryEnqueue(CoreUrlManager.getAttribute()
                .create(AttributeInitActiveRequest.class)
                .init(params), new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {

                if (response.isSuccessful()) {
                    if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                        LogUtil.i(logTag, "initActive repose is 0");
                        secret = null;
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().getData());
                            secret = jsonObject.getString("secret");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (StringUtil.isBlank(secret)) {
                            if (callback != null) {
                                callback.success(PreferencesUtil.getString(contextRef.get(), responseDataKey));
                            }
                        } else {
                            secret = AESUtil.stringToAscii(secret);
                            secret = MD5Util.getMD5String(secret).toUpperCase(Locale.US);

                            openWebActivity();
                        }

                    } else {
                        LogUtil.i(logTag, "initActive repose is not 0");
                        try {
                            final int code = response.body().getState().getCode();
                            final String msg = response.body().getState().getMsg();
                            JMData.onEvent("attributeDataFailure", new HashMap() {
                                {
                                    put("code", code);
                                    put("errorMsg", msg);
                                }
                            });
                        } catch (Exception e) {
                        }
                        if (callback != null) {
                            callback.success(PreferencesUtil.getString(contextRef.get(), responseDataKey));
                        }
                    }
                } else {
                    LogUtil.e(logTag, "initActive responseCode is not 200" + ":" + String.valueOf(response.body()));

                    final int code = response.code();
                    final String msg = SDKRetrofitHelper.responseText(response);
                    JMData.onEvent("attributeDataFailure", new HashMap() {
                        {
                            put("code", code);
                            put("errorMsg", msg);
                        }
                    });

                    if (callback != null) {
                        callback.success(PreferencesUtil.getString(contextRef.get(), responseDataKey));
                    }

                    retryInitActive();
                }
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int tryTimes) {
            }

            @Override
            public long onRetryDelay(int tryTimes) {
                return 2000;
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                LogUtil.e(logTag, "init response onFailure:" + t);
                JMData.onEvent("attributeDataFailure", new HashMap() {
                    {
                        put("code", 100010);
                        put("errorMsg", t.toString());
                    }
                });
                if (callback != null) {
                    callback.success(PreferencesUtil.getString(contextRef.get(), responseDataKey));
                }
                retryInitActive();
            }
        }, 0);
    }

    private int initActiveRetryCount = 0;

    private void retryInitActive() {
        if (initActiveRetryCount >= 5) {
            initActiveRetryCount = 5;
        }
        final long delay = (long) Math.pow(2, initActiveRetryCount);
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delay * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                requestInitActive();
                initActiveRetryCount++;
            }
        });
    }

    private void retryInit() {
        if (initActiveRetryCount >= 5) {
            initActiveRetryCount = 5;
        }
        final long delay = (long) Math.pow(2, initActiveRetryCount);
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delay * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                requestInit();
                initActiveRetryCount++;
            }
        });
    }

    private void requestInit() {
        LogUtil.i(logTag, "init request");
        SDKRetrofitHelper.getInstance().retryEnqueue(CoreUrlManager.getAttribute()
                .create(AttributeInitRequest.class)
                .init(params), new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {

                if (response.isSuccessful()) {
                    if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                        LogUtil.i(logTag, "init repose is 0");
                        secret = null;
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().getData());
                            secret = jsonObject.getString("secret");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (StringUtil.isBlank(secret)) {
                            if (callback != null) {
                                callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainServer").setDomainMessage("secret is error").setDomainCode(0).build());
                            }
                        } else {
                            secret = AESUtil.stringToAscii(secret);
                            secret = MD5Util.getMD5String(secret).toUpperCase(Locale.US);

                            openWebActivity();
                        }

                    } else {
                        LogUtil.i(logTag, "init repose is not 0");
                        try {
                            final int code = response.body().getState().getCode();
                            final String msg = response.body().getState().getMsg();
                            JMData.onEvent("attributeDataFailure", new HashMap() {
                                {
                                    put("code", code);
                                    put("errorMsg", msg);
                                }
                            });
                            if (callback != null) {
                                callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainServer").setDomainCode(code).setDomainMessage(msg).build());
                            }
                        } catch (Exception e) {
                            if (callback != null) {
                                callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainServer").setDomainCode(-1).setDomainMessage(e.toString()).build());
                            }
                        }
                    }
                } else {
                    LogUtil.e(logTag, "init responseCode is not 200" + ":" + String.valueOf(response.body()));

                    final int code = response.code();
                    final String msg = SDKRetrofitHelper.responseText(response);
                    JMData.onEvent("attributeDataFailure", new HashMap() {
                        {
                            put("code", code);
                            put("errorMsg", msg);
                        }
                    });
                    if (callback != null) {
                        callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainServer").setDomainMessage("AttInitResponseFail").setDomainCode(code).build());
                    }

                    retryInit();
                }
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int tryTimes) {

            }

            @Override
            public long onRetryDelay(int tryTimes) {
                return 2000;
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                LogUtil.e(logTag, "init response onFailure:" + t);
                JMData.onEvent("attributeDataFailure", new HashMap() {
                    {
                        put("code", 100010);
                        put("errorMsg", t.toString());
                    }
                });
                if (callback != null) {
                    callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient").setDomainMessage("AttInitResponseFail").setDomainCode(100010).build());
                }
                retryInit();
            }
        }, 0);
    }

    private int attributeRetryCount = 0;

    private void retryAttribute(final LandReadInfo landReadInfo) {
        if (attributeRetryCount >= 5) {
            attributeRetryCount = 5;
        }
        final long delay = (long) Math.pow(2, attributeRetryCount);
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delay * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                uploadAttribute(landReadInfo);
                attributeRetryCount++;
            }
        });
    }

    private void uploadAttribute(final LandReadInfo landReadInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
            attributeJson.put("lazy", lazy);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (landReadInfo != null) {
            try {
                JSONObject fpJson = new JSONObject();
                fpJson.put("ca", landReadInfo.getCa());
                fpJson.put("wg", landReadInfo.getWg());
                fpJson.put("pi", landReadInfo.getPi());
                fpJson.put("ao", landReadInfo.getAo());
                fpJson.put("se", landReadInfo.getSe());
                fpJson.put("ft", landReadInfo.getFt());
                attributeJson.put("fp", fpJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String clipboardStr = readClipboard(contextRef.get());
        LogUtil.i(logTag, "clipboardStr:" + clipboardStr);
        if (clipboardStr.startsWith("wt_content:")) {
            String[] split = clipboardStr.split(":", 2);
            if (split.length >= 2) {
                try {
                    attributeJson.put("clipboard", split[1]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        LogUtil.i(logTag, "attributeJson:" + attributeJson);
        try {
            String encrypt_data = AESUtil.encryptAesEcbP7_256Base64(secret, attributeJson.toString());
            encrypt_data = StringUtil.isBlank(encrypt_data) ? "" : encrypt_data;
            jsonObject.put("encrypt_data", encrypt_data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtil.i(logTag, "attribute request");
        SDKRetrofitHelper.getInstance().retryEnqueue(CoreUrlManager.getAttribute()
                .create(AttributeRequest.class)
                .attribute(params, jsonObject.toString()), new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {

                if (response.isSuccessful()) {
                    if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                        LogUtil.i(logTag, "attribute repose is 0");
                        String parseData = response.body().getData();
                        parseData = parseData.replace("\"", "");
                        String responseStr = null;
                        try {
                            responseStr = AESUtil.decryptAesEcbP7_256Base64(secret, parseData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (responseStr == null) {
                            if (callback != null) {
                                callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainServer").setDomainCode(-1).setDomainMessage("decrypt failed").build());
                            }
                            return;
                        }
                        PreferencesUtil.putString(contextRef.get(), responseDataKey, responseStr);

                        Map<String, Object> map = StringUtil.jsonToMap(responseStr);
                        map.put("distributor", distributor);
                        JMData.onEvent("attributeDataSuccess", map);

                        if (callback != null) {
                            callback.success(responseStr);
                        }

                    } else {
                        try {
                            LogUtil.i(logTag, "attribute repose is not 0");
                            final int code = response.body().getState().getCode();
                            final String msg = response.body().getState().getMsg();
                            JMData.onEvent("attributeDataFailure", new HashMap() {
                                {
                                    put("code", code);
                                    put("errorMsg", msg);
                                }
                            });
                            if (callback != null) {
                                callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainServer").setDomainCode(code).setDomainMessage(msg).build());
                            }
                        } catch (Exception e) {
                            if (callback != null) {
                                callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainServer").setDomainCode(-1).setDomainMessage(e.toString()).build());
                            }
                        }
                    }
                } else {
                    LogUtil.e(logTag, "attribute responseCode is not 200" + ":" + String.valueOf(response.body()));

                    final int code = response.code();
                    final String msg = SDKRetrofitHelper.responseText(response);
                    JMData.onEvent("attributeDataFailure", new HashMap() {
                        {
                            put("code", code);
                            put("errorMsg", msg);
                        }
                    });
                    if (callback != null) {
                        callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainServer").setDomainCode(code).setDomainMessage(msg).build());
                    }

                    retryAttribute(landReadInfo);
                }

            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int tryTimes) {

            }

            @Override
            public long onRetryDelay(int tryTimes) {
                return 2000;
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                LogUtil.e(logTag, "attribute response onFailure:" + t);
                JMData.onEvent("attributeDataFailure", new HashMap() {
                    {
                        put("code", 100010);
                        put("errorMsg", t.toString());
                    }
                });
                if (callback != null) {
                    callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainServer").setDomainCode(100010).setDomainMessage(t.toString()).build());
                }

                retryAttribute(landReadInfo);
            }
        }, 0);
    }

    public BranelinCoreCallback<LandReadInfo> landReadInfoBranelinSDKCallback = new BranelinCoreCallback<LandReadInfo>() {
        @Override
        public void success(LandReadInfo result) {
            uploadAttribute(result);
        }

        @Override
        public void failure(BranelinCoreError error) {

        }
    };

    private String readClipboard(Context context) {
        String returnValue = "";
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // 获取剪贴板内容
        if (clipboard != null && clipboard.hasPrimaryClip()) {
            ClipData clip = clipboard.getPrimaryClip();
            ClipData.Item item = clip.getItemAt(0);
            CharSequence text = item.getText();
            if (text != null) {
                returnValue = text.toString();
            }
        }
        return returnValue;
    }

    private void openWebActivity() {
        Intent intent = new Intent(contextRef.get(), WebActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        contextRef.get().startActivity(intent);
    }
}
