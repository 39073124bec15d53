/*
 * Native side of a Cocos JavaScript bridge, kept in one lazily created singleton that holds the
 * main activity, a table of JS callback names, a debug flag and a cached device identifier. The
 * host calls onCreate with the activity, preInit with a JSON object of callback names, then init,
 * which registers the device-identifier library and computes the ID. Each util method reads bytes
 * from an asset, a zip entry or a file path, overwrites the first four bytes with given seeds, and
 * hashes them with a named digest on a new thread. The uppercase hex result goes back to JS
 * through the onUtil callback on the game thread. The lifecycle hooks do nothing.
 */
package com.obvovan.wgsdk;

import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.cocos.lib.CocosActivity;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

public class wgsdk {
    public final String TAG = "WGSDK";

    private static wgsdk mInstace = null;

    public CocosActivity mainActive = null;

    /**
     * Parsed from the preInit JSON; it stays null until a parse succeeds and keeps its old value
     * when a later parse fails.
     */
    private JSONObject callbacks;

    /**
     * Creates the instance on the first call; every wrapper method reaches the shared state
     * through here.
     */
    public static wgsdk getInstance() {
        if (null == mInstace) {
            mInstace = new wgsdk();
        }
        return mInstace;
    }

    /**
     * Logging is on by default until setDebug(false) is called.
     */
    private boolean debug = true;
    /**
     * Set only after init completes without an exception, so a failed init runs again on the next
     * call.
     */
    private boolean inited = false;

    protected void onCreate(CocosActivity mainCocos) {
        this.mainActive = mainCocos;
        // Keeps the screen from sleeping while this activity's window is shown.
        this.mainActive.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    protected void preInit(String callbackRegisters) {
        try {
            // For example {"onUtil":"cb"} makes getJSCallback("onUtil") return "cb".
            callbacks = new JSONObject(callbackRegisters);
            wgLog("预初始化注册回调为： " + callbacks.toString(4));
        } catch (Exception e) {
            wgLogError("预初始化失败" + e.getMessage(), false);
        }
    }

    protected void init() {
        if (this.inited) return;
        try {
            // The metadata result is discarded, but a lookup failure throws here and stops init
            // before inited is set.
            this.mainActive.getPackageManager().getApplicationInfo(this.mainActive.getPackageName(), PackageManager.GET_META_DATA);
            // Registration comes before getIdentifier, which reads its IDs from the same library.
            DeviceIdentifier.register(this.mainActive.getApplication());

            this.wgLog("WGSDK 初始化");
            // Fills the deviceId cache so later getIdentifier calls return at once.
            this.getIdentifier();

            this.inited = true;
        } catch (Exception e) {
            wgLogError("初始化失败" + e.getMessage(), false);
        }
    }

    protected String getJSCallback(String name) {
        try {
            // A missing key, or callbacks still null, lands in the catch, so callers get an empty
            // string rather than an exception.
            return this.callbacks.getString(name);
        } catch (Exception e) {
            return "";
        }
    }

    protected void setDebug(boolean b) {
        this.debug = b;
    }

    protected Boolean isDebug() { return this.debug; }

    protected void wgLog(String msg) {
        if (!this.debug) return;
        // 过长的日志拆分输出
        if (msg.length() > 4000) {
            Log.d(this.TAG, msg.substring(0, 4000));
            this.wgLog(msg.substring(4000));
        } else {
            Log.d(this.TAG, msg);
        }
    }

    protected void wgLogError(String msg, boolean upload) {
        // Writes at error level whether or not debug is on.
        Log.e(this.TAG, msg);
    }

    /**
     * Cached identifier; an empty string means not yet computed.
     */
    private String deviceId = "";

    // 结果缓存在 deviceId 中
    protected String getIdentifier() {
        // A non-empty cache returns at once, so the lookups rerun only while every source has
        // yielded an empty result.
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        String tmp;
        try {
            tmp = DeviceIdentifier.getAndroidID(mainActive);
            // Sources are tried in order: Android ID, then OAID, then GUID, each only when the
            // ones before produced an empty value.
            if (!TextUtils.isEmpty(tmp)) {
                deviceId = md5(tmp);
            }
            wgLog("Android ID： " + deviceId);

            if (TextUtils.isEmpty(deviceId)) {
                // md5 turns an empty or null source into an empty string, which is what lets
                // control fall through to the next source.
                deviceId = md5(DeviceIdentifier.getOAID(mainActive));
            }

            if (TextUtils.isEmpty(deviceId)) {
                deviceId = md5(DeviceIdentifier.getGUID(mainActive));
            }

            wgLog("设备唯一标识为： " + deviceId);
            return deviceId;
        } catch (Exception e) {
            wgLogError("获取设备ID出错" + e.getMessage(), false);
            // On an exception the empty result is not cached, so the next call tries again.
            return "";
        }
    }

    protected String bundleId() { return this.mainActive.getPackageName(); }

    /**
     * Returns the uppercase hex MD5 of the string's bytes in the platform default charset, or an
     * empty string for empty input or when MD5 is unavailable.
     */
    private String md5(String s) {
        if (TextUtils.isEmpty(s)) return "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(s.getBytes());
            String result = "";
            for (byte b : bytes) {
                // Masking with 0xff makes a negative byte such as -1 print as ff instead of a
                // sign-extended value, and 0x0a pads to 0a below.
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            return result.toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            Log.e(this.TAG, "获取设备ID MD5" + e.getMessage());
        }
        return "";
    }

    protected void exit() {
        mainActive.finish();
        // Finishing alone would leave the process running; System.exit(0) ends it right after the
        // activity is asked to close.
        System.exit(0);
    }

    protected void onBackPressed() {}

    protected void onDestroy() {}

    protected void onPause() {}

    protected void onRestart() {}

    protected void onResume() {}

    protected void onStart() {}

    protected void onStop() {}

    /**
     * Returns the file path of the app's installed package archive.
     */
    protected String localPath() { return this.mainActive.getPackageCodePath(); }

    /**
     * Overwrites the first four bytes in place with the low 8 bits of seeds 0 to 3; a seed of 300
     * becomes (byte)300, which is 44. Data shorter than four bytes comes back untouched. If seeds
     * holds fewer than four entries or a non-integer, the catch stops at that index, so with seeds
     * [1,2] only bytes 0 and 1 change.
     */
    private byte[] seedBytes(byte[] data, JSONArray seeds) {
        if (data.length < 4) return data;
        try {
            data[0] = (byte) seeds.getInt(0);
            data[1] = (byte) seeds.getInt(1);
            data[2] = (byte) seeds.getInt(2);
            data[3] = (byte) seeds.getInt(3);
        } catch (Exception e) {

        }
        return data;
    }

    /**
     * Expects JSON with p0 as the callback index, p1 an asset path, p2 the seed array and p3 a
     * digest name. The read and hash run on a new thread, so this method returns before the result
     * exists.
     */
    protected void utilV0(String params) {
        try {
            final String args = params;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // 获取回调索引
                    String p0;
                    try {
                        JSONObject json = new JSONObject(args);
                        p0 = json.getString("p0");
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                        // Without p0 there is nowhere to send a result, so the thread only logs
                        // and stops.
                        return;
                    }

                    String jsonafter = "";
                    try {
                        JSONObject in = new JSONObject(args);
                        // 输入文件
                        String p1file = in.getString("p1");
                        // 种子
                        JSONArray p2seeds = in.getJSONArray("p2");
                        // 算法
                        String p3mode = in.getString("p3");

                        AssetManager ass = mainActive.getAssets();
                        InputStream is = ass.open(p1file);

                        byte[] bytes = readAllBytes(is);
                        bytes = seedBytes(bytes, p2seeds);

                        is.close();
                        jsonafter = bytesToString(bytes, p3mode);

                    } catch (Exception e) {
                        // Errors become a message starting with "utilV0 " and go through the same
                        // callback as a digest, so the JS side tells them apart by content.
                        jsonafter = "utilV0 " + e.getMessage();
                        Log.e(TAG, jsonafter);
                    }

                    wrapUtilResult(p0, jsonafter);

                }
            };

            Thread myThread = new Thread(runnable);//创建线程
            myThread.start();//启动线程

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Same flow as utilV0, but p1 is a zip file path, p3 the entry name inside it and p4 the
     * digest name.
     */
    protected void utilV1(String params) {
        try {
            final String args = params;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // 获取回调索引
                    String p0;
                    try {
                        JSONObject json = new JSONObject(args);
                        p0 = json.getString("p0");
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                        return;
                    }

                    String jsonafter = "";
                    try {
                        JSONObject in = new JSONObject(args);
                        // 输入文件
                        String p1file = in.getString("p1");
                        // 种子
                        JSONArray p2seeds = in.getJSONArray("p2");
                        // 内部文件路径
                        String p3path = in.getString("p3");
                        // 算法
                        String p4mode = in.getString("p4");

                        ZipFile zip = new ZipFile(p1file);
                        try {
                            ZipEntry entry = zip.getEntry(p3path);
                            InputStream is = zip.getInputStream(entry);
                            byte[] bytes = readAllBytes(is);
                            bytes = seedBytes(bytes, p2seeds);

                            is.close();
                            jsonafter = bytesToString(bytes, p4mode);
                        } finally {
                            // Runs whether the read or the hash succeeds or throws, so the archive
                            // is closed before the result is sent.
                            zip.close();
                        }

                    } catch (Exception e) {
                        jsonafter = "utilV1 " + e.getMessage();
                        Log.e(TAG, jsonafter);
                    }

                    wrapUtilResult(p0, jsonafter);


                }
            };

            Thread myThread = new Thread(runnable);//创建线程
            myThread.start();//启动线程

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Same flow as utilV0, but p1 is a plain filesystem path opened directly.
     */
    protected void utilV2(String params) {
        try {
            final String args = params;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // 获取回调索引
                    String p0;
                    try {
                        JSONObject json = new JSONObject(args);
                        p0 = json.getString("p0");
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                        return;
                    }

                    String jsonafter = "";
                    try {
                        JSONObject in = new JSONObject(args);
                        // 输入文件
                        String p1file = in.getString("p1");
                        // 种子
                        JSONArray p2seeds = in.getJSONArray("p2");
                        // 算法
                        String p3mode = in.getString("p3");

                        InputStream is = new FileInputStream(p1file);

                        byte[] bytes = readAllBytes(is);
                        bytes = seedBytes(bytes, p2seeds);
                        is.close();

                        jsonafter = bytesToString(bytes, p3mode);

                    } catch (Exception e) {
                        jsonafter = "utilV2 " + e.getMessage();
                        Log.e(TAG, jsonafter);
                    }

                    wrapUtilResult(p0, jsonafter);

                }
            };

            Thread myThread = new Thread(runnable);//创建线程
            myThread.start();//启动线程

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

    }

    // 读取流中的全部数据
    protected byte[] readAllBytes(InputStream fis) {
        try {
            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384];
            int len = 0;
            while (true) {
                len = fis.read(buffer, 0, 16384);
                if (len == -1) {
                    break;
                }
                bytesOut.write(buffer, 0, len);
            }

            return bytesOut.toByteArray();


        } catch (Exception e) {
            Log.e(TAG, "readAllBytes " + e.getMessage());
            try {
                fis.close();
            } catch (Exception ignored) {
            }
            throw new RuntimeException("readAllBytes " + e.getMessage(), e);
        }

    }

    /**
     * The mode must be a name MessageDigest accepts, such as MD5, which gives 32 hex characters,
     * or SHA-256, which gives 64.
     */
    protected String bytesToString(byte[] bytes, String mode) {
        StringBuilder stringBuilder = new StringBuilder();
        // 获取摘要器 MessageDigest

        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance(mode);
            // 通过摘要器对象，对数组中的数字进行摘要的操作
            messageDigest.update(bytes);
        } catch (NoSuchAlgorithmException e) {

        }
        if (null != messageDigest) {
            // 计算摘要
            byte[] digest = messageDigest.digest();

            // 遍历摘要结果，逐字节转为两位十六进制
            for (byte b : digest) {
                // The byte -1 formats as FF and the byte 10 as 0A, matching md5's uppercase
                // two-digit output.
                stringBuilder.append(String.format("%02X", b));
            }
        }
        // 大写十六进制的摘要结果，算法不可用时为空串
        return stringBuilder.toString();
    }


    /**
     * Builds {"p":index,"msg":result} and evaluates it as an argument to the function registered
     * as onUtil; with onUtil set to cb, index 3 and result AB the script is
     * cb({"p":"3","msg":"AB"});.
     */
    private void wrapUtilResult(String p, String msg) {
        try {
            JSONObject map = new JSONObject();
            map.put("p", p);
            map.put("msg", msg);
            // If onUtil was never registered, getJSCallback yields an empty name and the script
            // begins with the opening parenthesis.
            final String evalString =  WgSDKWrapper.getJSCallback("onUtil") + "("+ map +");";
            WgSDKWrapper.wgLog("工具结果 " + evalString);
            // The util threads are not the game thread, so the evaluation is posted to the game
            // thread instead of running here.
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    CocosJavascriptJavaBridge.evalString(evalString);
                }
            });

        } catch (Exception e) {
            WgSDKWrapper.wgLogErrorInternal("工具回调失败" + e.getMessage());
        }
    }

}
