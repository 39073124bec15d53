/*
 * Static entry points that forward each call unchanged to the singleton returned by
 * wgjodo.getInstance(), grouped by lifecycle, login, ads, payment, event logging, sharing,
 * community and customer support. Because every method is static, callers reach that singleton
 * without holding an instance. The wrapper keeps no state and checks nothing, so call order and
 * argument formats are whatever that singleton requires.
 */
package com.obvovan.branelin;

import com.cocos.lib.CocosActivity;

public class WgJodoWrapper {

    // 生命周期相关
    public static void onCreate(CocosActivity activity) {
        wgjodo.getInstance().onCreate(activity);
    }

    public static void init(String preParams) {
        wgjodo.getInstance().init(preParams);
    }

    public static void login() {
        wgjodo.getInstance().login();
    }

    public static void logout() {
        wgjodo.getInstance().logout();
    }

    public static void showAccountCenter() {
        wgjodo.getInstance().showAccountCenter();
    }

    public static void onPause() {
        wgjodo.getInstance().onPause();
    }

    public static void onResume() {
        wgjodo.getInstance().onResume();
    }

    // 广告
    public static void initAd() {
        wgjodo.getInstance().initAd();
    }

    /**
     * The answer comes straight from the singleton on each call; nothing is cached here.
     */
    public static boolean isVideoReady(String positionId) {
        return wgjodo.getInstance().isVideoReady(positionId);
    }

    public static void showRewardedVideoAd(String positionId) {
        wgjodo.getInstance().showRewardedVideoAd(positionId);
    }

    //支付
    public static void wgPay(final String orderInfo) {
        wgjodo.getInstance().wgPay(orderInfo);
    }

    // 事件埋点
    public static void logCustomEvent(String event) {
        wgjodo.getInstance().logCustomEvent(event);
    }

    public static void logPlayerInfo(String pi) {
        wgjodo.getInstance().logPlayerInfo(pi);
    }

    // 分享
    public static void shareToWechat(final String shareParams) {
        wgjodo.getInstance().shareToWechat(shareParams);
    }

    // 社群
    public static String getGroupQRCode() {
        // Returns the singleton's string as is, with no null or empty handling added here.
        return wgjodo.getInstance().getGroupQRCode();
    }

    // 客服
    public static void launchCustomer() {
        wgjodo.getInstance().launchCustomer();
    }
}
