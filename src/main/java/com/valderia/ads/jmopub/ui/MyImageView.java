/*
 * setImageURL fetches the picture with HttpURLConnection on a ThreadUtil background thread and
 * posts setImageBitmap back to the view; errors are only logged and leave the current image in
 * place.
 */
package com.valderia.ads.jmopub.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valderia.ads.common.LManager;
import com.valderia.core.utils.app.ThreadUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An ImageView that shows a picture from a URL: loaded in the background, set on the main thread.
 */
public class MyImageView extends ImageView {

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageURL(final String imageUrl) {
        // Each call runs its own load; if two overlap, whichever finishes last sets the image.
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(imageUrl).openConnection();
                    // 10000 ms caps connecting and, separately, each read, so a stalled host ends
                    // in the catch.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    InputStream in = connection.getInputStream();
                    // decodeStream gives null for bytes that are not an image, and that null is
                    // still posted, clearing the view.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // post runs the set on the view's UI thread, where views must be changed.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    LManager.elog("MyImageView load " + imageUrl + " error:" + e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }
}
