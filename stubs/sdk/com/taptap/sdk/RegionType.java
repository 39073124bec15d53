package com.taptap.sdk;

/** Stand-in for TapSDK 3's RegionType: mainland China (CN) or international (IO). */
public enum RegionType {
    CN, IO
}
