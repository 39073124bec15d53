/*
 * Builds the login result handed to the game and converts it to and from a JSON string.
 * sdkInfo2AccessToke copies uid, session token, new-account flag and last-login time from an
 * auth-core token, adds the account type's name and a device puid, and fills a fresh object.
 * info2Json writes the six fields under fixed keys, str2Info parses such a string into a new
 * object, and toString returns info2Json's output.
 */
package com.valderia.ui;

import android.app.Activity;

import com.valderia.core.utils.device.Puid;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKAccountType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login result the UI hands to the game, as JSON:
 * {"uid","sessionToken","accountType","newAccount","lastLoginTimestamp","puid"}.
 */
public class BranelinSDKUILoginAccessToken {
    private String uid;
    private String sessionToken;
    private String accountType;
    private boolean newAccount;
    private String lastLoginTimestamp;
    private String puid;

    public static BranelinSDKUILoginAccessToken sdkInfo2AccessToke(BranelinSDKAccessToken token, BranelinSDKAccountType type, Activity activity) {
        BranelinSDKUILoginAccessToken info = new BranelinSDKUILoginAccessToken();
        info.uid = token.getUid();
        info.sessionToken = token.getSessionToken();
        // A null account type is stored as the name of BranelinSDKAccountType.Unknow, so
        // accountType is not null when getName returns a value.
        info.accountType = type == null ? BranelinSDKAccountType.Unknow.getName() : type.getName();
        info.newAccount = token.isNew_account();
        info.lastLoginTimestamp = token.getLastLoginTimestamp();
        // The puid comes from the device through Puid and the activity, not from the token.
        info.puid = Puid.getPuid(activity);
        return info;
    }

    public static String info2Json(BranelinSDKUILoginAccessToken info) {
        JSONObject json = new JSONObject();
        // A null info yields an empty JSON object, "{}", rather than throwing.
        if (info == null) {
            return json.toString();
        }
        try {
            json.put("uid", info.uid);
            json.put("sessionToken", info.sessionToken);
            json.put("accountType", info.accountType);
            json.put("newAccount", info.newAccount);
            json.put("lastLoginTimestamp", info.lastLoginTimestamp);
            json.put("puid", info.puid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Reads a token back from info2Json's output.
     */
    public BranelinSDKUILoginAccessToken str2Info(String str) throws JSONException {
        JSONObject json = new JSONObject(str);
        BranelinSDKUILoginAccessToken info = new BranelinSDKUILoginAccessToken();
        // Missing keys read as "" through optString and as false through optBoolean, so a partial
        // JSON string still parses.
        info.uid = json.optString("uid");
        info.sessionToken = json.optString("sessionToken");
        info.accountType = json.optString("accountType");
        info.newAccount = json.optBoolean("newAccount");
        info.lastLoginTimestamp = json.optString("lastLoginTimestamp");
        info.puid = json.optString("puid");
        return info;
    }

    @Override
    public String toString() {
        return info2Json(this);
    }
}
