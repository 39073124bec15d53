/*
 * Extends the common share data with a target URL and a list of image strings for a QQ share.
 */
package com.branelin.core.info;

import com.IPublic;

import java.util.List;

public class BranelinSDKQQShareData extends BranelinSDKBaseShareData implements IPublic {

    private final String targetUrl;
    private final List<String> imageList;
    /**
     * These fields shadow the base class's mediaType and shareScene. The constructor sets both
     * copies to the same values, and this class's toString reads its own copies.
     */
    private final MediaType mediaType;
    private final ShareScene shareScene;
    public BranelinSDKQQShareData(BranelinSDKInviteShareActivityBean.ActivityType activityType, String title, String description, String targetUrl, MediaType mediaType, ShareScene shareScene, List<String> imageList) {
        super(activityType, title, description, mediaType, shareScene);
        this.targetUrl = targetUrl;
        this.mediaType = mediaType;
        this.shareScene =shareScene;
        // The list reference is kept exactly as given, not copied, so later changes made by the
        // caller are visible through getImageList.
        this.imageList = imageList;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public List<String> getImageList() {
        return imageList;
    }

    @Override
    public String toString() {
        return "BranelinSDKQQShareData{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", targetUrl='" + targetUrl + '\'' +
                ", mediaType=" + mediaType +
                ", shareScene=" + shareScene +
                ", imageList=" + imageList +
                '}';
    }
}
