/*
 * Performs one-time SDK initialization and records it in the static hadInit flag that the
 * Appinit-dependent tasks read. onStart returns early with alreadyInit if the flag is set.
 * Otherwise it sets analytics globals, applies channel data packaged in the APK, initializes the
 * OPPO or VIVO distributor SDK and prepares request headers. It then restores the last saved
 * account into headers, login state and analytics, and on first run stores a timestamp seven days
 * ahead. Only after all of that does it set the flag and finish.
 */
package com.branelin.sdk.commond.task;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.valderia.core.ModuleAnalysis;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ApkUtils;
import com.valderia.core.utils.io.PreferencesUtil;
import com.nearme.game.sdk.GameCenterSDK;
import com.branelin.addition_event.ThinkingManager;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.AppinitFinishMessage;
import com.branelin.sdk.commond.Info.AppinitInfo;
import com.branelin.sdk.config.SubSDKConfigManager;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.login.account.CommonAccountManager;
import com.branelin.sdk.login.vivoNet.VivoNetAccount;
import com.branelin.sdk.task.SingleTask;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * @ClassName: CmdAppinit 
 * @Description: Appinit
 */
public class CmdAppinit extends SingleTask<AppinitInfo, AppinitFinishMessage> {
	/**
	 * Set only at the very end of onStart, so an early error return leaves it false and dependent
	 * single tasks keep polling.
	 */
	static boolean hadInit = false;
	static boolean useOppoSdk = false;
	/**
	 * Returns the name of the running process whose pid matches this one. It falls back to proc
	 * when the process list is null, has no match, or the lookup throws.
	 */
	public static String getProcessName(Context context, String proc) {
		try {
			int ownPid = android.os.Process.myPid();
			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> proInfos = manager.getRunningAppProcesses();
			if (proInfos == null) {
				return proc;
			}
			for (int i = 0; i < proInfos.size(); i++) {
				ActivityManager.RunningAppProcessInfo info = proInfos.get(i);
				if (info.pid == ownPid) {
					return info.processName;
				}
			}
			return proc;
		} catch (Exception e) {
			e.printStackTrace();
			return proc;
		}
	}
	
	@Override
	protected void onStart(final AppinitInfo startInfo, final CallbackHelper callbackHelper) {
		LogUtil.i("CmdAppinit-onStart-1");
		if (hadInit) {
			callbackHelper.onFinish(new AppinitFinishMessage("alreadyInit"));
			return;
		}
		LogUtil.i("CmdAppinit-onStart-2");

		// SDK初始化时加入统计
		Map<String, Object> properties = new HashMap<>();
		String gameId = BranelinSDKCore.getInstance().getGameId(startInfo.getContext());
		properties.put("cgi", gameId);
		ThinkingManager.setStaticGlobalProperties(properties);

		Context context = startInfo.getContext();
		if(context == null){
			callbackHelper.onError(BranelinSDKError.newBuilder(100012)//
					.setClientMessage("Context empty")//
					.setErrorDomain("SDKErrorDomainSDKClient")//
					.build());
			return;
		}
		
		// Channel data is read from the installed APK at sourceDir; when it is absent, nothing in
		// this block changes and the existing configuration stays.
		JSONObject jsonObject = ApkUtils.getChannelExtendObject(startInfo.getContext().getApplicationInfo().sourceDir);
		if(null != jsonObject){
			String channel=jsonObject.optString("jodo_channel");
			if(!TextUtils.isEmpty(channel)){
				SDKConfigManager.setJodoChannel(channel);
			}
			JSONObject optJSONObject = jsonObject.optJSONObject("extendInfo");
			if(null != optJSONObject){
				// The same extendInfo object is handed to both SDKConfigManager classes, the one
				// in com.branelin.sdk.config and the core one.
				com.branelin.sdk.config.SDKConfigManager.setExternalObject(optJSONObject);
				SDKConfigManager.setExternalObject(optJSONObject);
			}
		}
		String distributor=SubSDKConfigManager.getInstance().getFinalDistributor(startInfo.getContext());
		LogUtil.e("distributor:"+distributor);
		if(null!=distributor){
			// Matching is exact and case-sensitive; a null distributor, or any value other than
			// OPPO or VIVO, initializes no distributor SDK.
			if(distributor.equals("OPPO")){
				GameCenterSDK.init(
						SubSDKConfigManager.getInstance().getStringConfig("oppo_app_secret", startInfo.getContext()), context);
			}else if(distributor.equals("VIVO")){
				// VIVO 的渠道 appId 从配置中读取
				String appId = SubSDKConfigManager.getInstance().getStringConfig("vivo_appid",startInfo.getContext());
				VivoNetAccount.setAppId(appId);
				VivoUnionSDK.initSdk(startInfo.getContext(), appId, false);
			}
		}
		
		
		String gameIdV = SubSDKConfigManager.getInstance().getStringConfig("game_id", context);
		// Runs before the session-token and game-account-id headers are added below.
		HeaderManager.getInstance().init(context, gameIdV);

		final CommonAccount lastAccount = CommonAccountManager.getInstance(context).getLastAccount();
		if(lastAccount != null){
			LogUtil.i("The sdk has been logged in before:" + lastAccount.getGameAccountId());
			HeaderManager.getInstance().putHeader("session-token", lastAccount.getSessionToken());
			HeaderManager.getInstance().putHeader("game-account-id", lastAccount.getGameAccountId());
			
			CommonLoginManager.getInstance().setCurrentAccount(lastAccount);
			
			// Passes null as the context, relying on the getInstance(context) call made earlier in
			// this method.
			CommonAccountManager.getInstance(null).setCurrentAccount(lastAccount,false);
			
			ModuleAnalysis.setGlobalParams(new HashMap<String, String>() {
				{
					put("saveId", lastAccount.getGameAccountId());
				}
			});
			ThinkingManager.setLoginAccountId(lastAccount.getGameAccountId());
		}
		
		// 首次启动时记录安装后第七天的时间点
		if (PreferencesUtil.getLong(context, "install_to_seven_period_mill") < 0) {
			Calendar time = Calendar.getInstance();
			time.setTime(new Date());
			// The default lenient Calendar rolls an overflowing day into the next month, e.g. day
			// 28 of a 30-day month plus 7 gives 35, normalized to day 5 of the following month.
			time.set(Calendar.DAY_OF_MONTH, time.get(Calendar.DAY_OF_MONTH) + 7);
			PreferencesUtil.putLong(context, "install_to_seven_period_mill", time.getTimeInMillis());
		}

		hadInit = true;
		callbackHelper.onFinish(new AppinitFinishMessage("testFinish"));
	}

	public static boolean isHadInit() {
		return hadInit;
	}

	@Override
	public String getTaskName() {
		return null;
	}
}
