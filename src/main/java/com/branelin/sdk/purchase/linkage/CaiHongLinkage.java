/*
 * Hands a purchase off to a separately installed app: it is usable only when the package named by
 * LinkagePurchaseManager is installed, and launching builds an orderInfo JSON from the caller's
 * extraJson plus the current SDK session and device identifiers, then starts a fixed activity in
 * that package. After starting it, the base method is called so the jump_to_linkage event is
 * recorded.
 */
package com.branelin.sdk.purchase.linkage;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.IPublic;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.DrawableUtil;
import com.valderia.core.utils.app.PackageUtil;
import com.valderia.core.utils.device.Puid;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.sdk.config.SDKConfigManager;

import org.json.JSONObject;

public class CaiHongLinkage extends BaseLinkagePurchase implements IPublic {

    /**
     * can jump to 3th lib
     *
     * @return yes for can, else no
     */
    @Override
    public boolean canJumpToTarget() {
        // Delegates to the base install check, so a blank package name or a failed package lookup
        // yields false.
        return checkLinkageClientInstalled(LinkagePurchaseManager.getInstance().getLinkagePackageName());
    }

    /**
     * jump to 3th lib using native mode
     *
     * @param activity context used to start the target
     */
    @Override
    public void launchLinkageNative(Context activity, String extraJson) {
        LogUtil.i("CaiHongLinkage---launchLinkageNative");
        Intent intent = new Intent();
        // NEW_TASK is set because the passed Context need not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String pkgName = LinkagePurchaseManager.getInstance().getLinkagePackageName();
        intent.setComponent(new ComponentName(pkgName, "com.cxgame.caihongshouweijun.MainActivity"));
        try {
            // A null or malformed extraJson throws here; the catch only logs it, and the intent is
            // still started below without the orderInfo extra.
            JSONObject info = new JSONObject(extraJson);
            String avatarData = info.optString("avatar_data");
            String nickName = info.optString("nickname");
            String meditateLevel = info.optString("meditate_level");
            String riftProgress = info.optString("rift_progress");
            JSONObject jResult = new JSONObject();
            JSONObject jOrder = new JSONObject();
            jOrder.put("gameId", SDKConfigManager.getStringConfig("game_id", activity));
            jOrder.put("puid", Puid.getPuid(activity));
            jOrder.put("uid", BranelinSDKAccessToken.currentAccessToken().getUid());
            jOrder.put("sessionToken", BranelinSDKAccessToken.currentAccessToken().getSessionToken());
            jOrder.put("pn", activity.getPackageName());
            jOrder.put("os", "android");
            JSONObject jChar = new JSONObject();
            // character_id falls back to the session uid and character_name to the nickname when
            // the caller omits them; the server fields default to empty strings through optString.
            jChar.put("character_id", info.optString("character_id", BranelinSDKAccessToken.currentAccessToken().getUid()));
            jChar.put("character_name", info.optString("character_name", nickName));
            jChar.put("server_id", info.optString("server_id"));
            jChar.put("server_name", info.optString("server_name"));
            jOrder.put("characterInfo", jChar);
            jOrder.put("pnVersion", PackageUtil.getAppVersionCode(activity));
            jOrder.put("timestamp", System.currentTimeMillis());
            jResult.put("order", jOrder);

            // The avatar is decoded, passed to DrawableUtil.compressImageForSize with 100.0,
            // re-encoded with Base64.DEFAULT (which wraps lines) and prefixed as a PNG data URI.
            byte[] bytes = Base64.decode(avatarData, Base64.DEFAULT);
            byte[] bytes1 = DrawableUtil.compressImageForSize(bytes, 100.0);
            String base64Str = Base64.encodeToString(bytes1, Base64.DEFAULT);
            jResult.put("avatar_data", "data:image/png;base64," + base64Str);
            jResult.put("nickname", nickName);
            jResult.put("meditate_level", meditateLevel);
            jResult.put("rift_progress", riftProgress);
            intent.putExtra("orderInfo", jResult.toString());
        } catch (Exception e) {
            LogUtil.e("parse extraJson error:" + e);
        }
        // Runs whether or not the JSON steps succeeded; the super call then logs the jump event.
        activity.startActivity(intent);
        super.launchLinkageNative(activity, extraJson);
    }
}
