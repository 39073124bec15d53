/*
 * Maps each ad video URL to a file in cacheDir/ad_video named by the URL's MD5 string. getPlayUrl
 * returns that file's path once it exists; until then it returns the URL for streaming and starts
 * a background download, at most one at a time per URL through the downloading set. Downloads
 * write to a .part file and rename it only after the whole stream is copied, so the cached name
 * never points at a partial video.
 */
package com.valderia.ads.util;

import android.content.Context;

import com.valderia.ads.common.LManager;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.encrypt.MD5Util;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps ad videos in the app's cache folder. The first play of a URL streams it and saves a copy
 * beside; later plays use the saved file.
 */
public class PreloadManager {

    /**
     * volatile lets the double-checked lock in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile PreloadManager instance;
    private final File cacheDir;
    private final Set<String> downloading = new HashSet<>();

    private PreloadManager(Context context) {
        // Only the application context's cache path is kept, so the first caller's context decides
        // the folder and is not held.
        cacheDir = new File(context.getApplicationContext().getCacheDir(), "ad_video");
    }

    public static PreloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PreloadManager.class) {
                if (instance == null) {
                    instance = new PreloadManager(context);
                }
            }
        }
        return instance;
    }

    private File cacheFile(String url) {
        // The same URL always gives the same name, so the file itself is the record of what is
        // cached.
        return new File(cacheDir, MD5Util.getMD5String(url));
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    public boolean isPreloaded(String url) {
        return cacheFile(url).exists();
    }

    /**
     * The saved file's path when the video is kept, else the URL itself (and the video starts
     * being saved).
     */
    public String getPlayUrl(String url) {
        File file = cacheFile(url);
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        download(url, file);
        return url;
    }

    private void download(final String url, final File target) {
        synchronized (downloading) {
            // add is false when the URL is already downloading, so repeated getPlayUrl calls start
            // nothing new.
            if (!downloading.add(url)) {
                return;
            }
        }
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                File part = new File(cacheDir, target.getName() + ".part");
                HttpURLConnection connection = null;
                InputStream in = null;
                OutputStream out = null;
                try {
                    cacheDir.mkdirs();
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    in = connection.getInputStream();
                    out = new FileOutputStream(part);
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    out.close();
                    in.close();
                    // Once renamed, isPreloaded and getPlayUrl find the file; before that they
                    // only see the .part name.
                    part.renameTo(target);
                } catch (Exception e) {
                    LManager.elog("PreloadManager save " + url + " error:" + e);
                    closeQuietly(out);
                    closeQuietly(in);
                    part.delete();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    synchronized (downloading) {
                        // Removal in finally, on success or error, lets a failed URL be fetched
                        // again on the next getPlayUrl.
                        downloading.remove(url);
                    }
                }
            }
        });
    }
}
