package com.valderia.core.utils.img;

import android.content.Context;

/**
 * Makes image downloaders; all of them share one cache folder, so a new downloader sees the
 * files earlier ones saved once checkImageCacheValidity has run.
 */
public class ImageDownloaderFactory {

    private static final String CACHE_FOLDER = "image_cache";

    private static final ImageDownloaderFactory INSTANCE = new ImageDownloaderFactory();

    private ImageDownloaderFactory() {
    }

    public static ImageDownloaderFactory getInstance() {
        return INSTANCE;
    }

    public ImageDownloader create(Context context) {
        return new ImageDownloader(context, CACHE_FOLDER);
    }
}
