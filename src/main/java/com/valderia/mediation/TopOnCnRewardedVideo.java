/*
 * Adapts the AnyThink auto-loading rewarded video API to the CustomEventRewardedVideo interface.
 * loadCustomEvent stores the activity and placement id and registers that single placement for
 * automatic loading. Load results go both to LManager's reporting hooks and to the shared rewarded
 * video listener from AdsCallbackManager. showVideo plays only when hasVideo reports a ready ad,
 * and its event listener turns each ATAdInfo into a BranelinAdInfo through generateAdInfo before
 * reporting start, failure, click, reward and close. Each play start also updates two running
 * totals kept in preferences: the number of rewarded plays and the summed eCPM.
 */
package com.valderia.mediation;

import android.app.Activity;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAutoAd;
import com.anythink.rewardvideo.api.ATRewardVideoAutoEventListener;
import com.anythink.rewardvideo.api.ATRewardVideoAutoLoadListener;
import com.valderia.ads.common.AdsCallbackManager;
import com.valderia.ads.common.LManager;
import com.valderia.ads.inner.reward.CustomEventRewardedVideo;
import com.valderia.ads.report.AdContentReportService;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.mediation.utils.ToponErrorUtil;
import com.branelin.BranelinAdInfo;

import java.util.Map;

public class TopOnCnRewardedVideo implements CustomEventRewardedVideo {
    /**
     * Set by loadCustomEvent; showVideo and the preference counters rely on it, so loading must
     * come before showing.
     */
    private Activity mActivity;
    private String rewardPlacementId;
    /**
     * These preference keys do not include the placement id, so the totals add up across every
     * placement and every instance of this class.
     */
    private final String topon_totalRewardIndex = "topon_totalRewardIndex";
    private final String topon_totalEcpmSum = "topon_totalEcpmSum";

    @Override
    public void loadCustomEvent(Activity launcherActivity, Map<String, String> localExtras) {
        // If the key is missing, the placement id is null.
        rewardPlacementId = localExtras.get("rewarded_placementId");
        LManager.ilog("TopOnCnRewardedVideo---loadCustomEvent:" + rewardPlacementId);

        this.mActivity = launcherActivity;
        //ERA-SUPER-START
        LManager.ErasuperStartLoadAd("rewardedVideo", rewardPlacementId);

        // Auto-load takes an array of placements; only this one is registered.
        ATRewardVideoAutoAd.init(launcherActivity, new String[]{rewardPlacementId}, new ATRewardVideoAutoLoadListener() {
            @Override
            public void onRewardVideoAutoLoaded(String s) {
                LManager.elog("TopOnCnRewardedVideo---onRewardVideoAutoLoaded");

                //ERA-SUPER-SUCC
                BranelinAdInfo eraSuperAdObj = new BranelinAdInfo("topon", rewardPlacementId, rewardPlacementId, "");
                // The loaded callback has no ATAdInfo, so this object holds only "topon", the
                // placement id twice and an empty eCPM, like generateAdInfo's null branch; the
                // same object goes to both reporting and the listener.
                LManager.ErasuperSuccLoadAd("rewardedVideo", rewardPlacementId, eraSuperAdObj);

                AdsCallbackManager.getRewardedVideoListener().onRewardedVideoLoadSuccess(LManager.gameEntry, eraSuperAdObj);
            }

            @Override
            public void onRewardVideoAutoLoadFail(String s, AdError adError) {
                LManager.elog("TopOnCnRewardedVideo---onRewardVideoAutoLoadFail---code:" + adError.getCode() + "---message:" + adError.getDesc() + "---fullMsg:" + adError.getFullErrorInfo());
                // The SDK's error code is converted with ToponErrorUtil.errorCodeToInt; the
                // listener is notified before the failure is reported, the reverse of the success
                // path's order.
                AdsCallbackManager.getRewardedVideoListener().onRewardedVideoLoadFailure(LManager.gameEntry, ToponErrorUtil.errorCodeToInt(adError.getCode()), adError.getDesc() + "---fullMsg:" + adError.getFullErrorInfo());

                //ERA-SUPER-FAIL
                LManager.ErasuperFailLoadAd("rewardedVideo", rewardPlacementId, ToponErrorUtil.errorCodeToInt(adError.getCode()), adError.getDesc() + "---fullMsg:" + adError.getFullErrorInfo());
            }
        });
    }

    @Override
    public void showVideo() {
        // If no ad is ready, the method returns without any callback to the listener.
        if (hasVideo()) {
            ATRewardVideoAutoAd.show(mActivity, rewardPlacementId, new ATRewardVideoAutoEventListener() {
                @Override
                public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
                    LManager.ilog("TopOnCnRewardedVideo---onRewardedVideoAdPlayStart atAdInfo:" + atAdInfo.toString());
                    BranelinAdInfo eraSuperAdObj = generateAdInfo(atAdInfo, rewardPlacementId);
                    AdsCallbackManager.getRewardedVideoListener().onRewardedVideoStarted(LManager.gameEntry, eraSuperAdObj);
                    // The eCPM is scaled by 100 before it is added; for example, an eCPM of 2.5
                    // adds 250.0 to the total.
                    double ecpm = atAdInfo.getEcpm() * 100;
                    // Read, increment and write back: a stored 4 becomes 5, and 5 is attached to
                    // this play.
                    int totalIndex = PreferencesUtil.getInt(mActivity, topon_totalRewardIndex, 0);
                    totalIndex += 1;
                    PreferencesUtil.putInt(mActivity, topon_totalRewardIndex, totalIndex);
                    eraSuperAdObj.setTotalRewardIndex(String.valueOf(totalIndex));
                    LManager.elog("TopOnCnRewardedVideo---onRewardedVideoAdPlayStart totalRewardIndex:" + totalIndex);

                    // The sum is stored as a float, so each write narrows the double; for example,
                    // a stored 250.0 plus 120.0 writes 370.0 and reports "370.0".
                    double totalEcpmSum = PreferencesUtil.getFloat(mActivity, topon_totalEcpmSum, 0f);
                    totalEcpmSum = totalEcpmSum + ecpm;
                    PreferencesUtil.putFloat(mActivity, topon_totalEcpmSum, (float) totalEcpmSum);
                    eraSuperAdObj.setTotalEcpmSum(String.valueOf(totalEcpmSum));
                    LManager.elog("TopOnCnRewardedVideo---onRewardedVideoAdPlayStart totalEcpmSum:" + totalEcpmSum);

                    // Play start is reported only after both totals are set, so the reported
                    // object carries them.
                    LManager.ErasuperStartPlayAd("rewardedVideo", rewardPlacementId, eraSuperAdObj);
                    AdContentReportService.getInstance().reportAdContent(eraSuperAdObj);
                }

                // Left empty; completion is reported from onReward instead.
                @Override
                public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
                }

                @Override
                public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
                    LManager.elog("TopOnCnRewardedVideo---onRewardedVideoAdPlayFailed---code:" + adError.getCode() + "---message:" + adError.getDesc() + "---fullMsg:" + adError.getFullErrorInfo());
                    // generateAdInfo also handles a null ATAdInfo, falling back to info built from
                    // the placement id alone.
                    LManager.ErasuperFailPlayAd("rewardedVideo", rewardPlacementId, generateAdInfo(atAdInfo, rewardPlacementId), ToponErrorUtil.errorCodeToInt(adError.getCode()), adError.getDesc() + "---fullMsg:" + adError.getFullErrorInfo());
                    AdsCallbackManager.getRewardedVideoListener().onRewardedVideoPlaybackError(LManager.gameEntry, ToponErrorUtil.errorCodeToInt(adError.getCode()), adError.getDesc() + "---fullMsg:" + adError.getFullErrorInfo());
                }

                @Override
                public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
                    LManager.ilog("TopOnCnRewardedVideo---onRewardedVideoAdClosed");
                    BranelinAdInfo eraSuperAdObj = generateAdInfo(atAdInfo, rewardPlacementId);
                    LManager.EraSuperClosePlayAd("rewardedVideo", rewardPlacementId, eraSuperAdObj);
                    AdsCallbackManager.getRewardedVideoListener().onRewardedVideoClosed(LManager.gameEntry, eraSuperAdObj);

                }

                @Override
                public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
                    LManager.ilog("TopOnCnRewardedVideo---onRewardedVideoAdPlayClicked");

                    BranelinAdInfo eraSuperAdObj = generateAdInfo(atAdInfo, rewardPlacementId);
                    LManager.EraSuperClickAd("rewardedVideo", rewardPlacementId, eraSuperAdObj);

                    AdsCallbackManager.getRewardedVideoListener().onRewardedVideoClicked(LManager.gameEntry, eraSuperAdObj);
                }

                // The reward grant is what the listener receives as completion.
                @Override
                public void onReward(ATAdInfo atAdInfo) {
                    LManager.ilog("TopOnCnRewardedVideo---onReward");
                    BranelinAdInfo eraSuperAdObj = generateAdInfo(atAdInfo, rewardPlacementId);
                    LManager.EraSuperFinishPlayAd("rewardedVideo", rewardPlacementId, eraSuperAdObj);
                    AdsCallbackManager.getRewardedVideoListener().onRewardedVideoCompleted(LManager.gameEntry, eraSuperAdObj);
                }
            });
        }
    }

    @Override
    public boolean hasVideo() {
        // Readiness comes from the SDK's auto-load cache for this placement, not from any state
        // held in this class.
        return ATRewardVideoAutoAd.isAdReady(rewardPlacementId);
    }

    /**
     * This class holds nothing that needs releasing.
     */
    @Override
    public void onInvalidate() {
    }

    /**
     * Builds the reporting object from the shown ad: the network firm id as level, the network's
     * placement id, the mediation placement id, and the eCPM times 100 as a string, so an eCPM of
     * 1.5 gives "150.0". The ATAdInfo text is attached as native ad info. A null provider gives
     * the same placement-only object that the load path builds.
     */
    private BranelinAdInfo generateAdInfo(ATAdInfo provider, String adUnitId) {
        BranelinAdInfo eraSuperAdObj;
        if (provider != null) {
            String level = String.valueOf(provider.getNetworkFirmId());
            String network_unit_id = provider.getNetworkPlacementId();
            double ecpmFloor = provider.getEcpm() * 100.0;
            eraSuperAdObj = new BranelinAdInfo(level, network_unit_id, adUnitId, String.valueOf(ecpmFloor));

            eraSuperAdObj.setNativeAdInfo(provider.toString());
        } else {
            eraSuperAdObj = new BranelinAdInfo("topon", adUnitId, adUnitId, "");
        }

        LManager.elog("TopOnCnRewardedVideo ATAdInfo:" + eraSuperAdObj);

        return eraSuperAdObj;
    }
}
