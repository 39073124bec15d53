/*
 * Hosts one H5 payment: `start` saves the caller's result listener in a static field and launches
 * this activity with the pay info and a flag as extras. `onCreate` builds a `ChnH5Payment` from
 * those extras. The create, resume, pause, result and destroy callbacks are then passed on to that
 * payment. The activity itself only spins a loading image while resumed and closes without a
 * transition when the payment calls `exit`.
 */
package com.branelin.sdk.purchase.chn_h5;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.branelin.sdk.purchase.BasePayActivity;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class ChnH5PayActivity extends BasePayActivity implements PaymentAction.PaymentUIAction {

	/**
	 * Static because an Intent cannot carry a listener object; a later call to `start` overwrites
	 * it, so only the newest caller's listener is held.
	 */
	static private BasePayManager.OnPayResultInternalListener resultListener;
	private static final String IS_FROM_INIT_KEY = "isFromInit";
	private PaymentAction payment;

	static public void start(Context context, BranelinPayInfo branelinPayInfo, boolean isFromInit,
			BasePayManager.OnPayResultInternalListener listener) {
		// Set before `startActivity` so it is already in place when `onCreate` passes it to the
		// payment.
		resultListener = listener;
		Intent intent = new Intent(context, ChnH5PayActivity.class);
		intent.putExtra(IS_FROM_INIT_KEY, isFromInit);
		intent.putExtra("payInfo", branelinPayInfo);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null) {
			// Both extras are read back with the same keys that `start` wrote.
			boolean isFromInit = intent.getBooleanExtra(IS_FROM_INIT_KEY, false);
			BranelinPayInfo branelinPayInfo = intent.getParcelableExtra("payInfo");
			payment = new ChnH5Payment(
					branelinPayInfo, this, isFromInit, resultListener);
			payment.onActivityCreate(this, savedInstanceState);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The spinner starts before the payment decides whether to schedule a receipt check.
		startRotateLoadingView();
		payment.onActivityResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopRotateLoadingView();
		payment.onActivityPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		payment.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		payment.onActivityDestroy(this);
		// Clearing the static field drops the reference to the caller once this activity is gone.
		resultListener = null;
	}

	@Override
	public void exit() {
		// Zero for both animations closes the screen with no transition.
		overridePendingTransition(0, 0);
		finish();
	}

	private void startRotateLoadingView() {
		// The view id is resolved by name at runtime; if no view with that id exists, the spinner
		// is simply skipped.
		ImageView view = ((ImageView)findViewById(
				getResources().getIdentifier("img_pay_loading", "id", getPackageName())));
		if (view == null) {
			return;
		}
		// Pivot type 1 is relative to the view itself, so 0.5f on both axes spins it around its
		// center: linear speed, restarting endlessly, one full turn every 500 ms.
		RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, 1, 0.5f, 1, 0.5f);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setRepeatMode(1);
		rotateAnimation.setRepeatCount(-1);
		rotateAnimation.setDuration(500);
		view.startAnimation(rotateAnimation);
	}

	private void stopRotateLoadingView() {
		ImageView view = ((ImageView)findViewById(
				getResources().getIdentifier("img_pay_loading", "id", getPackageName())));
		if (view == null) {
			return;
		}
		view.clearAnimation();
	}
}
