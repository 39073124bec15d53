package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** Stand-in for the Weibo SDK's ImageObject: the picture of a post, as a path or as JPEG data. */
public class ImageObject {
    public String imagePath;
    public byte[] imageData;

    public void setImagePath(String path) {
        imagePath = path;
    }

    public void setImageData(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        imageData = out.toByteArray();
    }
}
