/*
 * Singleton entry point for the H5 payment channel: a nested holder class creates the single
 * instance when `getInstance` first reaches it. `paymentInit` does nothing, and `startPay`
 * forwards the pay info and listener to `ChnH5PayActivity.start`.
 */
package com.branelin.sdk.purchase.chn_h5;

import android.content.Context;

import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class ChnH5PayManager extends BasePayManager {

	private ChnH5PayManager() {}

	public static ChnH5PayManager getInstance() {
		return ChnH5PayManager.Instance.instance;
	}

	public static class Instance {
		static ChnH5PayManager instance = new ChnH5PayManager();
	}

	/**
	 * This channel needs no setup step, so the listener goes unused here.
	 */
	@Override
	public void paymentInit(Context context, OnPayResultInternalListener listener) {
	}

	@Override
	public void startPay(Context context, final BranelinPayInfo branelinPayInfo, boolean isFromInit,
			final OnPayResultInternalListener listener) {
		ChnH5PayActivity.start(context, branelinPayInfo, false, listener);
	}
}
