/*
 * Shows a non-cancelable update AlertDialog and keeps the update in pending until it is settled.
 * display stores the info in pending, builds the dialog and keeps it. The button handlers clear
 * pending, except the update button of a forced update. resume shows pending again whenever no
 * dialog is on screen, so a forced update keeps coming back.
 */
package com.valderia.ui.chn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.valderia.apkupdate.event_bus.ShowUIV1Info;
import com.valderia.apkupdate.event_bus.ShowUIV2Info;

/**
 * The update dialog. A forced update stays pending after "update" is pressed, so it comes back
 * when the game resumes without the new APK installed.
 */
public class ApkUpdateUIHelper {
    private static final ApkUpdateUIHelper v1 = new ApkUpdateUIHelper();

    private ShowUIV1Info pending;
    private AlertDialog dialog;

    public static void onActivityResume(Context context) {
        v1.resume(context);
    }

    static void show(ShowUIV1Info info) {
        v1.display(info.getActivity(), info);
    }

    void resume(Context context) {
        if (pending != null && (dialog == null || !dialog.isShowing())) {
            // The update is shown on the resumed activity when the context is an Activity.
            // Otherwise it falls back to the activity the update first came with.
            display(context instanceof Activity ? (Activity) context : pending.getActivity(), pending);
        }
    }

    void display(Activity activity, final ShowUIV1Info info) {
        pending = info;
        // A ShowUIV2Info uses its own title. Any other info gets the fixed prefix plus its
        // version, e.g. version "2.1" gives "发现新版本 2.1".
        String title = info instanceof ShowUIV2Info ? ((ShowUIV2Info) info).getTitle() : "发现新版本 " + info.getVersion();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(info.getContent())
                .setCancelable(false)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // A forced update keeps pending set, so the next resume shows the dialog
                        // again.
                        if (!info.isForce()) {
                            pending = null;
                        }
                        info.getListener().onDismiss("update");
                    }
                });
        // A forced update gets no "later" button, so the update button is the only way to close
        // the dialog.
        if (!info.isForce()) {
            builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    pending = null;
                    info.getListener().onDismiss("cancel");
                }
            });
        }
        dialog = builder.show();
    }
}
