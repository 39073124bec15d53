/*
 * A process-wide singleton that tracks the most recently created activity through Application
 * lifecycle callbacks and, on request, queues a reflective scan of that activity for ad content.
 * Of the callbacks, only onActivityCreated does work; it replaces a weak reference, so the service
 * does not keep the activity alive. reportAdContent does nothing until init has run and an
 * activity has been created. It queues work only when that activity's class name exactly matches
 * one of two fixed reward-video activity names. Scans run one at a time on a single background
 * thread.
 */
package com.valderia.ads.report;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.valderia.core.utils.LogUtil;
import com.branelin.BranelinAdInfo;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdContentReportService {
    private static final String TAG = "AdContentReport";
    private final static AdContentReportService instance = new AdContentReportService();
    /**
     * Stops a second set of callbacks from being registered when init is called again; the log
     * line before the check still runs on every call.
     */
    private boolean isInit;
    private WeakReference<Activity> mCurrActivityRef;
    /**
     * A single worker, so scans run in submission order and never overlap.
     */
    private final ExecutorService mSingleThreadPoolService = Executors.newSingleThreadExecutor();

    private AdContentReportService() {

    }

    public static AdContentReportService getInstance() {
        return instance;
    }

    public void init(final Application application) {
        LogUtil.i("AdContentReportService init");
        if (isInit) {
            return;
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                LogUtil.d(TAG,"onActivityCreated->activityName:" + activity.getClass().getName());
                mCurrActivityRef = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
        isInit = true;
    }

    public void reportAdContent(BranelinAdInfo adInfo) {
        if (mCurrActivityRef == null) {
            return ;
        }
        if(!isRewardActivity(mCurrActivityRef.get())){
            return ;
        }
        // GetAdContentThread serves only as a Runnable here: the executor calls its run() on the
        // worker and the Thread is never started. The task holds the current WeakReference object,
        // so later activity creations do not change what it scans.
        mSingleThreadPoolService.execute(new GetAdContentThread(mCurrActivityRef,adInfo));
    }

    /**
     * 判断是否是穿山甲、腾讯激励视频的activity类
     */
    private boolean isRewardActivity(Activity activity){
        if(activity == null){
            return false;
        }
        // Matching uses the exact fully qualified class name, so a subclass does not match; a
        // cleared reference returns false above.
        String currActivityName = activity.getClass().getName();
        // 穿山甲：com.bytedance.sdk.openadsdk.stub.activity.Stub_Standard_Portrait_Activity
        String cjsClassName = "com.bytedance.sdk.openadsdk.stub.activity.Stub_Standard_Portrait_Activity";

        // 腾讯：com.qq.e.ads.PortraitADActivity
        String gdtClassName = "com.qq.e.ads.PortraitADActivity";
        if(currActivityName.equals(cjsClassName)
        || currActivityName.equals(gdtClassName)){
            return true;
        }
        return false;
    }
}
