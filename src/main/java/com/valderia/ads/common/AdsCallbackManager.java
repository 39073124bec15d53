/*
 * Static registry of the ad event listeners shared across the ad module. Callers register
 * rewarded-video and interstitial listeners through the setters. When none is set, the getters
 * create and cache a listener whose methods do nothing, so callers never receive null. The banner
 * listener has no setter: it is built once on first request and forwards banner lifecycle events
 * to LManager tracking and to BannerAdManager, which attaches or removes the view.
 */
package com.valderia.ads.common;

import android.view.View;

import com.valderia.ads.inner.banner.BannerAdManager;
import com.valderia.ads.inner.banner.BannerInnerListener;
import com.branelin.BraneLinInterstitialAdListener;
import com.branelin.BraneLinRewardedVideoListener;
import com.branelin.BranelinAdInfo;

public class AdsCallbackManager {

	/**
	 * Null until set; getRewardedVideoListener fills it with a no-op listener on demand.
	 */
	private static BraneLinRewardedVideoListener rewardedVideoListener;
	private static BraneLinInterstitialAdListener interstitialAdListener;

	private static BannerInnerListener bannerListener;
	/**
	 * Holds the last banner info reported by onBannerShow. It starts as a fresh info object rather
	 * than null.
	 */
	public static BranelinAdInfo bannerAdInfo = new BranelinAdInfo();

	public static BraneLinRewardedVideoListener getRewardedVideoListener()
	{
		// A missing listener is logged as an error and then replaced by a cached no-op, so event
		// dispatch can go on. A later call to setRewardedVideoListener overrides it.
		if(rewardedVideoListener == null)
		{
			LManager.elog("AdsCallbackManager getRewardedVideoListener listener is null");
			rewardedVideoListener = new BraneLinRewardedVideoListener() {
				@Override public void onRewardedVideoLoadSuccess(String entrance, BranelinAdInfo info) { }

				@Override public void onRewardedVideoLoadFailure(String entrance, int errorCode, String errorMessage) { }

				@Override public void onRewardedVideoStarted(String entrance, BranelinAdInfo info) { }

				@Override public void onRewardedVideoPlaybackError(String entrance, int errorCode, String errorMessage) { }

				@Override public void onRewardedVideoCompleted(String entrance, BranelinAdInfo info) { }

				@Override public void onRewardedVideoClicked(String entrance, BranelinAdInfo info) { }

				@Override public void onRewardedVideoClosed(String entrance, BranelinAdInfo info) { }
			};
			return rewardedVideoListener;
		}
		return rewardedVideoListener;
	}
	/**
	 * Passing null clears the listener, so the next getter call builds a new no-op one.
	 */
	public static void setRewardedVideoListener(final BraneLinRewardedVideoListener listener) {
		rewardedVideoListener = listener;
	}

	public static BraneLinInterstitialAdListener getInterstitialAdListener() {
		// Unlike the rewarded getter, this fallback is created silently, with no error log.
		if(interstitialAdListener == null)
		{
			interstitialAdListener = new BraneLinInterstitialAdListener() {
				@Override
				public void onInterstitialLoaded(String location, BranelinAdInfo info) {

				}

				@Override
				public void onInterstitialFailed(String location, int errorCode, String errorMessage) {

				}

				@Override
				public void onInterstitialShown(String location, BranelinAdInfo info) {

				}

				@Override
				public void onInterstitialClicked(String location, BranelinAdInfo info) {

				}

				@Override
				public void onInterstitialDismissed(String location, BranelinAdInfo info) {

				}
			};
		}
		return interstitialAdListener;
	}
	public static void setInterstitialAdListener(BraneLinInterstitialAdListener interstitialAdListener) {
		AdsCallbackManager.interstitialAdListener = interstitialAdListener;
	}

	public static BannerInnerListener getBannerListener(){
		LManager.ilog("AdsCallbackManager BannerInnerListener getBannerListener");
		if(bannerListener == null){
			// Created lazily and kept afterwards; every later call returns this same instance.
			bannerListener = new BannerInnerListener() {

				@Override
				public void onBannerStartLoad(BranelinAdInfo branelinAdInfo) {
					LManager.ErasuperStartLoadAd(LManager.AD_BANNER, branelinAdInfo.getAdUnitId());
				}

				@Override
				public void onBannerSuccessLoad(BranelinAdInfo branelinAdInfo , View bannerView) {
					LManager.ilog("AdsCallbackManager BannerInnerListener onBannerStartLoad");
					LManager.ErasuperSuccLoadAd(LManager.AD_BANNER, branelinAdInfo.getAdUnitId(), branelinAdInfo);
					// The success event is logged before the loaded view is handed to
					// BannerAdManager for attaching.
					BannerAdManager.attachToWindow(bannerView);
				}

				@Override
				public void onBannerFailed(BranelinAdInfo branelinAdInfo , int errorCode, String errorMsg) {
					LManager.ErasuperFailLoadAd(LManager.AD_BANNER, branelinAdInfo.getAdUnitId(), errorCode, errorMsg);
				}

				@Override public void onBannerAutoRefreshFail() {}

				@Override public void onBannerAutoRefreshed() {}

				@Override
				public void onBannerClicked(BranelinAdInfo branelinAdInfo) {
					LManager.EraSuperClickAd(LManager.AD_BANNER, branelinAdInfo.getAdUnitId(), branelinAdInfo);
				}

				@Override
				public void onBannerShow(BranelinAdInfo branelinAdInfo) {
					// Saved before tracking, so code that reads bannerAdInfo sees the banner
					// currently on screen.
					AdsCallbackManager.bannerAdInfo = branelinAdInfo;
					LManager.ErasuperStartPlayAd(LManager.AD_BANNER, branelinAdInfo.getAdUnitId(), branelinAdInfo);
				}

				@Override
				public void onBannerClose(BranelinAdInfo branelinAdInfo) {
					// Closing only removes the banner through BannerAdManager; no close event is
					// tracked here.
					BannerAdManager.dismissBanner();
				}
			};
		}
		return bannerListener;
	}

}
