/*
 * Polls a service-state task and, when it reports the service stopped, lays a notice over the
 * current Activity. The notice's confirm button finishes the app's tasks and kills the process. A
 * static flag set by setOpenServeState, together with a logged-in account, decides whether
 * startLoop starts polling. The singleton weakly holds the latest Activity passed to getInstance.
 * The overlay goes on that Activity, and nothing is shown once it has been collected.
 */
package com.branelin.sdk.serveState;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.IPublic;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.sdk.R;
import com.branelin.sdk.base.ServeStateTaskLooper;
import com.branelin.sdk.login.CommonLoginManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class ServeStateManager implements IPublic {

    /**
     * Only startLoop reads this flag. Clearing it later does not stop a loop that is already
     * running.
     */
    private static boolean isOpenServeState;

    public static void setOpenServeState(boolean isOpenServeState) {
        ServeStateManager.isOpenServeState = isOpenServeState;
    }

    public static boolean isOpenServeState() {
        return isOpenServeState;
    }

    private ServeStateTaskLooper looper;

    private static ServeStateManager manager;

    /**
     * Volatile, so the listener sees the reference most recently stored by getInstance. Weak, so
     * the manager does not keep an Activity alive.
     */
    private volatile WeakReference<Context> contextRef;

    /**
     * The first call creates the manager under a lock. After that, any Activity passed in replaces
     * the stored reference, while a non-Activity context is only kept from the first call.
     */
    public static ServeStateManager getInstance(Context context) {
        if (manager == null) {
            synchronized (ServeStateManager.class) {
                if (manager == null) {
                    manager = new ServeStateManager(context);
                }
            }
        }
        if (context instanceof Activity) {
            manager.contextRef = new WeakReference<>(context);
        }
        return manager;
    }

    private ServeStateManager(final Context context) {
        contextRef = new WeakReference<>(context);
        looper = new ServeStateTaskLooper(60);
        looper.setListener(new ServeStateTaskLooper.ServeStateListener() {
            @Override
            public void serverStop(final ServeStateTaskLooper.ServeInfo info) {
                final Context activity = contextRef.get();
                if (activity == null) {
                    return;
                }
                // Requires the referenced context to be an Activity. android.R.id.content is its
                // content root FrameLayout.
                final FrameLayout rootView = ((Activity) activity).findViewById(android.R.id.content);

                final View vStopServe = View.inflate(activity, R.layout.view_stop_serve, null);

                View llMain = vStopServe.findViewById(R.id.ll_main);
                // mutate gives this view its own drawable, so alpha 175 of 255 does not change
                // other views sharing the same background.
                llMain.getBackground().mutate().setAlpha(175);

                TextView textTitle = vStopServe.findViewById(R.id.tv_hint);
                TextView textContent = vStopServe.findViewById(R.id.serve_content);
                final TextView textUrl = vStopServe.findViewById(R.id.serve_url);
                Button btnComfirm = vStopServe.findViewById(R.id.btn_confirm);

                textTitle.setText(info.getTitle());
                textContent.setText(info.getContent());
                textUrl.setText(info.getUrl());
                // The link is only clickable when the URL is non-blank. If no app can handle the
                // view intent, the exception is printed and the click does nothing.
                if (!StringUtil.isBlank(info.getUrl())) {
                    textUrl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(info.getUrl());
                            intent.setData(content_url);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                activity.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }


                // Confirm finishes and removes every task of the app and then kills the process,
                // so the app cannot keep running after a stop notice.
                btnComfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                        List<ActivityManager.AppTask> tasks = activityManager.getAppTasks();
                        for (ActivityManager.AppTask task : tasks) {
                            task.finishAndRemoveTask();
                        }
                        Process.killProcess(Process.myPid());
                    }
                });


                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        rootView.addView(vStopServe);
                        BranelinSDKEvents.logCustomEvent("show_close_serve", null);
                    }
                });
            }
        });
    }

    public void startLoop() {

        // Without a current account this returns before checking the flag, so nothing is started
        // or logged.
        if(CommonLoginManager.getInstance().getCurrentAccount() == null ){
            return;
        }
        if (isOpenServeState) {
            LogUtil.d("ServeStateManager---start loop");
            looper.startLoop();
            BranelinSDKEvents.logCustomEvent("announcement_open", null);
        }
    }

    /**
     * Stops the looper whatever the flag or login state is.
     */
    public void stopLoop() {
        LogUtil.d("ServeStateManager---stopLoop");
        looper.stopLoop();
    }


}
