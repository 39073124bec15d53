package com.valderia.core.utils.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.valderia.core.utils.app.ThreadUtil;

/**
 * Short toasts in the middle or at the bottom of the screen; safe to call from any thread.
 */
public class ToastUtil {

    private ToastUtil() {
    }

    public static void center(String text, Context context) {
        show(text, context, true);
    }

    public static void bottom(String text, Context context) {
        show(text, context, false);
    }

    private static void show(final String text, final Context context, final boolean center) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                if (center) {
                    toast.setGravity(Gravity.CENTER, 0, 0);
                }
                toast.show();
            }
        });
    }
}
