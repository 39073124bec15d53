/*
 * Mutable holder for the content of one share: title, text, video URL, image URL list, a bitmap,
 * thumbnail data, the entrance name and a super-share flag. Each setter stores the value as given
 * and each getter returns it unchanged; fields stay null, or false for superShare, until set.
 */
package com.branelin.sdk.social.share;

import android.graphics.Bitmap;

import com.IPublic;

import java.util.List;

public class ShareMessageObject implements IPublic {

    private String title;
    private String text;
    private String videoUrl;
    private List<String> imageUrlList;
    //是否超级场景分享
    private boolean superShare;
    //入口名称
    private String entrance;
    //分享的图片
    private Bitmap bitmap;
    //分享的缩略图数据
    private String thumbData;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setEntrance(String entrance) {
        this.entrance = entrance;
    }

    public void setSuperShare(boolean superShare) {
        this.superShare = superShare;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show through
     * getImageUrlList.
     */
    public void setImageUrlList(List<String> imageUrlList) {
        this.imageUrlList = imageUrlList;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumbData(String thumbData) {
        this.thumbData = thumbData;
    }

    public String getThumbData() {
        return thumbData;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public List<String> getImageUrlList() {
        return imageUrlList;
    }

    public boolean isSuperShare() {
        return superShare;
    }

    public String getEntrance() {
        return entrance;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
