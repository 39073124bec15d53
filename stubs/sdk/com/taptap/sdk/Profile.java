package com.taptap.sdk;

/** Stand-in for TapSDK 3's Profile: the signed-in TapTap user. */
public class Profile {
    private final String name;
    private final String avatar;
    private final String openid;

    public Profile(String name, String avatar, String openid) {
        this.name = name;
        this.avatar = avatar;
        this.openid = openid;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getOpenid() {
        return openid;
    }

}
