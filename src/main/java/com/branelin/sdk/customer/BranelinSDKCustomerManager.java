package com.branelin.sdk.customer;

import android.content.Context;

import com.IPublic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 工具类：客服相关
 */
public class BranelinSDKCustomerManager implements IPublic {
    public static final int CUSTOMER_ORIENTATION_AUTO = 0;
    public static final int CUSTOMER_ORIENTATION_VERTICAL = 1;
    public static final int CUSTOMER_ORIENTATION_HORIZONTAL = 2;


    private static List<BranelinSDKCustomerUnreadMessageCallback> customerUnreadMessageCallbackList = new ArrayList<>();

    /**
     * 跳转到客服页面（默认为竖屏）
     *
     * @param context Activity
     */
    public static void launchCustomer(Context context) {
        launchCustomer(context, CUSTOMER_ORIENTATION_VERTICAL);
    }

    /**
     * 跳转到客服页面, pageOrientation 参数指定客服页面的屏幕方向。
     *
     * @param context         Activity
     * @param pageOrientation 客服页面的屏幕方向, 0:自适应手机转屏 1(默认):强制竖屏 2:强制横屏
     */
    public static void launchCustomer(Context context, int pageOrientation) {
        CSerManager.launchCustomer(context, pageOrientation);
    }

    /**
     * 根据 pageType 跳转到客服页面内某个具体的子页面（竖屏）。
     *
     * @param context      activity
     * @param pageType     指定某个页面的 key
     * @param originalData 附加信息
     */
    public static void launchCustomerWithTransitPage(Context context, String pageType, String email, Map<String, String> originalData) {
        CSerManager.launchCustomerWithTransitPage(context, pageType, email, originalData, CUSTOMER_ORIENTATION_VERTICAL);
    }

    /**
     * 根据 pageType 跳转到客服页面内某个具体的子页面。
     *
     * @param context         Activity
     * @param pageType        指定某个页面的 key
     * @param originalData    附加信息
     * @param pageOrientation 客服页面的屏幕方向, 0:自适应手机转屏 1:强制竖屏 2:强制横屏
     */
    public static void launchCustomerWithTransitPage(Context context, String pageType, String email, Map<String, String> originalData, int pageOrientation) {
        CSerManager.launchCustomerWithTransitPage(context, pageType, email, originalData, pageOrientation);
    }

    /**
     * 取消客服红点监听
     *
     * @param listener 移除回调
     */
    public static void removeCustomerUnreadMessageCallback(BranelinSDKCustomerUnreadMessageCallback listener) {
        if (listener != null) customerUnreadMessageCallbackList.remove(listener);
    }

    /**
     * 监听客服红点变化事件
     *
     * @param listener 事件监听
     */
    public static void setCustomerUnreadMessageCallback(final BranelinSDKCustomerUnreadMessageCallback listener) {
        if (listener != null) {
            customerUnreadMessageCallbackList.add(listener);
            CSerLoopManager.getInstance().setListener(customerUnreadMessageCallbackList);
            CSerManager.setCallback(customerUnreadMessageCallbackList);
        }
    }


}
