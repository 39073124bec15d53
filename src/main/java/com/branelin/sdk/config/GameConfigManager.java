/*
 * Keeps game-level settings in one process-wide instance: the content version and custom string
 * map taken from the sdkinit response, and the current role id. setRoleId keeps the id in memory
 * and stores non-blank ids through PreferencesUtil, so getLastRoleId can return them on a later
 * launch. It also pushes the id into the analytics global params and logs an SDK event.
 * getPackageInfoMap combines the stored content version with the app's package name and the
 * package version from FingerInfo.
 */
package com.branelin.sdk.config;

import android.content.Context;

import com.valderia.core.func.analysis.JMData;
import com.valderia.core.utils.device.FingerInfo;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 游戏配置
 */

public class GameConfigManager {

	final String PREF_GAMECONFIG = "pref_game_config";
	final String KEY_ROLEID = "role_id";

	static class Instance {

		static GameConfigManager instance = new GameConfigManager();
	}

	public static GameConfigManager getInstance () {
		return Instance.instance;
	}

	private GameConfigManager () {
		super();
	}

	String gameContentVersion = "";
	Map<String, String> map = new HashMap<>();

	/**
	 * 从sdkinit中获取游戏配置信息
	 */
	public void parseSdkinitConfig(Map<String, Object> gameConfig) {

		// A null config leaves the earlier values untouched. So does a missing or wrongly typed
		// key, because each field is replaced only when its value has the expected type.
		if(null == gameConfig) {
			return;
		}

		Object object1 = gameConfig.get("gameContentVersion");
		Object object2 = gameConfig.get("custom");

		if (object1 != null && object1 instanceof String) {
			gameContentVersion = (String) object1;
		}
		if (object2 != null && object2 instanceof Map<?, ?>) {
			map = (Map<String, String>) object2;
		}

	}

	public String getGameContentVersion () {
		return gameContentVersion;
	}

	public Map<String, String> getMap() {
		return map;
	}

	String roleId = "";

	public void setRoleId(Context context, final String roleId) {
		this.roleId = roleId;
		storeRoleId(context, roleId);
		// 更新 jmData里面的cp_account_id为roleId
		JMData.setGlobalParam("cp_account_id", roleId);

		// 记录setRoleId事件
        BranelinSDKEvents.logSDKInfo("SDK_setRoleId", new HashMap<String, String>() {{
            put("roleId", roleId);
        }}, new BranelinSDKModuleInfo("sdk", "gameconfig"));
	}

	public String getCurrentRoleId() {
		return roleId;
	}

	public String getLastRoleId(Context context) {
		return PreferencesUtil.getString(context, PREF_GAMECONFIG, KEY_ROLEID, "");
	}

	private void storeRoleId(Context context, String roleId) {
		// Blank ids are not persisted, so getLastRoleId keeps returning the last non-blank id even
		// after the in-memory one is cleared.
		if(StringUtil.isBlank(roleId)){
			return;
		}
		PreferencesUtil.putString(context, PREF_GAMECONFIG, KEY_ROLEID, roleId);
	}

	public JSONObject getPackageInfoJson(Context context) {
		return new JSONObject(getPackageInfoMap(context));
	}

	public Map<String, Object> getPackageInfoMap (Context context) {

		Map<String, Object> param = new HashMap<>();
		param.put("game_version", GameConfigManager.getInstance().getGameContentVersion());
		// A null context yields empty package fields instead of throwing.
		param.put("package_name", context == null ? "" : context.getPackageName());
		param.put("package_version", context != null ? FingerInfo.getFinger(context).getSelfvc() : "");

		return param;
	}

}
