/*
 * Provides guest login with no credentials: each login resolves a visitor id and wraps it,
 * together with the caller's activity, in a VisitorAccount. The id is cached in preferences under
 * login_visitor_uuid. When no id is cached and is_find_visitor_id is not yet set, the task asks
 * CmdFindTourist using the device's Android id. Once that flag is set, a missing id is generated
 * locally at random instead. login and silentLogin differ only in the isSilently value they log,
 * and logout just logs and reports success.
 */
package com.branelin.sdk.login.visitor;

import android.app.Activity;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.device.FingerInfo;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdFindTourist;
import com.branelin.sdk.login.BaseAdditionLoginManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.SingleTask;
import com.branelin.sdk.task.TaskResult;

import java.util.HashMap;
import java.util.UUID;

public class VisitorLoginManager extends BaseAdditionLoginManager<VisitorAccount> {

	/**
	 * Created on the first getInstance call.
	 */
	private static VisitorLoginManager manager;

	private VisitorLoginManager() {
	}

	public static VisitorLoginManager getInstance() {

		if (manager == null) {
			manager = new VisitorLoginManager();
		}
		return manager;
	}

	@Override
	public void login(final Activity context, AdditionLoginListener<VisitorAccount> loginListener) {
		//sdk登陆
		BranelinSDKEvents.logSDKInfo("SDK_VisitorLogin", new HashMap() {{
			put("isSilently", false);
		}}, new BranelinSDKModuleInfo("sdk", "login"));
		startLoginTask(context, loginListener);
	}

	@Override
	public void silentLogin(final Activity context,
			AdditionLoginListener<VisitorAccount> loginListener) {
		//sdk登陆
		BranelinSDKEvents.logSDKInfo("SDK_VisitorLogin", new HashMap() {{
			put("isSilently", true);
		}}, new BranelinSDKModuleInfo("sdk", "login"));
		startLoginTask(context,loginListener);
	}

	@Override
	public void logout(Activity context, AdditionLogoutListener logoutListener) {
		//sdk登出
		BranelinSDKEvents.logSDKInfo("SDK_VisitorLogout", new BranelinSDKModuleInfo("sdk", "login"));
		if (logoutListener != null) {
			logoutListener.onSucceed();
		}
	}


	private void startLoginTask(final Activity activity,final AdditionLoginListener<VisitorAccount> mloginListener) {

		// A plain start info is enough, since the task only reads the context.
		final BaseTaskStartInfo startInfo = new BaseTaskStartInfo(activity);

		BaseTask.runTask(VisitorLoginTask.class, startInfo, new BaseTask.FinishListner<VisitorLoginFinishMessage>() {
			@Override
			public void onFinish(TaskResult<VisitorLoginFinishMessage> finishMessage) {
				if (mloginListener == null) {
					return;
				}

				if (finishMessage.isError()) {
					mloginListener.onFail(finishMessage.getErrorResult());

				} else {
					VisitorLoginFinishMessage finishResult = finishMessage.getFinishResult();
					// The account is built with the activity the caller passed in, not one taken
					// from the task result.
					VisitorAccount account = new VisitorAccount(activity,finishResult.getUuid());
					mloginListener.onSucceed(account);
				}
			}
		});
	}

	// --------------------- Task ------------------------------------
	public static abstract class VisitorAccountBaseTask<StartInfo extends BaseTaskStartInfo, FinishMessage> extends
			SingleTask<StartInfo, FinishMessage> {

		@Override
		protected Class<? extends SingleTask> getSingleTag() {
			return VisitorAccountBaseTask.class;
		}
	}

	public static class VisitorLoginTask extends VisitorAccountBaseTask<BaseTaskStartInfo, VisitorLoginFinishMessage> {

		@Override
		public String getTaskName() {
			return null;
		}

		/**
		 * Set by onStart or by the lookup callback, then sent in the finish message.
		 */
		private String uuid;

		@Override
		protected void onStart(final BaseTaskStartInfo startInfo,
				final CallbackHelper callbackHelper) {

			if (startInfo.getContext() == null) {
				callbackHelper.onError(BranelinSDKError
						.newBuilder(100002)
						.setClientMessage("Param Error:contextEmpty")
						.setErrorDomain("SDKErrorDomainSDKClient")
						.build());
				return;
			}

			if (!(startInfo.getContext() instanceof Activity)) {
				callbackHelper.onError(BranelinSDKError
						.newBuilder(100002)
						.setClientMessage("Param Error:contextNotActivity:" + startInfo.getContext().getClass().getName())
						.setErrorDomain("SDKErrorDomainSDKClient")
						.build());
				return;
			}


			BranelinSDKEvents.logSDKInfo("SDK_VisitorLogin", new BranelinSDKModuleInfo("sdk","wechatlogin"));

			uuid = PreferencesUtil.getString(startInfo.getContext(), "login_visitor_uuid");
			boolean isFindVisitor = PreferencesUtil.getBoolean(startInfo.getContext(), "is_find_visitor_id");

			// Three paths: a cached id finishes at once; no cached id and no lookup done yet
			// queries the server; no cached id after a completed lookup makes a random local id.
			if (StringUtil.isBlank(uuid)) {
				if (!isFindVisitor) {
					CmdFindTourist findTourist = new CmdFindTourist();
					String fingerId = FingerInfo.getFinger(startInfo.getContext()).getAndroid_id(startInfo.getContext());
					findTourist.fetchValidTouristId(fingerId, new CmdFindTourist.CmdFindTouristListener() {
						@Override
						public void onSuccess(String uid) {
							LogUtil.d("CmdFindTourist---onSuccess:" + uid);
							// A blank server answer falls back to a random id. Either way the id
							// is cached and the lookup is marked done, so later logins either
							// reuse it or skip the server.
							if (StringUtil.isBlank(uid)) {
								uuid = getRandomUUID();//本地生成缓存
							} else {
								uuid = uid;
							}
							PreferencesUtil.putString(startInfo.getContext(), "login_visitor_uuid", uuid);
							PreferencesUtil.putBoolean(startInfo.getContext(), "is_find_visitor_id", true);
							callbackHelper.onFinish(new VisitorLoginFinishMessage(uuid));
						}

						@Override
						public void onError(BranelinSDKError error) {
							// Nothing is written on error, so the flag stays false and the next
							// login asks the server again.
							callbackHelper.onError(error);
						}
					});

				} else {
					// The lookup flag is already true here, so only the new id is stored.
					uuid = getRandomUUID();
					PreferencesUtil.putString(startInfo.getContext(), "login_visitor_uuid", uuid);
					callbackHelper.onFinish(new VisitorLoginFinishMessage(uuid));
				}
			} else {
				callbackHelper.onFinish(new VisitorLoginFinishMessage(uuid));
			}
		}

		/**
		 * 获取随机的uuid
		 */
		private String getRandomUUID() {
			// Example: "123e4567-e89b-12d3-a456-426614174000" becomes
			// "123e4567e89b12d3a456426614174000", 32 hex characters.
			String nuuid = UUID.randomUUID().toString().replace("-", "");
			LogUtil.d("VisitorLoginManager---getPuid: " + nuuid);
			return nuuid;
		}
	}

	/**
	 * Carries the resolved visitor id from onStart to the finish listener in startLoginTask.
	 */
	private static class VisitorLoginFinishMessage {

		private String uuid;

		public VisitorLoginFinishMessage(String mUuid) {
			uuid = mUuid;
		}

		public String getUuid() {
			return uuid;
		}
	}

}
