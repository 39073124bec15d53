/*
 * Static facade over the package's wgsdk singleton: each method forwards to wgsdk.getInstance(),
 * whose protected members are reachable because both classes share this package. onCreate has to
 * run first, since it stores the activity that init, bundleId, localPath, exit and the util
 * methods use. preInit fills the callback-name table that getJSCallback reads and that wgsdk's
 * util results are reported through.
 */
package com.obvovan.wgsdk;

import com.cocos.lib.CocosActivity;

public class WgSDKWrapper {
    // 核心触发
    public static void onCreate(CocosActivity activity) {
        wgsdk.getInstance().onCreate(activity);
    }

    public static void preInit(String params) {
        wgsdk.getInstance().preInit(params);
    }

    public static void init() {
        wgsdk.getInstance().init();
    }

    public static void wgLog(String msg) {
        wgsdk.getInstance().wgLog(msg);
    }

    /**
     * Passes upload as true; wgLogErrorInternal below is the same call with false.
     */
    public static void wgLogError(String msg) {
        wgsdk.getInstance().wgLogError(msg, true);
    }

    public static void wgLogErrorInternal(String msg) {
        wgsdk.getInstance().wgLogError(msg, false);
    }

    public static void setDebug(boolean debug) {
        wgsdk.getInstance().setDebug(debug);
    }

    public static boolean isDebug() {
        return wgsdk.getInstance().isDebug();
    }

    // 能力触发
    public static String getIdentifier() {
        return wgsdk.getInstance().getIdentifier();
    }

    public static String bundleId() {
        return wgsdk.getInstance().bundleId();
    }

    public static String localPath() {
        return wgsdk.getInstance().localPath();
    }

    // V0工具
    public static void utilV0(String params) {
        wgsdk.getInstance().utilV0(params);
    }

    public static void utilV1(String params) {
        wgsdk.getInstance().utilV1(params);
    }

    public static void utilV2(String params) {
        wgsdk.getInstance().utilV2(params);
    }

    // 生命周期 界面触发
    public static void exit() {
        wgsdk.getInstance().exit();
    }

    public static void onStart() {
        wgsdk.getInstance().onStart();
    }

    public static void onPause() {
        wgsdk.getInstance().onPause();
    }

    public static void onResume() {
        wgsdk.getInstance().onResume();
    }

    public static void onStop() {
        wgsdk.getInstance().onStop();
    }

    public static void onDestroy() {
        wgsdk.getInstance().onDestroy();
    }

    public static void onBackPressed() {
        wgsdk.getInstance().onBackPressed();
    }

    public static void onRestart() {
        wgsdk.getInstance().onRestart();
    }

    /**
     * Returns the callback name registered under this key by preInit, or an empty string when the
     * key is missing or preInit has not stored a table.
     */
    public static String getJSCallback(String jsoncb) {
        return wgsdk.getInstance().getJSCallback(jsoncb);
    }

    public static CocosActivity getMainActivity() {
        // Reads the field directly, so this is null until onCreate has run.
        return wgsdk.getInstance().mainActive;
    }
}
