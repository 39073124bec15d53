/*
 * Forwards an activity result to the login and share managers once CmdAppinit has finished.
 * Because onAppinitError returns false, calling this before init ends in callbackHelper.onError. A
 * null start info is ignored.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;

import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.ActivityResultInfo;
import com.branelin.sdk.config.SubSDKConfigManager;
import com.branelin.sdk.login.facebook.FacebookLoginManager;
import com.branelin.sdk.login.twitter.TwitterLoginManager;
import com.branelin.sdk.social.share.AppShareManager;

public class CmdActivityResult extends AppinitDependentTask<ActivityResultInfo, Object> {

	@Override
	protected void onAppinitFinish(ActivityResultInfo startInfo, CallbackHelper callbackHelper) {
		if (null != startInfo) {
			String fbAppId = SubSDKConfigManager.getInstance().getStringConfig("facebook_appid", startInfo.getContext
					());// 判断是否有fb的信息，因为有的包没有或者是空
			// Facebook gets the result only when facebook_appid is configured and non-empty.
			// Twitter below is gated on its key not being blank, so a whitespace-only key also
			// skips it.
			if (!StringUtil.isNullOrEmpty(fbAppId)) {
				FacebookLoginManager.getInstance().onActivityResult((Activity) startInfo.getContext(), startInfo
						.getRequestCode(), startInfo.getResultCode(), startInfo.getData());
			}
			String twAppId = TwitterLoginManager.getInstance().getEncryptKey(); // 判断是否有tw的信息，因为有的包没有或者是空
			if (!StringUtil.isBlank(twAppId)) {
				TwitterLoginManager.getInstance().onActivityResult((Activity) startInfo.getContext(), startInfo
						.getRequestCode(), startInfo.getResultCode(), startInfo.getData());
			}
			// The share manager receives every result, with no configuration gate.
			AppShareManager.getInstance().onActivityResult(startInfo.getRequestCode(), startInfo.getResultCode(),
					startInfo.getData());
		}
	}

	@Override
	public String getTaskName() {
		return "CmdActivityResult";
	}

	@Override
	protected boolean onAppinitError(ActivityResultInfo startInfo, BranelinSDKError error) {
		return false;
	}
}
