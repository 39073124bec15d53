/*
 * Produces a device identifier, caches it in a static field and persists it in SharedPreferences.
 * getPuid returns the cached value, else the stored one, else the MD5 of the Android ID. When the
 * Android ID is blank it uses a "uu"-prefixed MD5 of a random UUID with fixed padding. The result
 * is written back to the preferences.
 */
package com.valderia.core.utils.device;

import android.content.Context;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.encrypt.MD5Util;
import com.valderia.core.utils.text.StringUtil;

import java.util.UUID;

public class Puid {
    private static String puid;
    private static final String PREF_KEY = ".freg.rfewty";
    private static final String PREF_NAME = ".rwr.eqe";

    /**
     * Uses commit, so the write is synchronous. It returns false only when an exception is thrown,
     * and the boolean result of commit itself is not checked.
     */
    private static boolean savePref(Context ct, String key, String value, String path) {
        try {
            ct.getSharedPreferences(path, 0).edit().putString(key, value).commit();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getPuid(Context context) {

        LogUtil.d("getPuid0: " + puid);
        // After the first successful call, this static cache skips all preference and Android ID
        // access for the rest of the process.
        if (puid != null) {
            return puid;
        }

        puid = loadPref(context, PREF_KEY, PREF_NAME);
        if (StringUtil.isBlank(puid)) {
            // 没有获取过PUID的，尝试获取新PUID
            String androidID = FingerInfo.getFinger(context).getAndroid_id(context);
            if (StringUtil.isBlank(androidID)) {
                // Hyphens are removed before hashing, and the "uu" prefix marks ids built from a
                // random UUID rather than from the Android ID.
                String uuid = UUID.randomUUID().toString().replace("-", "");
                puid = "uu" + MD5Util.getMD5String(uuid
                        + "00000000000000000000000000000000000000000000000000000000");
            } else {
                puid = MD5Util.getMD5String(androidID);
            }
        }
        // Runs even when the value was just loaded, so the same string is written again.
        savePref(context, PREF_KEY, puid, PREF_NAME);

        LogUtil.d("getPuid1: " + puid);
        return puid;
    }

    /**
     * Mode 0 is MODE_PRIVATE. A missing key or any exception yields an empty string, which getPuid
     * treats as blank.
     */
    private static String loadPref(final Context ct, final String key, String path) {
        try {
            return ct.getSharedPreferences(path, 0).getString(key, "");
        } catch (Exception e) {
            LogUtil.e(e);
            return "";
        }
    }
}
