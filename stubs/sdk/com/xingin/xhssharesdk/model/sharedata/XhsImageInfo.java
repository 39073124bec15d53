package com.xingin.xhssharesdk.model.sharedata;

import java.util.List;

/** Stand-in for the Xiaohongshu share SDK's XhsImageInfo: the pictures of a note. */
public class XhsImageInfo {
    private final List<XhsImageResourceBean> images;

    public XhsImageInfo(List<XhsImageResourceBean> images) {
        this.images = images;
    }

    @Override
    public String toString() {
        return String.valueOf(images);
    }
}
