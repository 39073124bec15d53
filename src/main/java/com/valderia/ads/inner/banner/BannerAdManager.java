/*
 * Shows one banner ad at a time as a floating window over the current activity. onFinished stores
 * the adapter class name and its parameters. showBanner creates that adapter by reflection and
 * asks it to load. attachToWindow wraps a view in a new FrameLayout and adds it to the window at
 * the top or bottom of the screen. The window manager, layout params, position and shown flag are
 * static state shared by these calls, and dismissBanner removes the frames that are still
 * attached.
 */
package com.valderia.ads.inner.banner;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.valderia.ads.common.AdsCallbackManager;
import com.valderia.ads.common.CustomEventADListener;
import com.valderia.ads.common.LManager;
import com.valderia.ads.inner.JDAdMasterManager;
import com.valderia.ads.inner.Reflection;
import com.valderia.core.utils.app.ThreadUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import androidx.core.view.ViewCompat;

public class BannerAdManager {

    /**
     * Adapter created in showBanner; dismissBanner calls onInvalidate on it and does nothing while
     * it is null.
     */
    private static CustomEventADListener customEventADListener;
    private static Map<String, String> adParams;//用于存储静态参数
    private static String className;
    /**
     * Set by every showBanner call, even one that returns early; attachToWindow reads it, 0
     * meaning bottom and any other value top.
     */
    private static int position;
    /**
     * Built in showBanner and read by attachToWindow and dismissBanner, so attachToWindow relies
     * on showBanner having run first.
     */
    private static WindowManager wmManager;
    private static WindowManager.LayoutParams wmParams;
    /**
     * True from a successful load until dismissBanner; while true, showBanner returns at once, so
     * only one load is started per shown banner.
     */
    private static boolean isBannerShown;

    /**
     * Frames added by attachToWindow since the last dismiss; dismissBanner empties it on the main
     * thread.
     */
    private static Set<FrameLayout> frameLayoutSet = new HashSet<>();

    /**
     * Only stores the values, and the activity is not used; a later call replaces what an earlier
     * one stored.
     */
    public static void onFinished(Activity activity, String className, Map<String, String> adParams) {
        BannerAdManager.className = className;
        BannerAdManager.adParams = adParams;
    }


    /**
     * 显示广告
     *
     * @param position 位置（取值：0,1）
     */
    public static void showBanner(int position) {
        // Stored before the guards, so even a call that returns early changes the side used by the
        // next attachToWindow.
        BannerAdManager.position = position;
        if (JDAdMasterManager.getInstance().contextWeakReference == null) return;
        if (JDAdMasterManager.getInstance().contextWeakReference.get() == null) return;
        if (className == null) return;
        if (adParams == null) return;
        if (isBannerShown == true) return;
        Activity activity = (Activity) JDAdMasterManager.getInstance().contextWeakReference.get();

        // Built from the current activity for each new banner.
        wmManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        wmParams = new WindowManager.LayoutParams();
        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        wmParams.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch-modal, so key input stays with the activity and touches
        // outside the banner reach the windows behind it.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        try {
            customEventADListener = Reflection.instantiateClassWithEmptyConstructor(className, CustomEventADListener.class);
            // Only banner_placementId is passed on; other entries of adParams are not forwarded.
            customEventADListener.loadCustomEvent(activity, new HashMap<String, String>() {{
                put("banner_placementId", adParams.get("banner_placementId"));
            }});

            // Set only after instantiation and loadCustomEvent both return; if either throws, the
            // flag stays false and a later showBanner tries again.
            isBannerShown = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call adds a new frame and window, so two calls before a dismiss show two banners at
     * once.
     */
    public static void attachToWindow(final View view) {

        // For example, showBanner(0) gives bottom-centre and showBanner(1) gives top-centre.
        if (position == 0) {
            wmParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        } else {
            wmParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;//设置悬浮的位置
        }

        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        final FrameLayout frameLayout = new FrameLayout(JDAdMasterManager.getInstance().contextWeakReference.get());
        frameLayout.addView(view, params);

        // Recorded before the window add is queued, so a dismiss queued afterwards on the main
        // thread finds this frame.
        frameLayoutSet.add(frameLayout);

        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                wmManager.addView(frameLayout, wmParams);
            }
        });

    }


    /**
     * Returns without effect unless a banner is marked shown and an adapter exists.
     */
    public static void dismissBanner() {
        if (JDAdMasterManager.getInstance().contextWeakReference == null) return;
        if (JDAdMasterManager.getInstance().contextWeakReference.get() == null) return;
        if (className == null) return;
        if (adParams == null) return;
        if (isBannerShown == false) return;
        if (customEventADListener == null) return;

        // Cleared before the queued removal runs, so a showBanner called in between may start a
        // new load.
        isBannerShown = false;
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (FrameLayout frameLayout : frameLayoutSet) {
                    frameLayout.removeAllViews();
                    // Only frames still in the window are removed, and only those trigger the
                    // close report and onInvalidate; detached frames are just emptied.
                    if (ViewCompat.isAttachedToWindow(frameLayout)) {//说明view是在界面上添加的状态
                        wmManager.removeView(frameLayout);
                        LManager.EraSuperClosePlayAd("banner", AdsCallbackManager.bannerAdInfo.getAdUnitId(), AdsCallbackManager.bannerAdInfo);
                        customEventADListener.onInvalidate();
                    }
                }
                // Cleared after the loop so the set is not changed while it is being iterated.
                frameLayoutSet.clear();
            }
        });
    }
}
