/*
 * Gathers device, system, telephony, network and app attributes into one object, reached through
 * getFinger() as a single lazily created instance. The constructor reads build constants, locale,
 * screen metrics, storage sizes and a few settings at once, and puts "NULL", "0" or 0 in place of
 * most values that come back empty or whose lookup throws. Telephony, Bluetooth, MAC, serial and
 * android id values are fetched on the first getter call and kept in their fields, so later calls
 * return that first answer, including a cached "NULL". The advertising id and oaid arrive
 * asynchronously through complete() or getOAIdAsync(), each bounded by a 3000 ms timeout posted
 * through ThreadUtil.runOnMainThread. toJson() and FromJsonString() copy every non-static,
 * non-final field to and from a JSON object by reflection, keyed by the field name.
 */
package com.valderia.core.utils.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.IPublic;
import com.valderia.core.func.base.AdvertisingIdHelper;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.NetworkUtil;
import com.valderia.core.utils.app.PackageUtil;
import com.valderia.core.utils.app.StorageUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.io.FileUtils;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;

/** @noinspection unused*/
public class FingerInfo {
    //设备型号 品牌 ROM版本号 固件版本 设备类型 设备名字 制造商 CPU指令集 内部标识版本 用户定制版本标识 Android框架层版本号 开发板型号
    public static volatile String tmpIdfa;
    /**
     * Static and volatile, so they are shared by every instance and by the lookup and timeout
     * threads; the timeouts read null here as "no answer yet", and a value left by an earlier
     * lookup stops a later timeout from acting.
     */
    public static volatile String tmpOaid;
    String brand;
    String model;// 手机型号，例如：iPhone、HUAWEI
    String locale;// 手机语言-国家，例如：zh-CN
    String osRelease;// 系统版本，例如：1.2.3
    /**
     * Holds the running device's Build.VERSION.SDK_INT as text, for example "33", and not a
     * minimum version.
     */
    String minSdk;//21
    String osBid;//QKQ1.200308.002 V12.0.2.0.QKOCNXM
    /**
     * Filled lazily by getSerialNo(); stays null until that method runs.
     */
    String serialNo;//serial no
    String manufacturer;//Huawei
    /**
     * Filled lazily by getAndroid_id(); once it is non-blank it is not read from the platform
     * again in this process.
     */
    String androidId;
    String product;//OPPO R7
    String cpuAbi;//arm armeabi armeabi-v7a armeabi-v7a arm64 x86 x86 x86_64
    String romDisplay;//MRA58K

    /**
     * "1" when NetworkUtil reports a Wi-Fi connection at construction time, otherwise "0"; it is
     * not refreshed afterwards.
     */
    String wifi;
    String simState;
    String phoneType;
    String simOperator;
    String simCountryIso;
    String simOperatorName;
    /**
     * Set to 2 by complete() once both of its lookups have finished, and complete() treats 2 as
     * done. Nothing ever resets it, so after it reaches 2 every later complete() call answers
     * straight away with the stored values.
     */
    private final AtomicInteger completedCount = new AtomicInteger(0);
    /**
     * Sizes are whatever StorageUtil returns, taken once in the constructor; each is 0 if its
     * lookup throws.
     */
    long innerSdcardTotalSize = 0;//内置存储空间的容量
    long innerSdcardAvailableSize = 0;//内置存储空间的剩余可用容量

    long extSdcardTotalSize = 0; //外置存储空间的容量
    long extSdcardAvailableSize = 0;//外置存储空间的剩余可用容量
    /**
     * Volatile because background lookups and timeout tasks write it from different threads; null
     * means no oaid has been stored yet, which getOAIdAsync() uses to decide whether to start a
     * lookup.
     */
    private volatile String oaid = null;



    /**
     * Volatile, filled lazily by getMacAddress(); after that method runs it always holds either a
     * formatted address or "NULL".
     */
    private volatile String macAddress = null;
    String board;
    String country;
    String language;
    String idfa;
    String uid;
    String cid;
    String lac;
    /**
     * Result of the FG_AV file check in initFinger(): the file's text, "InV", "notInV" or
     * "unknow".
     */
    String fgAvValue;
    String dsws;
    String selfpn;
    String selfVersionCode;
    String bootloader;
    String fingerprint;
    String networkType;
    String phoneNum;
    String imsi;
    String imei;
    String networkOperator;
    String networkOperatorName;
    String networkCountryIso;
    /**
     * Built as the SDK level, a dash and the permission result, for example "30-true".
     */
    String externalStoragePermissionState;
    String voicemailNumber;
    String device;
    String bluetoothAddress;
    String wifiAddress;
    String screensize;
    /**
     * The secure setting read as an integer and kept as text; "0" when the setting is absent or
     * the read throws.
     */
    String installNonMarketApps;
    String screendensity;
    /**
     * Exposed through getmPkgName(); besides FromJsonString, which may set it from JSON, nothing
     * in this class writes it, so it starts at 0.0f.
     */
    float pkgScore;
    /**
     * Written only through setCustomUid(); null until then.
     */
    private String customUid;
    /**
     * The object handed out by getFinger(); it is created on the first call using the Context
     * passed at that time.
     */
    private static FingerInfo instance;

    /**
     * All eager collection happens here once; the context is used only during initFinger() and is
     * not stored.
     */
    private FingerInfo(Context mAppContext) {
        initFinger(mAppContext);
    }

    /**
     * Builds an object with the no-arg constructor, so nothing is read from the device, then
     * copies each JSON key whose name matches a non-static, non-final field. For example
     * {"brand":"X","wifi":"1"} yields brand "X" and wifi "1", with every other field left null or
     * 0. Each JSON value must be assignable to its field's type. A malformed string is caught and
     * gives back an object with all fields at their defaults.
     */
    public static FingerInfo FromJsonString(String jsonStr) {
        FingerInfo finger = new FingerInfo();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            Field[] fields = FingerInfo.class.getDeclaredFields();
            for (Field field : fields) {
                // Static fields (the singleton and the shared lookup values) and the final
                // completion counter are not per-object data, so they are neither read here nor
                // written by toJsonStrong().
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                    continue;
                }
                // Needed so the private fields oaid, macAddress and customUid can be assigned as
                // well.
                field.setAccessible(true);
                String name = field.getName();
                if (jsonObject.has(name)) {
                    Object o = jsonObject.get(name);
                    try {
                        field.set(finger, o);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return finger;
    }

    /**
     * Asks the gservices provider for the android_id row, reads column 1 as a decimal long and
     * returns it in hex. Returns null when no cursor or row comes back, when there are fewer than
     * two columns, or when the text is not a number.
     */
    private String queryGservicesAndroidId(Context context) {
        Cursor query = context.getContentResolver().query(
                Uri.parse("content://com.google.android.gsf.gservices"),
                null,
                null,
                new String[] { "android_id" },
                null
        );
        if (query != null && query.moveToFirst() && query.getColumnCount() >= 2) {
            try {
                // Example: a stored "255" parses to 255 and is returned as "ff".
                return Long.toHexString(Long.parseLong(query.getString(1)));
            } catch (NumberFormatException e) {
                // ignore
            } finally {
                query.close();
            }
        }
        return null;
    }

    /**
     * Queries the partner settings provider for the row named logging_id2 and returns its first
     * column, or "" when there is no cursor or no row.
     */
    private String queryPartnerLoggingId(Context context) {
        Cursor query = context.getContentResolver().query(
                Uri.parse("content://com.google.settings/partner"),
                new String[] { "value" },
                "name=?",
                new String[] { "logging_id2" },
                null
        );
        return query != null && query.moveToNext() ? query.getString(0) : "";
    }

    /** @noinspection deprecation*/
    private void initFinger(final Context mAppContext) {
        // Each attribute has its own try block so one failing lookup leaves the others set; most
        // of them swap an empty result or an exception for "NULL".
        LogUtil.i("utils", "initFinger");
        try {
            brand = Build.BRAND;
            if (TextUtils.isEmpty(brand)) {
                brand = "NULL";
            }
        } catch (Exception e) {
            brand = "NULL";
        }

        try {
            model = Build.MODEL;
            if (TextUtils.isEmpty(model)) {
                model = "NULL";
            }
        } catch (Exception e) {
            model = "NULL";
        }

        // Gives text such as "en-US"; there is no "NULL" fallback here, so an exception leaves
        // locale null and an empty country gives "en-".
        try {
            locale = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            osRelease = Build.VERSION.RELEASE;
            if (TextUtils.isEmpty(osRelease)) {
                osRelease = "NULL";
            }
        } catch (Exception e) {
            osRelease = "NULL";
        }

        try {
            // String.valueOf of an int is never empty, so only the catch can produce "NULL" here.
            minSdk = String.valueOf(Build.VERSION.SDK_INT);
            if (TextUtils.isEmpty(minSdk)) {
                minSdk = "NULL";
            }
        } catch (Exception e) {
            minSdk = "NULL";
        }

        try {
            osBid = Build.ID;
            if (TextUtils.isEmpty(osBid)) {
                osBid = "NULL";
            }
        } catch (Exception e) {
            osBid = "NULL";
        }

        try {
            manufacturer = Build.MANUFACTURER;
            if (TextUtils.isEmpty(manufacturer)) {
                manufacturer = "NULL";
            }
        } catch (Exception e) {
            manufacturer = "NULL";
        }

        try {
            product = Build.PRODUCT;
            if (TextUtils.isEmpty(product)) {
                product = "NULL";
            }
        } catch (Exception e) {
            product = "NULL";
        }

        try {
            // Build.CPU_ABI names only the primary ABI, not the full supported list.
            cpuAbi = Build.CPU_ABI;
            if (TextUtils.isEmpty(cpuAbi)) {
                cpuAbi = "NULL";
            }
        } catch (Exception e) {
            cpuAbi = "NULL";
        }

        try {
            romDisplay = Build.DISPLAY;
            if (TextUtils.isEmpty(romDisplay)) {
                romDisplay = "NULL";
            }
        } catch (Exception e) {
            romDisplay = "NULL";
        }

        try {
            device = Build.DEVICE;
            if (TextUtils.isEmpty(device)) {
                device = "NULL";
            }
        } catch (Exception e) {
            device = "NULL";
        }

        try {
            fingerprint = Build.FINGERPRINT;
            if (TextUtils.isEmpty(fingerprint)) {
                fingerprint = "NULL";
            }
        } catch (Exception e) {
            fingerprint = "NULL";
        }

        // The SDK level is written first and the boolean appended after the dash, giving text such
        // as "30-true" or "30-false".
        externalStoragePermissionState = Build.VERSION.SDK_INT + "-";
        externalStoragePermissionState += mAppContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        try {
            wifi = NetworkUtil.isWifiConnected(mAppContext) ? "1" : "0";
        } catch (Exception e) {
            wifi = "0";
        }

        // One metrics object feeds both screensize and screendensity; it is read outside the try
        // blocks below.
        DisplayMetrics dm = mAppContext.getResources().getDisplayMetrics();
        try {
            // Width and height in pixels joined by "*", for example "1080*2340"; the concatenation
            // is never empty, so the "NULL" branch is reached only through the catch.
            screensize = dm.widthPixels + "*" + dm.heightPixels;
            if (TextUtils.isEmpty(screensize)) {
                screensize = "NULL";
            }
        } catch (Exception e) {
            screensize = "NULL";
        }

        try {
            // Float.toString of the density scale, for example "2.75".
            screendensity = Float.toString(dm.density);
            if (TextUtils.isEmpty(screendensity)) {
                screendensity = "NULL";
            }
        } catch (Exception e) {
            screendensity = "NULL";
        }

        try {
            // Puid's result is stored as returned, with no empty check; only an exception turns it
            // into "NULL".
            uid = Puid.getPuid(mAppContext);
        } catch (Exception e) {
            uid = "NULL";
        }

        try {
            board = Build.BOARD;
            if (TextUtils.isEmpty(board)) {
                board = "NULL";
            }
        } catch (Exception e) {
            board = "NULL";
        }

        try {
            bootloader = Build.BOOTLOADER;
            if (TextUtils.isEmpty(bootloader)) {
                bootloader = "NULL";
            }
        } catch (Exception e) {
            bootloader = "NULL";
        }

        try {
            // Same default locale as above, but split so country and language each fall back to
            // "NULL" on their own.
            Locale locale = Locale.getDefault();
            country = locale.getCountry();
            language = locale.getLanguage();
            if (TextUtils.isEmpty(country)) {
                country = "NULL";
            }
            if (TextUtils.isEmpty(language)) {
                language = "NULL";
            }
        } catch (Exception e) {
            country = "NULL";
            language = "NULL";
        }

        try {
            selfpn = mAppContext.getPackageName();
        } catch (Exception e) {
            selfpn = "NULL";
        }

        try {
            // Depends on selfpn being set just above; a null PackageInfo is turned into an
            // exception by requireNonNull, which stores "NULL".
            selfVersionCode = String.valueOf(Objects.requireNonNull(PackageUtil.getPackageInfo(mAppContext, selfpn)).versionCode);
        } catch (Exception e) {
            selfVersionCode = "NULL";
        }


        try {
            // Settings.Secure.getInt returns the default 0 when the setting is missing, so a
            // missing setting and a failed read both end up as "0".
            installNonMarketApps = String.valueOf(Settings.Secure.getInt(mAppContext.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0));
        } catch (Exception exception) {
            installNonMarketApps = "0";
        }

        try {
            // In the constructor fgAvValue is still null, so this block always runs.
            if (TextUtils.isEmpty(fgAvValue)) {
                boolean i = false;
                // The data-directory file is checked first and the cache-directory file second, so
                // when both hold text the cache file's content wins. If a file exists but is empty
                // or can't be read, the result is "InV"; if neither file exists it is "notInV";
                // any other exception gives "unknow".
                File file = new File("/data/data/" + mAppContext.getPackageName(), "FG_AV");
                if (file.exists()) {
                    i = true;
                    try {
                        String read = FileUtils.readFileAsString(file.getAbsolutePath());
                        if (!TextUtils.isEmpty(read)) {
                            fgAvValue = read;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                file = new File(mAppContext.getCacheDir(), "FG_AV");
                if (file.exists()) {
                    i = true;
                    try {
                        String read = FileUtils.readFileAsString(file.getAbsolutePath());
                        if (!TextUtils.isEmpty(read)) {
                            fgAvValue = read;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Only reached with no text read: i records whether at least one of the two files
                // existed.
                if (TextUtils.isEmpty(fgAvValue)) {
                    if (i) {
                        fgAvValue = "InV";
                    } else {
                        fgAvValue = "notInV";
                    }
                }
            }
        } catch (Exception e) {
            fgAvValue = "unknow";
        }

        try {
            // Each of the four storage sizes is read in its own try block, so one failure zeroes
            // only that value.
            innerSdcardTotalSize = StorageUtil.getInnerSDcardTotalSize(mAppContext);
        } catch (Exception e) {
            innerSdcardTotalSize = 0;
        }

        try {
            innerSdcardAvailableSize = StorageUtil.getInnerSDcardAvailableSize(mAppContext);
        } catch (Exception e) {
            innerSdcardAvailableSize = 0;
        }

        try {
            extSdcardTotalSize = StorageUtil.getExtSDcardTotalSize(mAppContext);
        } catch (Exception e) {
            extSdcardTotalSize = 0;
        }

        try {
            extSdcardAvailableSize = StorageUtil.getExtSDcardAvailableSize(mAppContext);
        }catch (Exception e){
            extSdcardAvailableSize = 0;
        }
    }


    /**
     * Same as FromJsonString(); both names give the same result.
     */
    public static FingerInfo fromJson(String jsonObj) {
        return FromJsonString(jsonObj);
    }

    /**
     * The context matters only on the first call; every later call returns the same object,
     * whatever context is passed.
     */
    public static FingerInfo getFinger(Context context) {
        if(instance == null){
            instance = new FingerInfo(context);
        }
        return instance;
    }

    /**
     * Starts the advertising-id and OAID lookups in the background. Each has a 3000 ms timeout on
     * the main thread that stores "NULL" if no value has arrived. A third task waits for
     * both lookups to finish and then calls the listener from that background thread, not the
     * main thread.
     */
    public void complete(final Context context,final CompleteListener<FingerInfo> listener){
        // Once an earlier run has finished, the listener is called synchronously on the caller's
        // thread with the stored values.
        if(completedCount.get() == 2){
            listener.onFinish(this);
            return;
        }
        // Fresh flags for each call, so a second call made before the first has finished starts
        // its own pair of lookups.
        final AtomicBoolean idfaDone = new AtomicBoolean(false);
        final AtomicBoolean oaidDone = new AtomicBoolean(false);
        ThreadUtil.runInBackground(()->{
            ThreadUtil.runOnMainThread(()->{
                // The timeout acts only when no idfa has arrived and the flag is still clear; it
                // sets the flag so the waiting task can go on even if the lookup hangs. Example: a
                // lookup taking 5 s makes the timeout store "NULL" at 3 s and release the
                // listener, and at 5 s the lookup overwrites idfa with its real value.
                if(tmpIdfa == null && idfaDone.compareAndSet(false, true)){
                    LogUtil.i("utils", "get idfa timeout");
                    setIdfa("NULL");
                }
            },3000L);
            try {
                LogUtil.i("utils", "start get idfa");
                // The advertising id lookup runs on this background thread; a blank result or any
                // Throwable is stored as "NULL".
                String idfa = AdvertisingIdHelper.getInstance(context).getAdvertisingId();
                if (StringUtil.isBlank(idfa)) {
                    tmpIdfa = "NULL";
                } else {
                    tmpIdfa = idfa;
                }
            } catch (Throwable e) {
                tmpIdfa = "NULL";
            }
            setIdfa(tmpIdfa);
            LogUtil.i("utils", "finish get idfa");
            // Set only after setIdfa(), so the waiting task never sees idfaDone true before idfa
            // holds a value.
            idfaDone.set(true);
        });

        ThreadUtil.runInBackground(()->{
            ThreadUtil.runOnMainThread(()->{
                if(tmpOaid == null && oaidDone.compareAndSet(false, true)){
                    LogUtil.i("utils", "get oaid timeout");
                    setOAId("NULL");
                }
            },3000L);
            // MsaHelper_v2 reports through the callback; an empty oaid is stored as "NULL", and
            // oaidDone is set only after setOAId().
            new MsaHelper_v2(oaid -> {
                LogUtil.i("utils", "finish get oaid");
                if (StringUtil.isEmpty(oaid)) {
                    tmpOaid = "NULL";
                } else {
                    tmpOaid = oaid;
                }
                setOAId(tmpOaid);
                oaidDone.set(true);
            }).getDeviceIds(context);
        });
        // 检查完成
        ThreadUtil.runInBackground(()->{
            // Waits, without sleeping, until both lookups have finished.
            while (!idfaDone.get() || !oaidDone.get()) {
            }
            // Set before the listener runs, so a complete() call made from inside onFinish returns
            // at once.
            completedCount.set(2);
            LogUtil.i("utils", "FingerInfo completed get:" + completedCount.get());
            listener.onFinish(this);
        });

    }

    /**
     * Uses the platform ANDROID_ID when it is usable. Otherwise it uses a value saved earlier
     * under the preference key "miui13_android_id", and failing that it generates one and saves
     * it, so the fallback stays the same across runs. A non-blank value already in the field is
     * never queried again.
     */
    public String getAndroid_id(Context context) {
        if (StringUtil.isBlank(androidId)) {// 如果为空才获取 保证本次运行的androidId一致
            try {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                LogUtil.e("utils", "getAndroidId error");
            }
        }
        // The fixed string compared here is handled exactly like a blank id.
        if (("0000000000000000".equals(androidId)) || StringUtil.isBlank(androidId)) {
            androidId = PreferencesUtil.getString(context, "miui13_android_id");
            if (StringUtil.isBlank(androidId)) {
                // A random UUID loses its four hyphens and leaves 32 hex characters, so the stored
                // id is "uu" plus 32 characters, 34 in all.
                androidId = "uu" + UUID.randomUUID().toString().replace("-", "");//保证本次生成的androidId一直存在
                PreferencesUtil.putString(context, "miui13_android_id", androidId);
            }
        }
        LogUtil.i("getAndroid_id:" + androidId);
        return androidId;
    }

    /**
     * A missing adapter or a failing getAddress() ends in the catch as "NULL"; because "NULL" is
     * non-empty, that result is cached and never retried.
     */
    public String getBluetoothAddress() {
        if (TextUtils.isEmpty(bluetoothAddress)) {
            try {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                bluetoothAddress = adapter.getAddress();
                if (TextUtils.isEmpty(bluetoothAddress)) {
                    bluetoothAddress = "NULL";
                }
            } catch (Exception e) {
                bluetoothAddress = "NULL";
            }
        }
        return bluetoothAddress;
    }

    public String getBoard() {
        return board;
    }

    public String getBootloader() {
        return bootloader;
    }

    public String getBrand() {
        return brand;
    }

    /**
     * Casts the cell location to GsmCellLocation; a null location or one of another kind throws
     * and is stored as "NULL", and Integer.toString never gives an empty string.
     */
    public String getCid(Context context) {
        if (TextUtils.isEmpty(cid)) {
            try {
                cid = Integer.toString(((GsmCellLocation) ((TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getCellLocation()).getCid());
                if (TextUtils.isEmpty(cid)) {
                    cid = "NULL";
                }
            } catch (Exception e) {
                cid = "NULL";
            }
        }
        return cid;
    }

    public String getCountry() {
        return country;
    }

    public String getCpu_abi() {
        return cpuAbi;
    }

    public String getCustomUid() {
        return customUid;
    }

    public String getDevice() {
        return device;
    }

    /**
     * Reads TelephonyManager.getDeviceSoftwareVersion(); null and any exception, such as a missing
     * permission, both become a cached "NULL".
     */
    public String getDsws(Context context) {
        if (TextUtils.isEmpty(dsws)) {
            try {
                dsws = ((TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceSoftwareVersion();
                if (TextUtils.isEmpty(dsws)) {
                    dsws = "NULL";
                }
            } catch (Exception e) {
                dsws = "NULL";
            }
        }
        return dsws;
    }

    public long getExtSDcardAvailableSize() {
        return extSdcardAvailableSize;
    }

    public long getExtSDcardTotalSize() {
        return extSdcardTotalSize;
    }

    public String getExternalStoragePermissionState() {
        return externalStoragePermissionState;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public String getIdfa() {
        return idfa;
    }

    /** @noinspection ConstantConditions*/
    public String getImei(Context context) {
        // From API 29 it returns "NULL" without asking the platform. Below that it needs
        // READ_PHONE_STATE, and without that permission it caches "NULL". With the permission, a
        // failed reflective call leaves imei null, so the next call tries again.
        if (StringUtil.isBlank(imei)) {
            if (Build.VERSION.SDK_INT >= 29) {
                imei = "NULL";
                return imei;
            }
            // 判断权限
            boolean check = (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) ==
                    PackageManager.PERMISSION_GRANTED);
            if (check) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                try {
                    Class<?> aClass = tm.getClass();
                    // The method is looked up by name at run time; if it is absent,
                    // NoSuchMethodException is caught here and imei keeps its earlier value.
                    Method method = aClass.getMethod("getImei");
                    imei = (String) method.invoke(tm);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                imei = "NULL";
            }
        }
        return imei;
    }

    /**
     * Reads getSubscriberId(); the result is cached, and a null result or an exception is cached
     * as "NULL".
     */
    public String getImsi(Context context) {
        if (TextUtils.isEmpty(imsi)) {
            try {
                imsi = ((TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
                if (TextUtils.isEmpty(imsi)) {
                    imsi = "NULL";
                }
            } catch (Exception e) {
                imsi = "NULL";
            }
        }
        return imsi;
    }

    public long getInnerSDcardAvailableSize() {
        return innerSdcardAvailableSize;
    }

    public long getInnerSDcardTotalSize() {
        return innerSdcardTotalSize;
    }

    /**
     * Same lookup as getCid() but reads the location area code; the same failures give "NULL".
     */
    public String getLac(Context context) {
        if (TextUtils.isEmpty(lac)) {
            try {
                lac = Integer.toString(((GsmCellLocation) ((TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getCellLocation()).getLac());
                if (TextUtils.isEmpty(lac)) {
                    lac = "NULL";
                }
            } catch (Exception e) {
                lac = "NULL";
            }
        }
        return lac;
    }

    public String getLang() {
        return language;
    }

    public String getLocale() {
        return locale;
    }

    /**
     * Scans every network interface for one named "wlan0", ignoring case, and formats its hardware
     * address. Skipping all other names means a device without that interface, or with no hardware
     * address on it, ends in "NULL".
     */
    public String getMacAddress() {
        if (TextUtils.isEmpty(macAddress)) {
            LogUtil.i("utils", "getMacAddress");
            try {
                List<NetworkInterface> networkInterfaceList = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface networkInterface : networkInterfaceList) {
                    if (networkInterface == null
                            || TextUtils.isEmpty(networkInterface.getName())
                            || !"wlan0".equalsIgnoreCase(networkInterface.getName())) {
                        continue;
                    }

                    byte[] mac = networkInterface.getHardwareAddress();
                    if (mac == null || mac.length <= 0) {
                        continue;
                    }

                    StringBuilder buf = new StringBuilder();
                    for (byte b : mac) {
                        // Each byte becomes two uppercase hex digits plus a colon; negative bytes
                        // print as unsigned, so {0x0A, (byte) 0xFF} gives "0A:FF:" before the last
                        // colon is removed.
                        buf.append(String.format("%02X:", b));
                    }

                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }

                    macAddress = buf.toString();
                    if (TextUtils.isEmpty(macAddress)) {
                        macAddress = "NULL";
                    }
                }
            } catch (SocketException e) {
                // Only SocketException is caught here; when several interfaces match, the last one
                // read sets the address.
                macAddress = "NULL";
            }
        }

        // Ensures the field is never left null or empty, so the scan runs at most once per
        // instance even when it finds nothing.
        if (TextUtils.isEmpty(macAddress)) {
            macAddress = "NULL";
        }

        return macAddress;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getMin_sdk() {
        return minSdk;
    }

    public String getModel() {
        return model;
    }

    /**
     * The next three getters each read one TelephonyManager network value and cache it, with null
     * or an exception cached as "NULL".
     */
    public String getNetworkCountryIso(Context context) {
        if (TextUtils.isEmpty(networkCountryIso)) {
            try {
                networkCountryIso = ((TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();
                if (TextUtils.isEmpty(networkCountryIso)) {
                    networkCountryIso = "NULL";
                }
            } catch (Exception e) {
                networkCountryIso = "NULL";
            }
        }
        return networkCountryIso;
    }

    public String getNetworkOperator(Context context) {
        if (TextUtils.isEmpty(networkOperator)) {
            try {
                networkOperator = ((TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
                if (TextUtils.isEmpty(networkOperator)) {
                    networkOperator = "NULL";
                }
            } catch (Exception e) {
                networkOperator = "NULL";
            }
        }
        return networkOperator;
    }

    public String getNetworkOperatorName(Context context) {
        if (TextUtils.isEmpty(networkOperatorName)) {
            try {
                networkOperatorName = ((TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
                if (TextUtils.isEmpty(networkOperatorName)) {
                    networkOperatorName = "NULL";
                }
            } catch (Exception e) {
                networkOperatorName = "NULL";
            }
        }
        return networkOperatorName;
    }

    /**
     * Stores the integer network type code as text, for example "13"; it is cached after the first
     * successful call.
     */
    public String getNetworkType(Context context) {
        if (TextUtils.isEmpty(networkType)) {
            try {
                networkType = Integer.toString(((TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType());
                if (TextUtils.isEmpty(networkType)) {
                    networkType = "NULL";
                }
            } catch (Exception e) {
                networkType = "NULL";
            }
        }
        return networkType;
    }

    /**
     * Returns null until complete(), getOAIdAsync() or setOAId() has stored a value.
     */
    public String getOAId() {
        LogUtil.i("utils", "getOAId");
        return oaid;
    }

    /**
     * When oaid is already set, it answers synchronously on the caller's thread. Otherwise it
     * starts a lookup in the background with a 3000 ms timeout, and the shared answered flag makes
     * sure the listener is called at most once between the two.
     */
    public void getOAIdAsync(Context context, CompleteListener<String> listener) {
        if (oaid == null) {
            final AtomicBoolean answered = new AtomicBoolean(false);
            ThreadUtil.runInBackground(() -> {
                ThreadUtil.runOnMainThread(() ->{
                    if(tmpOaid == null && answered.compareAndSet(false, true)){
                        LogUtil.i("utils", "get oaid async timeout");
                        tmpOaid = "NULL";
                        listener.onFinish(getOAId());
                    }
                    // Runs at the 3000 ms mark whether or not this task answered, so oaid is set
                    // to the current tmpOaid then even when the callback came first.
                    setOAId(tmpOaid);
                },3000L);
                new MsaHelper_v2(oaid -> {
                    LogUtil.i("utils", "finish get oaid async");
                    if (StringUtil.isEmpty(oaid)) {
                        tmpOaid = "NULL";
                    } else {
                        tmpOaid = oaid;
                    }
                    setOAId(tmpOaid);
                    // Whichever of the callback and the timeout flips the flag first calls the
                    // listener. Example: a callback at 1 s answers, and the timeout at 3 s sees
                    // tmpOaid set and skips its call.
                    if (answered.compareAndSet(false, true)) {
                        listener.onFinish(getOAId());
                    }
                }).getDeviceIds(context);

            });
        } else {
            listener.onFinish(oaid);
        }
    }

    public String getOs_bid() {
        return osBid;
    }

    public String getOs_release() {
        return osRelease;
    }

    /**
     * Reads getLine1Number(); null or an exception, such as a missing permission, is cached as
     * "NULL".
     */
    public String getPhoneNum(Context context) {
        if (TextUtils.isEmpty(phoneNum)) {
            try {
                phoneNum = ((TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
                if (TextUtils.isEmpty(phoneNum)) {
                    phoneNum = "NULL";
                }
            } catch (Exception e) {
                phoneNum = "NULL";
            }
        }
        return phoneNum;
    }

    /**
     * Stores the integer phone type code as text; once stored it is not read again.
     */
    public String getPhoneType(Context context) {
        if (TextUtils.isEmpty(phoneType)) {
            try {
                phoneType = Integer.toString(((TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType());
                if (TextUtils.isEmpty(phoneType)) {
                    phoneType = "NULL";
                }
            } catch (Exception e) {
                phoneType = "NULL";
            }
        }

        return phoneType;
    }

    public String getProduct() {
        return product;
    }

    public String getRom_display() {
        return romDisplay;
    }

    public String getScreendensity() {
        return screendensity;
    }

    public String getScreensize() {
        return screensize;
    }

    public String getSelfpn() {
        return selfpn;
    }

    public String getSelfvc() {
        return selfVersionCode;
    }

    /**
     * Reads the ro.serialno system property through reflection on android.os.SystemProperties.get.
     * The method is static, so the receiver passed to invoke is ignored. Any failure or an empty
     * value is cached as "NULL".
     */
    public String getSerialNo() {
        if (TextUtils.isEmpty(serialNo)) {
            try {
                @SuppressLint("PrivateApi") Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                serialNo = (String) get.invoke(c, "ro.serialno");
                if (TextUtils.isEmpty(serialNo)) {
                    serialNo = "NULL";
                }
            } catch (Exception e) {
                serialNo = "NULL";
            }
        }
        return serialNo;
    }

    /**
     * The SIM getters below all follow one pattern: read one TelephonyManager value, cache it, and
     * replace null, empty or an exception with "NULL".
     */
    public String getSimCountryIso(Context context) {
        if (TextUtils.isEmpty(simCountryIso)) {
            try {
                simCountryIso = ((TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
                if (TextUtils.isEmpty(simCountryIso)) {
                    simCountryIso = "NULL";
                }
            } catch (Exception e) {
                simCountryIso = "NULL";
            }
        }
        return simCountryIso;
    }

    public String getSimOperator(Context context) {
        if (TextUtils.isEmpty(simOperator)) {
            try {
                simOperator = ((TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
                if (TextUtils.isEmpty(simOperator)) {
                    simOperator = "NULL";
                }
            } catch (Exception e) {
                simOperator = "NULL";
            }
        }
        return simOperator;
    }

    public String getSimOperatorName(Context context) {
        if (TextUtils.isEmpty(simOperatorName)) {
            try {
                simOperatorName = ((TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getSimOperatorName();
                if (TextUtils.isEmpty(simOperatorName)) {
                    simOperatorName = "NULL";
                }
            } catch (Exception e) {
                simOperatorName = "NULL";
            }
        }
        return simOperatorName;
    }

    String simSerialNumber;

    public String getSimSerialNumber(Context context) {
        if (TextUtils.isEmpty(simSerialNumber)) {
            try {
                simSerialNumber = (((TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber());
                if (TextUtils.isEmpty(simSerialNumber)) {
                    simSerialNumber = "NULL";
                }
            } catch (Exception e) {
                simSerialNumber = "NULL";
            }
        }
        return simSerialNumber;
    }

    /**
     * Stores the integer SIM state code as text.
     */
    public String getSimState(Context context) {
        if (TextUtils.isEmpty(simState)) {
            try {
                simState = Integer.toString(((TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getSimState());
                if (TextUtils.isEmpty(simState)) {
                    simState = "NULL";
                }
            } catch (Exception e) {
                simState = "NULL";
            }
        }
        return simState;
    }

    /**
     * The context argument is not used; it returns the uid taken in the constructor.
     */
    public String getUid(Context context) {
        return uid;
    }

    public String getVoicemailNumber(Context context) {
        if (TextUtils.isEmpty(voicemailNumber)) {
            try {
                voicemailNumber = ((TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getVoiceMailNumber();
                if (TextUtils.isEmpty(voicemailNumber)) {
                    voicemailNumber = "NULL";
                }
            } catch (Exception e) {
                voicemailNumber = "NULL";
            }
        }
        return voicemailNumber;
    }

    public String getWifi() {
        return wifi;
    }

    /**
     * Without ACCESS_FINE_LOCATION it stores "NULL" at once. Because that value is non-empty,
     * granting the permission later does not change the result for this instance.
     */
    public String getWifiAddress(Context context) {
        if (TextUtils.isEmpty(wifiAddress)) {
            // 判断权限
            boolean check = (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED);
            if (check) {
                try {
                    wifiAddress = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
                    if (TextUtils.isEmpty(wifiAddress)) {
                        wifiAddress = "NULL";
                    }
                } catch (Exception e) {
                    wifiAddress = "NULL";
                }
            } else {
                LogUtil.e("utils", "ACCESS_FINE_LOCATION permission is not granted, imei cannot be obtained");
                wifiAddress = "NULL";
            }
        }
        return wifiAddress;
    }

    /**
     * Returns pkgScore; see that field for how it gets its value.
     */
    public float getmPkgName() {
        return pkgScore;
    }

    /**
     * Works out the physical diagonal in inches from pixel counts and dots per inch on each axis,
     * and treats 7 inches or more as a tablet. Example: 1200 px at 213 dpi and 1920 px at 213 dpi
     * give about 5.63 and 9.01 inches, a diagonal of about 10.6, so it returns true.
     */
    @SuppressLint("NewApi")
    public boolean isPad(Context mContext) {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        double x = Math.pow(displayMetrics.widthPixels / displayMetrics.xdpi, 2);
        double y = Math.pow(displayMetrics.heightPixels / displayMetrics.ydpi, 2);
        double screenInches = Math.sqrt(x + y);// 屏幕尺寸
        return screenInches >= 7.0;// 平板
    }

    /**
     * Returns true only when an interface that is up and has at least one address is named exactly
     * "tun0" or "ppp0". It returns false when none matches or any Throwable is raised.
     */
    public boolean isVpnConnected() {
        try {
            Enumeration<NetworkInterface> niList = NetworkInterface.getNetworkInterfaces();
            if (niList != null) {
                for (NetworkInterface intf : Collections.list(niList)) {
                    if (!intf.isUp() || intf.getInterfaceAddresses().size() == 0) {
                        continue;
                    }
                    if ("tun0".equals(intf.getName()) || "ppp0".equals(intf.getName())) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only this setter writes customUid; the value is included in toJson() output.
     */
    public void setCustomUid(String customUid) {
        this.customUid = customUid;
    }

    /**
     * Used by complete() to store the advertising id result or its "NULL" fallback.
     */
    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    /**
     * Used by both async paths; a direct call also makes later getOAIdAsync() calls answer at
     * once.
     */
    public void setOAId(String oaid) {
        this.oaid = oaid;
    }

    /**
     * Serializes this object; identical to toJsonStrong(this).
     */
    public String toJson() {
        return toJsonStrong(this);
    }

    /**
     * Writes every non-static, non-final declared field of the given object under its field name.
     * Fields holding null are left out, because org.json's put with a null value removes the key.
     * A failure on one field is printed and the loop moves on to the next.
     */
    public String toJsonStrong(FingerInfo finger) {
        JSONObject jsonObject = new JSONObject();
        Field[] fields = FingerInfo.class.getDeclaredFields();
        for (Field field : fields) {
            if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                continue;
            }

            field.setAccessible(true);
            String name = field.getName();
            try {
                jsonObject.put(name, field.get(finger));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }

    /**
     * Leaves every field at its default and reads nothing from the device; FromJsonString relies
     * on this.
     */
    FingerInfo() {}

    /**
     * complete() calls onFinish either on the caller's thread or on its waiting background thread;
     * getOAIdAsync() calls it from the caller, the lookup callback or the timeout task.
     */
    public interface CompleteListener<T> extends IPublic {
        void onFinish(T result);
    }
}
