package com.valderia.core.utils.img;

import android.content.Context;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.encrypt.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads images into a cache folder on a background thread and knows which are on disk.
 * Each image is saved as "<file name>_<MD5 of URL>", so a new URL for the same name is a new file.
 */
public class ImageDownloader {

    private static final String TAG = "ImageDownloader";
    private static final int TIMEOUT_MS = 15000;

    /** Called on the main thread once a download run has finished. */
    public interface OnDownloadListener {
        void onFinish(Set<ImageDownloadBean> cached);
    }

    private final File cacheDir;
    private final Set<ImageDownloadBean> cached = Collections.newSetFromMap(new ConcurrentHashMap<ImageDownloadBean, Boolean>());

    ImageDownloader(Context context, String folderName) {
        cacheDir = new File(context.getApplicationContext().getCacheDir(), folderName);
    }

    /**
     * Marks the images of beans already on disk as cached and deletes cached files that no bean
     * in the list names any more.
     */
    public void checkImageCacheValidity(List<ImageDownloadBean> beans) {
        Set<String> wanted = new HashSet<>();
        for (ImageDownloadBean bean : beans) {
            File file = fileOf(bean);
            wanted.add(file.getName());
            if (file.isFile() && file.length() > 0) {
                cached.add(bean);
            } else {
                cached.remove(bean);
            }
        }
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!wanted.contains(file.getName()) && file.delete()) {
                    LogUtil.i(TAG, "removed stale image " + file.getName());
                }
            }
        }
    }

    /**
     * Fetches every bean not yet cached, one after another on a background thread.
     */
    public void download(List<ImageDownloadBean> beans, final OnDownloadListener listener) {
        final List<ImageDownloadBean> pending = new ArrayList<>(beans);
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                for (ImageDownloadBean bean : pending) {
                    if (!cached.contains(bean) && fetch(bean)) {
                        cached.add(bean);
                    }
                }
                if (listener != null) {
                    final Set<ImageDownloadBean> result = getImageCacheSet();
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinish(result);
                        }
                    });
                }
            }
        });
    }

    /**
     * Absolute path of the bean's cached image, or null when it is not on disk.
     */
    public String getImageCache(ImageDownloadBean bean) {
        File file = fileOf(bean);
        if (cached.contains(bean) && file.isFile()) {
            return file.getAbsolutePath();
        }
        return null;
    }

    /**
     * A snapshot of the beans whose images are cached.
     */
    public Set<ImageDownloadBean> getImageCacheSet() {
        return new HashSet<>(cached);
    }

    private File fileOf(ImageDownloadBean bean) {
        return new File(cacheDir, bean.getFileName() + "_" + MD5Util.getMD5String(bean.getUrl()));
    }

    private boolean fetch(ImageDownloadBean bean) {
        File target = fileOf(bean);
        File temp = new File(cacheDir, target.getName() + ".tmp");
        HttpURLConnection connection = null;
        try {
            if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
                return false;
            }
            connection = (HttpURLConnection) new URL(bean.getUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil.i(TAG, "download failed " + connection.getResponseCode() + " " + bean);
                return false;
            }
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            return temp.length() > 0 && temp.renameTo(target);
        } catch (Exception e) {
            LogUtil.i(TAG, "download failed " + bean + ": " + e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (temp.exists()) {
                temp.delete();
            }
        }
    }
}
