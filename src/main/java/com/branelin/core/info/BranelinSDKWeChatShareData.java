/*
 * Extends the common share data with a thumbnail string and a media payload for a WeChat share.
 * The payload is typed as Object, so either nested holder fits: ImageObject, which carries an
 * image path or image data, or MiniProgramObject, which carries a web page URL, an origin id and a
 * page path.
 */
package com.branelin.core.info;

import com.IPublic;

public class BranelinSDKWeChatShareData extends BranelinSDKBaseShareData implements IPublic {

    /**
     * 图片分享object
     */
    public static class ImageObject implements IPublic {

        private String imagePath;

        /**
         * Set only by the one-argument constructor and has no setter, so the no-argument
         * constructor leaves it null permanently.
         */
        private String imageData;

        public ImageObject() {}

        public ImageObject(String imageData) {
            this.imageData = imageData;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public String getImageData() {
            return imageData;
        }

        @Override
        public String toString() {
            // Prints only the image path and leaves the image data out of the output.
            return "ImageObject{" +
                    "imagePath='" + imagePath + '\'' +
                    '}';
        }
    }

    /**
     * 小程序分享object
     */
    public static class MiniProgramObject implements IPublic {

        /**
         * 兼容低版本的网页链接
         */
        private final String webPageUrl;
        /**
         * 小程序的原始ID
         */
        private final String originId;

        /**
         * 小程序页面路径
         */
        private final String path;

        /**
         * All three values are final and fixed here.
         */
        public MiniProgramObject(String webPageUrl, String originId, String path) {
            this.webPageUrl = webPageUrl;
            this.originId = originId;
            this.path = path;
        }

        public String getWebPageUrl() {
            return webPageUrl;
        }

        public String getPath() {
            return path;
        }

        public String getOriginId() {
            return originId;
        }

        @Override
        public String toString() {
            return "MiniProgramObject{" +
                    "webPageUrl='" + webPageUrl + '\'' +
                    ", originId='" + originId + '\'' +
                    ", path='" + path + '\'' +
                    '}';
        }
    }

    private final String thumbData;
    /**
     * Holds whatever the caller passed, without any check against mediaType. getMediaObject
     * returns it untyped, so a reader must test its runtime class.
     */
    private final Object mediaObject;

    public BranelinSDKWeChatShareData(BranelinSDKInviteShareActivityBean.ActivityType activityType, String title, String description, String thumbData, MediaType mediaType, Object mediaObject, ShareScene shareScene) {
        super(activityType, title, description, mediaType, shareScene);
        this.thumbData = thumbData;
        this.mediaObject = mediaObject;
    }

    @Override
    public String toString() {
        // Unlike the base toString, this prints the enums' lowercase names through getName, so a
        // null mediaType or shareScene makes it throw NullPointerException. thumbData is left out.
        return "BranelinSDKWeChatShareData{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", mediaType=" + mediaType.getName() +
                ", shareScene=" + shareScene.getName() +
                ", mediaObject=" + mediaObject +
                '}';
    }

    public String getThumbData() {
        return thumbData;
    }

    public Object getMediaObject() {
        return mediaObject;
    }
}
