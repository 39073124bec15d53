/*
 * Builds the common device description sent with requests: brand, model, a fixed system name, OS
 * release and locale, plus the advertising id and Android id when FingerInfo supplies them. The
 * JSON form only wraps that map. Each Build field falls back to the literal "NULL" when it is
 * empty or reading it throws, so those keys are always present.
 */
package com.branelin.sdk.config;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.valderia.core.utils.device.FingerInfo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设备配置
 */

public class DeviceConfigManager {

	/**
	 * Holder class loaded on the first getInstance call, so class loading creates the single
	 * instance lazily and once.
	 */
	static class Instance {

		static DeviceConfigManager instance = new DeviceConfigManager();
	}

	public static DeviceConfigManager getInstance () {
		return Instance.instance;
	}

	private DeviceConfigManager () {
		super();
	}

	public JSONObject getCommonDeviceInfoParamJson(Context context) {
		return new JSONObject(getCommonDeviceInfoParamMap(context));
	}

	public Map<String, Object> getCommonDeviceInfoParamMap(Context context) {

		FingerInfo fingerInfo = FingerInfo.getFinger(context);

		Map<String, Object> map = new HashMap<>();
		String deviceBrand = null;
		try {
			deviceBrand = Build.BRAND;
			if (TextUtils.isEmpty(deviceBrand)) {
				deviceBrand = "NULL";
			}
		} catch (Exception e) {
			deviceBrand = "NULL";
		}
		map.put("brand", deviceBrand);
		String deviceModel = null;
		try {
			deviceModel = Build.MODEL;
			if (TextUtils.isEmpty(deviceModel)) {
				deviceModel = "NULL";
			}
		} catch (Exception e) {
			deviceModel = "NULL";
		}
		map.put("model", deviceModel);
		map.put("system", "android");
		String deviceVersion = null;
		try {
			deviceVersion = Build.VERSION.RELEASE;
			if (TextUtils.isEmpty(deviceVersion)) {
				deviceVersion = "NULL";
			}
		} catch (Exception e) {
			deviceVersion = "NULL";
		}
		map.put("system_ver", deviceVersion);

		String language;
		try {
			// Language and country joined with a dash, e.g. "en" and "US" give "en-US"; an empty
			// country gives "en-".
			language = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
		} catch (Exception e) {
			e.printStackTrace();
			language = "NULL";
		}
		map.put("locale", language);

		// Ids that are null or equal to the "NULL" marker are left out, so these two keys may be
		// absent from the map.
		if (fingerInfo.getIdfa() != null && !fingerInfo.getIdfa().equals("NULL")) {
			map.put("idfa", fingerInfo.getIdfa());
		}
		if (fingerInfo.getAndroid_id(context) != null && !fingerInfo.getAndroid_id(context).equals("NULL")) {
			map.put("android_id", fingerInfo.getAndroid_id(context));
		}
		return map;
	}
}
