package com.valderia.ads.report;

import android.text.TextUtils;

/**
 * What was read of a shown ad's content; sent as JSON (field names are the keys).
 */
public class AdContentInfo {

    private String appName;
    private String pkgName;
    private String iconUrl;
    private String videoUrl;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * True when every part has been read.
     */
    public boolean isAllUse() {
        return !TextUtils.isEmpty(appName) && !TextUtils.isEmpty(pkgName)
                && !TextUtils.isEmpty(iconUrl) && !TextUtils.isEmpty(videoUrl);
    }

    /**
     * True when nothing has been read.
     */
    public boolean isAllEmpty() {
        return TextUtils.isEmpty(appName) && TextUtils.isEmpty(pkgName)
                && TextUtils.isEmpty(iconUrl) && TextUtils.isEmpty(videoUrl);
    }

    @Override
    public String toString() {
        return "AdContentInfo{" +
                "appName='" + appName + '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                '}';
    }
}
