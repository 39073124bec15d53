package com.sina.weibo.sdk.api;

/** Stand-in for the Weibo SDK's WeiboMultiMessage: a post with its parts. */
public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public SuperGroupObject superGroupObject;

    @Override
    public String toString() {
        return "text=" + (textObject == null ? null : textObject.text)
                + ", image=" + (imageObject == null ? null : imageObject.imagePath != null ? imageObject.imagePath
                : imageObject.imageData == null ? null : imageObject.imageData.length + " bytes")
                + (superGroupObject == null ? "" : ", superGroup=" + superGroupObject.sgName + "/" + superGroupObject.secName);
    }
}
