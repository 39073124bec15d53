package com.alipay.sdk.app;

/** Stand-in for the Alipay SDK's EnvUtils: which Alipay environment payments go to. */
public class EnvUtils {
    public enum EnvEnum { ONLINE, SANDBOX }

    private static volatile EnvEnum env = EnvEnum.ONLINE;

    public static void setEnv(EnvEnum value) {
        env = value;
    }

    /** The SDK's own spelling. */
    public static EnvEnum geEnv() {
        return env;
    }
}
