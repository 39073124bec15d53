package com.huawei.hms.support.account.result;

import android.net.Uri;
import android.os.Bundle;

/** Stand-in for HMS Account Kit's AuthAccount: the signed-in HUAWEI ID, kept as a Bundle so it can travel in an Intent. */
public class AuthAccount {
    private final Bundle data;

    public AuthAccount(Bundle data) {
        this.data = data;
    }

    public Bundle toBundle() {
        return data;
    }

    public String getOpenId() {
        return data.getString("openId");
    }

    public String getUnionId() {
        return data.getString("unionId");
    }

    public String getAccessToken() {
        return data.getString("accessToken");
    }

    public String getIdToken() {
        return data.getString("idToken");
    }

    public String getAuthorizationCode() {
        return data.getString("authorizationCode");
    }

    public int getCarrierId() {
        return data.getInt("carrierId");
    }

    public String getDisplayName() {
        return data.getString("displayName");
    }

    public String getEmail() {
        return data.getString("email");
    }

    /** 0 male, 1 female, -1 unknown. */
    public int getGender() {
        return data.getInt("gender", -1);
    }

    public Uri getAvatarUri() {
        return Uri.parse(data.getString("avatarUri", ""));
    }
}
