/*
 * Runs WeChat login as a task and bridges the results of the WeChat open SDK back into it. init
 * stores a SingleLoginTypeStartInfo in the singleton. The task reads its auth code, and
 * startLoginTask's listener reads its flags and context, so init must run before login. The task
 * either finishes at once when that auth code is non-blank, or it installs a bridging
 * loginListener, registers activity lifecycle callbacks and sends a SendAuth request through
 * getPermission. Results arrive through the WeChatLoginCallback methods, which unregister the
 * lifecycle callbacks and forward to loginListener, which in turn ends the task. The static fields
 * cancel, curApp and callbacks hold the state that these pieces share.
 */
package com.branelin.sdk.login.wechat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.device.Puid;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.SingleLoginTypeStartInfo;
import com.branelin.sdk.config.SubSDKConfigManager;
import com.branelin.sdk.login.BaseAdditionLoginManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.SingleTask;
import com.branelin.sdk.task.TaskResult;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatLoginManager extends BaseAdditionLoginManager<WeChatAccount> implements WeChatLoginCallback {
	/**
	 * Any activity pause clears this flag, and each resume runnable sets it back to true after its
	 * check. volatile makes writes from the lifecycle callbacks visible wherever the runnable
	 * runs.
	 */
	static volatile boolean cancel = true;
	private static final WeChatLoginManager manager = new WeChatLoginManager();

	public static WeChatLoginManager getInstance() {
		return manager;
	}
	/**
	 * The stored start info supplies the auth code checked by the task, and the force-link,
	 * user-verify, auth-code and context values used to build each WeChatAccount.
	 */
	public static void init(SingleLoginTypeStartInfo param) {
		manager.startInfo = param;
	}
	/**
	 * Set by each login task run and called by the WeChatLoginCallback methods. A run replaces the
	 * listener of any earlier run.
	 */
	private AdditionLoginListener<WeChatAccount> loginListener;
	private SingleLoginTypeStartInfo startInfo;
	public String wechatAppid;

	private boolean enable;
	/**
	 * Both fields are static so that the task's callbacks and the WeChatLoginCallback methods
	 * unregister the same registration. Each run overwrites them.
	 */
	private static Application curApp;
	private static Application.ActivityLifecycleCallbacks callbacks;



	@Override
	public void login(final Activity activity, final AdditionLoginListener<WeChatAccount> mloginListener) {
		startLoginTask(activity, false, mloginListener);

	}

	@Override
	public void logout(Activity context, AdditionLogoutListener logoutListener) {

	}

	@Override
	public void silentLogin(Activity context, AdditionLoginListener<WeChatAccount> loginListener) {
		startLoginTask(context, true, loginListener);
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public boolean isEnable() {
		return enable;
	}

	/**
	 * On success a new WeChatAccount is built from the finish message's code plus the manager's
	 * startInfo, not from the account given to loginListener. The puid therefore comes from
	 * startInfo's context.
	 */
	private void startLoginTask(Activity context, boolean isSilently, final AdditionLoginListener<WeChatAccount> mloginListener) {
		BaseTask.runTask(WeChatLoginTask.class, new WeChatLoginStartInfo(context, isSilently), new BaseTask.FinishListner<WeChatLoginFinishMessage>() {

			@Override
			public void onFinish(TaskResult<WeChatLoginFinishMessage> finishMessage) {
				LogUtil.i("wechat startLoginTask finish");
				if (mloginListener == null) {
					return;
				}
				if (finishMessage.isError()) {
					mloginListener.onFail(finishMessage.getErrorResult());
				} else {
					if (finishMessage.getFinishResult().isCancel()) {
						mloginListener.onCancel();
					} else {
						// On the already-authorised path the code is null, so the account's login
						// params are empty and only setAuthCode carries the stored auth code.
						mloginListener.onSucceed(
								new WeChatAccount(finishMessage.getFinishResult().getCode(), startInfo.isForceLink(), startInfo.isUserVerify(), startInfo.getAuthCode(), Puid.getPuid(startInfo.getContext())));
					}
				}
			}
		});
	}

	public static class WeChatLoginTask extends WeChatAccountBaseTask<WeChatLoginStartInfo, WeChatLoginFinishMessage> {

		@Override
		public String getTaskName(){
			return "WeChatLoginTask";
		}

		@Override
		protected void onStart(final WeChatLoginStartInfo startInfo, final CallbackHelper callbackHelper) {
					if (startInfo.getContext() == null) {
						callbackHelper.onError(BranelinSDKError.newBuilder(100002)
										.setClientMessage("contextEmpty")
										.setErrorDomain("SDKErrorDomainSDKClient")
										.build());
						return;
					}
					// The lifecycle and application lookups below cast the context to Activity, so
					// other Context types fail with 100002.
					if (!(startInfo.getContext() instanceof Activity)) {
						callbackHelper.onError(BranelinSDKError.newBuilder(100002)
										.setClientMessage("contextNotActivity:" + startInfo.getContext().getClass().getName())
										.setErrorDomain("SDKErrorDomainSDKClient")
										.build());
						return;
					}
					BranelinSDKEvents.logSDKInfo("SDK_WeChatLogin", new BranelinSDKModuleInfo("sdk", "wechatlogin"));

					// 已經授權
					if (!StringUtil.isBlank(manager.startInfo.getAuthCode())) {
						callbackHelper.onFinish(new WeChatLoginFinishMessage(null, false));
					} else {
						// The WeChatLoginCallback methods call this listener, and it turns their
						// outcomes into the task's finish or error. Only the code is taken from
						// the account it receives.
						manager.loginListener = new AdditionLoginListener<WeChatAccount>() {
							@Override
							public void onSucceed(WeChatAccount additionAccount) {
								LogUtil.i("wechat loginListener success");
								callbackHelper.onFinish(new WeChatLoginFinishMessage(additionAccount.getCode(), false));
							}

							@Override
							public void onFail(BranelinSDKError error) {
								LogUtil.i("wechat loginListener error");
								callbackHelper.onError(error);
							}

							@Override
							public void onCancel() {
								LogUtil.i("wechat loginListener cancel");
								callbackHelper.onFinish(new WeChatLoginFinishMessage(null, true));
							}
						};
						curApp = ((Activity) startInfo.getContext()).getApplication();
						callbacks = new Application.ActivityLifecycleCallbacks() {
							public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

							}

							public void onActivityStarted(Activity activity) {

							}

							public void onActivityResumed(final Activity activity) {
								LogUtil.d("WeChatLoginTask---onActivityResumed："+activity.getLocalClassName());

								ThreadUtil.runOnMainThread(new Runnable() {
									@Override
									public void run() {
										// The task finishes as cancelled only when the resumed
										// activity has the same local class name as the login
										// activity and no pause has cleared the flag since the
										// last reset. The callbacks are then unregistered.
										if (((Activity) startInfo.getContext()).getLocalClassName().equals(activity.getLocalClassName())&& cancel) {
											callbackHelper.onFinish(new WeChatLoginFinishMessage(null, true));
											curApp.unregisterActivityLifecycleCallbacks(callbacks);
										}
										// The reset runs after every check, whether or not a
										// cancel was reported.
										cancel = true;
									}
								},100);
							}

							public void onActivityPaused(Activity activity) {
								cancel = false;
							}

							public void onActivityStopped(Activity activity) {

							}

							public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

							}

							public void onActivityDestroyed(final Activity activity) {


							}
						};
						// Registered before the request is sent, so that activity changes while
						// WeChat is in front are observed.
						curApp.registerActivityLifecycleCallbacks(callbacks);

						// A non-null error means no request went out, so the callbacks are removed
						// and the task fails. A null result leaves the task waiting for a
						// WeChatLoginCallback method or a lifecycle cancel.
						BranelinSDKError e = manager.getPermission(startInfo);
						if (e != null) {
							curApp.unregisterActivityLifecycleCallbacks(callbacks);
							callbackHelper.onError(e);
						}
					}


		}

	}

	/**
	 * Returns null only when the SendAuth request was accepted. Each failure step has its own
	 * code: 10053 for config or registration, 10054 when WeChat is not installed, 10055 when
	 * sendReq fails.
	 */
	private BranelinSDKError getPermission(WeChatLoginStartInfo startInfo) {
		String appid = SubSDKConfigManager.getInstance().getStringConfig("wechat_appid", startInfo.getContext());
		this.wechatAppid = appid;
		// setEnable(false) also produces this "appId is null" message, even when an app id is
		// configured.
		if (StringUtil.isBlank(appid) || !enable) {
			return BranelinSDKError.newBuilder(10053)
							.setClientMessage("WeChat appId is null, check configuration")
							.setErrorDomain("SDKErrorDomainSDKClient")
							.build();
		} else {
			LogUtil.d("正在调起微信登录");
			IWXAPI api = WXAPIFactory.createWXAPI(startInfo.getContext(), null, false);
			boolean isRegist = api.registerApp(appid);
			if (!isRegist) {
				return BranelinSDKError.newBuilder(10053)
								.setClientMessage("WeChatLoginInitError")
								.setException(new Exception("register app return false"))
								.setErrorDomain("SDKErrorDomainSDKClient")
								.build();
			}
			if (!api.isWXAppInstalled()) {
				LogUtil.e("微信客户端没有安装");
				return BranelinSDKError.newBuilder(10054)
								.setClientMessage("WeChatLoginClientNotInstall")
								.setException(new Exception("WeChat not install"))
								.setErrorDomain("SDKErrorDomainSDKClient")
								.build();
			}
			// The scope asks for user-info authorisation. The result comes back later through
			// onWeChatLoginAuthSuccess, onWeChatLoginAuthFailure or onWeChatLoginAuthCancel.
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_demo_test";
			boolean isDown = api.sendReq(req);
			LogUtil.d("sendReq:"+isDown);
			if (!isDown) {
				LogUtil.e("客户端启动失败，不支持微信登录");
				return BranelinSDKError.newBuilder(10055)
								.setClientMessage("WeChatClientLaunchError")
								.setException(new Exception("sendReq return false"))
								.setErrorDomain("SDKErrorDomainSDKClient")
								.build();
			}
		}
		return null;
	}


	@Override
	public void onWeChatLoginAuthSuccess(String authCode) {
		LogUtil.i("onWeChatLoginAuthSuccess code:" + authCode);

		// curApp is static and is set by a login task. A call here before any task has set it
		// would dereference null.
		curApp.unregisterActivityLifecycleCallbacks(callbacks);
		if (loginListener != null && startInfo != null) {
			// The task's bridging listener keeps only getCode from this account, and
			// startLoginTask then rebuilds the account.
			loginListener.onSucceed(new WeChatAccount(authCode, startInfo.isForceLink(), startInfo.isUserVerify(), startInfo.getAuthCode(), Puid.getPuid(startInfo.getContext())));
		}
	}

	@Override
	public void onWeChatLoginAuthFailure(String error) {
		curApp.unregisterActivityLifecycleCallbacks(callbacks);
		if (loginListener != null) {
			// A failure reported by WeChat reaches the task as error 10057, with the same text as
			// both message and exception.
			loginListener.onFail(BranelinSDKError.newBuilder(10057)
							.setClientMessage(error)
							.setException(new Exception(error))
							.setErrorDomain("SDKErrorDomainSDKClient")
							.build());
		}
	}

	@Override
	public void onWeChatLoginAuthCancel() {
		curApp.unregisterActivityLifecycleCallbacks(callbacks);
		if (loginListener != null) {
			loginListener.onCancel();
		}

	}

	/**
	 * 内部类
	 */
	static class WeChatLoginStartInfo extends BaseTaskStartInfo {
		/**
		 * Stored only. WeChatLoginTask never reads it.
		 */
		boolean silently;
		public WeChatLoginStartInfo(Context context, boolean isSilently) {
			super(context);
			this.silently = isSilently;
		}

		public boolean isSilently() {
			return silently;
		}

	}

	/**
	 * The code is null both for a cancel and for the already-authorised path.
	 */
	private static class WeChatLoginFinishMessage {
		private String code;
		private boolean cancel;

		public WeChatLoginFinishMessage(String code, boolean b) {
			this.code = code;
			this.cancel = b;
		}

		public boolean isCancel() {
			return cancel;
		}

		public String getCode() {
			return code;
		}

	}

	public abstract static class WeChatAccountBaseTask<StartInfo extends BaseTaskStartInfo, FinishMessage> extends SingleTask<StartInfo, FinishMessage> {
		@Override
		protected Class<? extends SingleTask> getSingleTag() {
			return WeChatAccountBaseTask.class;
		}
	}



}
