package com.valderia.core.func.test_tool.component;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.valderia.aidl.ILogContentCallback;
import com.valderia.aidl.ILogContentInterface;
import com.valderia.core.func.test_tool.inner.LogFileUploader;
import com.valderia.core.func.test_tool.state.TestToolState;

import androidx.core.content.ContextCompat;

/**
 * Foreground service of the log tool: keeps the app's log lines sent through
 * {@link ILogContentInterface}, shows the stop panel as its notification, and on finish writes
 * the lines to a file and uploads it, reporting back through {@link ILogContentCallback}.
 */
public class LogMonitorService extends Service {

    private static final String TAG = "test_tool";
    private volatile ILogContentCallback callback;

    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra(LogFileUploader.EXTRA_TYPE);
            Log.i(TAG, "LogMonitorService---receive:" + type);
            if (LogFileUploader.STOP_ACTION.equals(type) && !TestToolState.isStopped() && callback != null) {
                try {
                    callback.onStopCollectLog();
                } catch (RemoteException e) {
                    Log.e(TAG, "onStopCollectLog error:" + e);
                }
            }
        }
    };

    private final ILogContentInterface.Stub binder = new ILogContentInterface.Stub() {
        @Override
        public void sendLogContent(String log) {
            LogFileUploader.getInstance().addLog(log);
        }

        /**
         * After a crash below Android 10 the file can be written only with the storage
         * permission; without it the lines stay here until the next finish.
         */
        @Override
        public void checkPermissionWithCrash() {
            if (ContextCompat.checkSelfPermission(LogMonitorService.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                finishCollectLog();
            } else {
                Log.e(TAG, "checkPermissionWithCrash---no storage permission, log kept");
            }
        }

        @Override
        public void finishCollectLog() {
            LogFileUploader.getInstance().upload(LogMonitorService.this, new LogFileUploader.UploadCallback() {
                @Override
                public void onSuccess() {
                    try {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } catch (RemoteException e) {
                        Log.e(TAG, "onSuccess error:" + e);
                    }
                }

                @Override
                public void onError(Exception e) {
                    try {
                        if (callback != null) {
                            callback.onFail(String.valueOf(e));
                        }
                    } catch (RemoteException e1) {
                        Log.e(TAG, "onFail error:" + e1);
                    }
                }

                @Override
                public void onFinish() {
                    try {
                        if (callback != null) {
                            callback.onFinish();
                        }
                    } catch (RemoteException e) {
                        Log.e(TAG, "onFinish error:" + e);
                    }
                }
            });
        }

        @Override
        public void registerCallback(ILogContentCallback logCallback) {
            callback = logCallback;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        LogFileUploader.getInstance().init(this);
        IntentFilter filter = new IntentFilter(LogFileUploader.ACTION_FINISH_RECEIVER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(stopReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(stopReceiver, filter);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(stopReceiver);
        LogFileUploader.getInstance().release();
        super.onDestroy();
    }
}
