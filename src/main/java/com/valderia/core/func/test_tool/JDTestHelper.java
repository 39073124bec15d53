package com.valderia.core.func.test_tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valderia.core.R;
import com.valderia.core.func.test_tool.inner.JDTestHelperDelegate;
import com.valderia.core.func.test_tool.inner.LogFileUploader;

/**
 * Entry of the log tool. LogUtil finds this class by name and hands it every log line while the
 * tool is on.
 */
public class JDTestHelper {

    /**
     * Turns the tool on for the whole app; context must be the Application.
     */
    public static void init(Context context) {
        JDTestHelperDelegate.getInstance().init(context);
    }

    public static void writeLogToFile(String log) {
        JDTestHelperDelegate.getInstance().writeLog(log, true);
    }

    /**
     * Puts the tool's stop panel over the current activity again, after a stop the player
     * cancelled. Its stop button asks the log service to stop, as the notification's does.
     */
    public static void showPanel() {
        final Activity activity = JDTestHelperDelegate.getCurrentActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
                final View panel = activity.getLayoutInflater().inflate(R.layout.mobile_test_tool_panel, content, false);
                panel.setBackgroundColor(0xFFFFFFFF);
                panel.findViewById(R.id.btn_stop).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        content.removeView(panel);
                        Intent intent = new Intent(LogFileUploader.ACTION_FINISH_RECEIVER);
                        intent.setPackage(activity.getPackageName());
                        intent.putExtra(LogFileUploader.EXTRA_TYPE, LogFileUploader.STOP_ACTION);
                        activity.sendBroadcast(intent);
                    }
                });
                content.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        });
    }
}
