package com.taptap.sdk;

/** Stand-in for TapSDK 3's LoginSdkConfig: login options (region). */
public class LoginSdkConfig {
    public RegionType regionType = RegionType.CN;
}
