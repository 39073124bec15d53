package com.taptap.sdk;

/** Stand-in for TapSDK 3's AccessToken: a MAC token (kid, mac_key). */
public class AccessToken {
    public String kid;
    public String mac_key;
}
