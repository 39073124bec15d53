package com.bytedance.applog;

/** Stand-in for ByteDance AppLog's InitConfig: the app id, channel and switches AppLog starts with. */
public class InitConfig {
    private final String aid;
    private final String channel;
    /**
     * Here these switches reach nothing but toString, which AppLog.init prints; in the SDK they
     * take effect, with logEnable turning on its logging.
     */
    private int uriConfig;
    private boolean imeiEnable;
    private boolean macEnable;
    private boolean autoTrackEnabled;
    private boolean logEnable;
    private boolean enablePlay;

    public InitConfig(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setImeiEnable(boolean imeiEnable) {
        this.imeiEnable = imeiEnable;
    }

    public void setMacEnable(boolean macEnable) {
        this.macEnable = macEnable;
    }

    public void setAutoTrackEnabled(boolean autoTrackEnabled) {
        this.autoTrackEnabled = autoTrackEnabled;
    }

    public void setLogEnable(boolean logEnable) {
        this.logEnable = logEnable;
    }

    public boolean isLogEnable() {
        return logEnable;
    }

    public void setEnablePlay(boolean enablePlay) {
        this.enablePlay = enablePlay;
    }

    @Override
    public String toString() {
        return "aid=" + aid + ", channel=" + channel + ", uriConfig=" + uriConfig + ", imei=" + imeiEnable
                + ", mac=" + macEnable + ", autoTrack=" + autoTrackEnabled + ", play=" + enablePlay;
    }
}
