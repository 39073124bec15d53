/*
 * Shows an image loaded from a URL inside a FrameLayout that holds a full-size ImageView and, on
 * request, a centred progress spinner. setImageURL sets a placeholder, shows the spinner, cancels
 * the previous NetRunnable and stores a new one, then posts a task that starts it on a background
 * thread. The runnable first reads a file in the app cache dir named after the URL. If that file
 * has no bytes, it downloads the image over HTTP and writes the bytes to that file. It decodes
 * with a sample size taken from the view's size and posts the bitmap to the main thread. The
 * netRunnable field is the shared state: a result is shown only if its runnable is still the one
 * stored there, and detaching from the window cancels it.
 */
package com.valderia.core.utils.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ResourceUtil;
import com.valderia.core.utils.app.ThreadUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import androidx.core.view.ViewCompat;

/**
 * UrlImageView loads pictures from an image URL, with local cache support
 */
public class UrlImageView extends FrameLayout {

    /**
     * Log tag used by every message in this file.
     */
    private static final String TAG_UTIL = "utils";

    /**
     * Created in the three-argument constructor, fills the frame and is stretched with FIT_XY, so
     * the bitmap's aspect ratio is not kept.
     */
    private final ImageView imageView;
    /**
    * loads the image in the background
    */
    private NetRunnable netRunnable;
    /**
    * show circle ProgressBar
    */
    private ProgressBar progressBar;
    /**
     * Built once together with the spinner and reused each time the spinner is added again after
     * being removed.
     */
    private FrameLayout.LayoutParams layoutParams;


    /**
     * Every constructor chains to the three-argument one, which creates and adds the image child.
     */
    public UrlImageView(Context context) {
        this(context, null);
    }

    /**
     * Only sets the cancel flag, so the background work stops at its next check of the flag; the
     * drawable is cleared only if a load was ever started.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtil.i(TAG_UTIL, "UrlImageView---onDetachedFromWindow");
        if (netRunnable != null) {
            netRunnable.setCancel(true);
            imageView.setImageDrawable(null);
        }
    }

    /**
     * Picks the decode target height in order: measured height, then layout-param height, then the
     * child's max height, then screen height. Before layout, getHeight() is 0; with WRAP_CONTENT
     * (-2) and no max height set, getMaxHeight() returns Integer.MAX_VALUE, so the screen height
     * is used. It is called from the background thread through getInSampleSize.
     */
    public int realImageViewHeight() {
        DisplayMetrics display = getContext().getResources().getDisplayMetrics();
        ViewGroup.LayoutParams imageParams = getLayoutParams();
        int measuredHeight = getHeight();
        if (measuredHeight <= 0) {
            measuredHeight = imageParams.height;
        }
        if (measuredHeight <= 0) {
            measuredHeight = imageView.getMaxHeight();
        }
        if (measuredHeight <= 0 || measuredHeight == Integer.MAX_VALUE) {
            measuredHeight = display.heightPixels;
        }
        LogUtil.e(TAG_UTIL, "ImageView实际的高度:" + measuredHeight);
        return measuredHeight;
    }

    /**
     * Same fallback chain as realImageViewHeight, applied to width.
     */
    public int realImageViewWith() {
        DisplayMetrics display = getContext().getResources().getDisplayMetrics();
        ViewGroup.LayoutParams imageParams = getLayoutParams();
        int measuredWidth = getWidth();
        if (measuredWidth <= 0) {
            measuredWidth = imageParams.width;
        }
        if (measuredWidth <= 0) {
            measuredWidth = imageView.getMaxWidth();
        }
        if (measuredWidth <= 0 || measuredWidth == Integer.MAX_VALUE) {
            measuredWidth = display.widthPixels;
        }
        LogUtil.e(TAG_UTIL, "ImageView实际的宽度:" + measuredWidth);
        return measuredWidth;
    }

    /**
     * Does not cancel a pending load, so a bitmap from an earlier setImageURL can still replace
     * this drawable when it arrives.
     */
    public void setImageDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    /**
     * A placeholder of 0 skips setImageResource, so the current image stays until the load
     * finishes, and the spinner is shown.
     */
    public void setImageURL(String imagePath) {
        setImageURL(imagePath, 0);
    }

    /**
     * Looks up the placeholder drawable by name and shows no spinner.
     */
    public void setImageURLByPlaceholder(String imagePath) {
       setImageURL(imagePath, ResourceUtil.getIdByReflection(
               getContext(),"drawable","mobile_default_placeholder"), /*showProcessBar*/false);
    }

    public UrlImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The spinner object is kept after removal so showProgressBar can add it back.
     */
    private void hideProgressBar() {
        if (progressBar != null && ViewCompat.isAttachedToWindow(progressBar)) {
            removeView(progressBar);
        }
    }

    /**
     * Creates the spinner lazily at 35dp square, centred. On a screen with density 2.0,
     * applyDimension gives 70 px. The parent check stops a second addView of the same child while
     * it is still attached.
     */
    private  void showProgressBar() {
        if (progressBar == null) {
            progressBar = new ProgressBar(getContext(),null,android.R.attr.progressBarStyle);
            int width = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    35,
                    getResources().getDisplayMetrics());
            int height = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    35,
                    getResources().getDisplayMetrics());
            layoutParams = new LayoutParams(width, height);
            layoutParams.gravity = Gravity.CENTER;
        }
        if (progressBar.getParent() == null) {
            addView(progressBar,layoutParams);
        }
    }

    public void setImageURL(String imagePath, int placeholder) {
        setImageURL(imagePath,placeholder, /*showProcessBar*/true);
    }

    /**
     * Adds the ImageView as the first child, so a spinner added later is drawn on top of it.
     */
    public UrlImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewGroup.LayoutParams imageParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(imageView,imageParams);
    }

    /**
     * The placeholder and spinner are set on the calling thread before any background work, so the
     * caller must be on the main thread.
     */
    public void setImageURL(final String imagePath, final int placeholder, boolean showProcessBar) {
        if (placeholder != 0) {
            imageView.setImageResource(placeholder);
        }
        if (showProcessBar) {
           showProgressBar();
        }
        // The field holds only the newest runnable. An earlier load is cancelled here, and detaching
        // cancels the latest one.
        if (netRunnable != null) {
            netRunnable.setCancel(true);
        }
        // Always passes useCache as true, so run tries the cache file before the network.
        netRunnable =new  NetRunnable(this,/*useCache*/true,imagePath);
        // A local copy makes the posted task start the runnable created here, even if the field is
        // replaced before the task runs; a replaced runnable is already cancelled and returns at
        // its first check.
        final NetRunnable runnable = netRunnable;
        // The background start is deferred to a later pass of the main-thread queue through the
        // view's post.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                ThreadUtil.runInBackground(runnable);
            }
        });
    }

    /**
     * Static with a weak reference, so the background work does not keep the view alive; once the
     * view is collected, loading returns or skips the UI update.
     */
    private static class NetRunnable implements Runnable {
        private final boolean useCache;
        private final String imagePath;
        private final WeakReference<UrlImageView> imageRef;
        /**
         * Volatile because the main thread writes it and the background thread reads it.
         */
        private volatile boolean cancel;

        NetRunnable(UrlImageView urlImageView,boolean useCache, String imagePath) {
            this.useCache = useCache;
            this.imagePath = imagePath;
            this.imageRef = new WeakReference<>(urlImageView);
        }

        private void loadImage() {
            if (cancel) {
                return;
            }
            final UrlImageView view = imageRef.get();
            if (view == null) {
                return;
            }
            // File.length() is 0 for a missing file, so a missing file and an empty file both lead
            // to a network fetch.
            File imageFile = new File(ApplicationContextHolder.get().getCacheDir(), getUrlPath());
            if (imageFile.length() > 0) {
                try {
                    FileInputStream fis = new FileInputStream(imageFile);
                    final Bitmap bitmap;
                    try {
                        // The whole file is read into memory and decoded; if the bytes are not an
                        // image, the bitmap is null and setImageBitmap clears the view.
                        bitmap = getCompressBitmap(fis);
                    } finally {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the runnable still stored in the field shows its bitmap; any
                            // setImageURL after this one has replaced it.
                            if (view.netRunnable != NetRunnable.this) {
                                return;
                            }
                            view.hideProgressBar();
                            view.imageView.setImageBitmap(bitmap);
                        }
                    });
                    LogUtil.i(TAG_UTIL, "UrlImageView---use cache");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                 fetchImage();
                 LogUtil.i(TAG_UTIL, "UrlImageView---use network");
            }
        }

        /**
         * Downloads the image; retries after 3 seconds on a server error or exception.
         */
        private void fetchImage() {
            if (cancel) {
                return;
            }
            LogUtil.i(TAG_UTIL, "UrlImageView---start image fetch");
            HttpURLConnection conn = null;
            InputStream is = null;
            try {
                // Connect and read timeouts are 5 seconds each.
                conn = (HttpURLConnection) new URL(imagePath).openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                final int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    is = conn.getInputStream();
                    // The whole body is buffered in memory so the same bytes can be decoded and
                    // then written to the cache.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    try {
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = is.read(buffer)) > -1) {
                            baos.write(buffer, 0, len);
                        }
                        baos.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Rethrown so the outer catch handles it with the retry path.
                        throw e;
                    }
                    ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
                    final Bitmap bitmap = getCompressBitmap(bais);
                    // reset returns the array stream to position 0, so cacheImage writes all the
                    // bytes again after decoding has read them.
                    bais.reset();
                    // The file is written before the result is posted, so the next load of the
                    // same URL reads it from the cache.
                    cacheImage(bais);
                    // The view is read from the weak reference only after the download, because it
                    // may have been collected meanwhile.
                    final UrlImageView view = imageRef.get();
                    if (view != null) {
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (view.netRunnable != NetRunnable.this) {
                                    return;
                                }
                                view.hideProgressBar();
                                view.imageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                } else {
                    LogUtil.e(TAG_UTIL, "UrlImageView---server error:"+responseCode);
                    conn.disconnect();
                    // 5xx replies are retried every 3 seconds by calling this method again.
                    // Other non-200 replies end the load.
                    if (responseCode >= HttpURLConnection.HTTP_INTERNAL_ERROR) {
                        // Sleeps on the background thread, so the UI is not blocked during the
                        // wait.
                        Thread.sleep(3000L);
                        fetchImage();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG_UTIL, "UrlImageView---server exception:"+e);
                // The connection is also disconnected in the finally block, which runs only after
                // the nested retry returns.
                if (conn != null) {
                    conn.disconnect();
                }
                try {
                    Thread.sleep(3000L);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                // Exceptions retry the same way, with each retry nested inside the previous call.
                // Only setCancel(true), on detach or when a newer image is set, ends a run that
                // keeps failing.
                fetchImage();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        /**
         * Copies the stream into a byte array, then decodes twice: first only the bounds, to fill
         * outWidth and outHeight, then the pixels with the computed inSampleSize. Read errors are
         * printed, and whatever bytes were read are still decoded.
         */
        public Bitmap getCompressBitmap(InputStream inputStream) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = inputStream.read(buffer)) > -1) {
                    baos.write(buffer, 0, len);
                }
                baos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(bais, null, options);
            int inSampleSize = getInSampleSize(options);
            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;
            try {
                // The bounds pass used up the array stream, so it is moved back to position 0 for
                // the real decode.
                bais.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return BitmapFactory.decodeStream(bais, null, options);
        }

        /**
         * Sample size is 1 if the image fits the view, else the larger of the width and height ratios.
         */
        public int getInSampleSize(BitmapFactory.Options options) {
            int inSampleSize = 1;
            int reqWidth = 0;
            int reqHeight = 0;
            final int height = options.outHeight;
            final int width = options.outWidth;
            LogUtil.d(TAG_UTIL, "网络图片实际的宽度:" + width);
            LogUtil.d(TAG_UTIL, "网络图片实际的高度:" + height);
            // If the view has been collected, both targets stay 0.
            if (imageRef.get() != null) {
                reqWidth = imageRef.get().realImageViewWith();
                reqHeight = imageRef.get().realImageViewHeight();
            }
            // Each ratio is rounded, not floored. A 900-wide image for a 600-wide view gives
            // round(1.5) = 2. A 700-wide image gives round(1.17) = 1, so it is decoded at full
            // size even though it is larger than the view.
            if (height > reqHeight || width > reqWidth) {
                final int heightRatio = Math.round((float) height / (float) reqHeight);
                final int widthRatio = Math.round((float) width / (float) reqWidth);
                inSampleSize = Math.max(heightRatio, widthRatio);
            }
            LogUtil.d(TAG_UTIL, "压缩比率:" + inSampleSize);
            return inSampleSize;
        }

        @Override
        public void run() {
            // setImageURL always sets useCache, so this branch reads the cache file first.
            if (useCache) {
                loadImage();
            } else {
                fetchImage();
            }
        }

        /**
         * The flag is read only at the start of loadImage and fetchImage. A download already in
         * progress runs to the end, and the cancel takes effect at the next retry or on the next
         * call.
         */
        public void setCancel(boolean cancel) {
            this.cancel = cancel;
        }

        /**
         * Overwrites the cache file for this URL. An IOException here only loses the cache copy;
         * the decoded bitmap is still posted to the view.
         */
        private void cacheImage(InputStream inputStream) {
            FileOutputStream fos = null;
            try {
                File imageFile = new File(ApplicationContextHolder.get().getCacheDir(), getUrlPath());
                fos = new FileOutputStream(imageFile);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                LogUtil.i(TAG_UTIL, "UrlImageView---cache image success");
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.e(TAG_UTIL, "UrlImageView---cache image fail:"+e);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Cache file name: the image URL with all slashes removed.
         */
        private String getUrlPath() {
            StringBuilder stringBuilder = new StringBuilder();
            // For example, "img/2/x.png" splits into "img", "2" and "x.png" and becomes
            // "img2x.png".
            String[] urls = imagePath.split("/");
            for(String url:urls){
                stringBuilder.append(url);
            }
            LogUtil.e(TAG_UTIL, "UrlImageView---getURLPath："+stringBuilder);
            return stringBuilder.toString();
        }
    }

}
