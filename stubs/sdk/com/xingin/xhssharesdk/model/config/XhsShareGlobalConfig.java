package com.xingin.xhssharesdk.model.config;

/** Stand-in for the Xiaohongshu share SDK's XhsShareGlobalConfig: registration options. */
public class XhsShareGlobalConfig {
    private boolean clearCacheWhenShareComplete;
    private boolean enableLog;
    private String fileProviderAuthority;

    public XhsShareGlobalConfig setClearCacheWhenShareComplete(boolean clear) {
        clearCacheWhenShareComplete = clear;
        return this;
    }

    public XhsShareGlobalConfig setEnableLog(boolean enable) {
        enableLog = enable;
        return this;
    }

    public XhsShareGlobalConfig setFileProviderAuthority(String authority) {
        fileProviderAuthority = authority;
        return this;
    }

}
