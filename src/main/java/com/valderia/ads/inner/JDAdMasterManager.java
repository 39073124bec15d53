package com.valderia.ads.inner;

import android.app.Activity;
import android.content.Context;

import com.valderia.ads.common.AdMediationBean;
import com.valderia.ads.common.BaseMediationConfiguration;
import com.valderia.ads.common.LManager;
import com.valderia.ads.inner.banner.BannerAdManager;
import com.valderia.ads.inner.interstitial.InterstitialManager;
import com.valderia.ads.inner.reward.RewardAdManager;
import com.valderia.mediation.OnMediationInitialListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts the ads: the mediation SDK first, then the rewarded video, interstitial and banner
 * managers with that mediation's adapters.
 */
public class JDAdMasterManager {

    /**
     * A mediation of type T has its classes here as TConfiguration, TRewardedVideo,
     * TInterstitial and TBanner, for example TopOnCnConfiguration.
     */
    private static final String MEDIATION_PACKAGE = "com.valderia.mediation.";

    /**
     * The activity the ads were started on; banners are shown in its window.
     */
    public WeakReference<Context> contextWeakReference;

    /**
     * The started mediation's configuration; null before init.
     */
    private BaseMediationConfiguration configuration;

    private static class Holder {
        static final JDAdMasterManager instance = new JDAdMasterManager();
    }

    private JDAdMasterManager() {
    }

    public static JDAdMasterManager getInstance() {
        return Holder.instance;
    }

    /**
     * Starts the mediation that bean names; once it is up, each manager gets its adapter class and
     * the bean's placement ids. A mediation whose configuration class is missing is reported as
     * an init failure.
     */
    public void init(final Activity activity, final AdMediationBean bean) {
        contextWeakReference = new WeakReference<Context>(activity);
        final String prefix = MEDIATION_PACKAGE + bean.getType();
        try {
            configuration = Reflection.instantiateClassWithEmptyConstructor(prefix + "Configuration", BaseMediationConfiguration.class);
        } catch (Exception e) {
            LManager.ErasuperInitFailed(e.toString(), -1);
            return;
        }
        Map<String, String> mediationConfig = new HashMap<>();
        mediationConfig.put("appId", bean.getAppId());
        mediationConfig.put("extra_appKey", bean.getExtraAppKey());
        configuration.initializeMediationSDK(activity, mediationConfig, new OnMediationInitialListener() {
            @Override
            public void onFinished() {
                Map<String, String> adParams = new HashMap<>();
                adParams.put("rewarded_placementId", bean.getRewardedPlacementId());
                adParams.put("inter_placementId", bean.getInterPlacementId());
                adParams.put("banner_placementId", bean.getBannerPlacementId());
                RewardAdManager.onFinished(activity, prefix + "RewardedVideo", adParams);
                InterstitialManager.onFinished(activity, prefix + "Interstitial", adParams);
                BannerAdManager.onFinished(activity, prefix + "Banner", adParams);
            }
        });
    }

    /**
     * Sends the player's segment values, read again from the stored attribution, to the started
     * mediation.
     */
    public void uploadUserInfo(Context context) {
        if (configuration != null) {
            configuration.uploadUserInfo(context);
        }
    }
}
