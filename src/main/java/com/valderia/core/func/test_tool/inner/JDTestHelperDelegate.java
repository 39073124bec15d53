/*
 * Routes the app's test-tool log lines to a separately bound log service and drives the end of a
 * collection session. init raises log verbosity and turns on a debug flag through reflection. It
 * also tracks activities, so that each resume with notifications enabled starts and binds the log
 * service and installs a chaining crash handler. writeLog formats lines and sends them over the
 * binder, or queues them in pendingLogs while no service proxy exists. Stopping runs through
 * stopCollectLog or setStatus, then a storage-permission step, then finishCollect, and the
 * service's callbacks reset the shared state or release the service.
 */
package com.valderia.core.func.test_tool.inner;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.valderia.aidl.ILogContentCallback;
import com.valderia.aidl.ILogContentInterface;
import com.valderia.core.R;
import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.func.permission.PermissionFactory;
import com.valderia.core.func.permission.PermissionPurposeBean;
import com.valderia.core.func.permission.inteface.IPermRequestCallBackExt;
import com.valderia.core.func.test_tool.JDTestHelper;
import com.valderia.core.func.test_tool.state.TestToolState;
import com.valderia.core.func.test_tool.component.LogMonitorService;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.NotificationUtils;
import com.valderia.core.utils.ui.ToastUtil;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.Thread.UncaughtExceptionHandler;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import androidx.core.app.NotificationManagerCompat;

public class JDTestHelperDelegate {
    /**
     * Holds class names rather than instances, so two live activities of the same class add two
     * entries and each destroy removes one; the list is unsynchronized and is touched only from
     * lifecycle callbacks.
     */
    private static final List<String> activityNames = new ArrayList<>();
    /**
     * Set on every resume but cleared only when activityNames becomes empty, so it can still point
     * at a paused activity while others remain.
     */
    private static Activity currentActivity;
    /**
     * Same Downloads subfolder that LogFileUploader builds for its files.
     */
    private final String logDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            + File.separator + "arerepus";
    /**
     * Includes milliseconds so lines written within the same second still get distinct prefixes.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss_SSS", Locale.getDefault());
    private ILogContentInterface logService;
    private volatile boolean serviceBound;
    private volatile boolean collecting = true;
    /**
     * Starts at -2; setStatus checks the previous value against 0 before overwriting it.
     */
    private volatile int status = -2;
    /**
     * On a crash it drains queued lines first, so the crash text lands after them. It then sends a
     * marker and the stack trace. Below Q it asks the service to run its permission check;
     * otherwise it finishes collection directly.
     */
    private final UncaughtExceptionHandler crashHandler = new UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            LogUtil.e("test_tool", "uncaughtException:" + e);
            flushPendingLogs();
            try {
                logService.sendLogContent("\n------begin of crash------\n");
                logService.sendLogContent(stackTraceToString(e));
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    logService.checkPermissionWithCrash();
                } else {
                    finishCollect(ApplicationContextHolder.get());
                }
            } catch (Exception e1) {
                // Any failure here, including having no service proxy yet, is only logged so the
                // previous handler below still runs.
                LogUtil.e("test_tool", "uncaughtException error:" + e1);
            }

            // Chaining keeps the earlier handler's behavior, such as terminating the process.
            if (defaultCrashHandler != null) {
                defaultCrashHandler.uncaughtException(t, e);
            }
        }
    };
    /**
     * Captured by installCrashHandler from whatever was installed before crashHandler.
     */
    private UncaughtExceptionHandler defaultCrashHandler;
    /**
     * The first time notifications are found disabled, the system settings screen opens; every
     * later resume only shows a toast.
     */
    private boolean firstPermissionPrompt = true;
    /**
     * On connect it stores the proxy and registers a callback. onSuccess and onFail reset
     * TestToolState, onFinish unbinds and stops the service, and onStopCollectLog stops locally
     * and marks the state stopped.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // releaseService reads this flag to decide whether unbindService is needed.
            serviceBound = true;
            logService = ILogContentInterface.Stub.asInterface(service);
            try {
                logService.registerCallback(new ILogContentCallback.Stub() {
                    @Override
                    public void onSuccess() {
                        TestToolState.resetState();
                    }

                    @Override
                    public void onFinish() {
                        releaseService();
                    }

                    @Override
                    public void onStopCollectLog() {
                        JDTestHelperDelegate.this.stopCollectLog();
                        TestToolState.markStopped();
                    }

                    @Override
                    public void onFail(String errMsg) {
                        TestToolState.resetState();
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; logService keeps the old proxy, so a later writeLog gets a
            // RemoteException and re-queues its line.
            serviceBound = false;
        }
    };
    /**
     * Copy-on-write iteration works on a snapshot, so entries can be removed while iterating.
     * Being a set, identical formatted lines collapse into one entry.
     */
    private final Set<String> pendingLogs = new CopyOnWriteArraySet<>();

    /**
     * Restores quieter logging (level 2, no file output) and turns the debug flag off. With a
     * resumed activity it goes through the permission prompt; otherwise it finishes collection
     * immediately with the application context.
     */
    public void stopCollectLog() {
        try {
            LogUtil.setLevel(2);
            LogUtil.setLogInFile(false);

            // Looked up by name so the class need not be present; if it is absent, the exception
            // is logged and stopping continues.
            Class<?> thisClass = Class.forName("com.branelin.BraneLinSDK");
            Method method = thisClass.getMethod("showDebugLog", boolean.class);
            method.invoke(null, false);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("test_tool", "stopCollectLogNow---error:" + e);
        }
        Log.i("test_tool", "stopCollectLogNow");
        Activity activity = getCurrentActivity();
        if (activity != null) {
            ensureWritePermission(activity);
        } else {
            finishCollect(ApplicationContextHolder.get());
        }
    }

    /**
     * Class-initialization holder: the instance is created lazily and thread-safely on the first
     * getInstance call.
     */
    private static class DelegateHolder {
        static JDTestHelperDelegate instance = new JDTestHelperDelegate();
    }

    private JDTestHelperDelegate() {

    }

    /**
     * Runs on every resume, so start and bind are repeated; from O the service must be started as
     * a foreground service.
     */
    private void startLogService(Context context) {
        Intent intent = new Intent(context, LogMonitorService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        installCrashHandler();
    }

    private void installCrashHandler() {
        UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check a second install would save crashHandler as its own predecessor and
        // recurse on every crash.
        if (current == crashHandler) {
            return;
        }
        defaultCrashHandler = current;
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public void init(final Context context) {
        // Level 0 plus file output is the verbose mode; stopCollectLog sets level 2 and file
        // output off.
        LogUtil.setLevel(0);
        LogUtil.setLogInFile(true);

        try {
            Class<?> thisClass = Class.forName("com.branelin.BraneLinSDK");
            Method method = thisClass.getMethod("showDebugLog", boolean.class);
            method.invoke(null, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((Application) context).registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activityNames.add(activity.getClass().getName());
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                LogUtil.d("test_tool", "JDTestHelper---onActivityDestroyed:" + activity.getClass().getName());
                activityNames.remove(activity.getClass().getName());
                if (activityNames.size() == 0) {
                    currentActivity = null;
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                LogUtil.d("test_tool", "JDTestHelper---onActivityPaused:" + activity.getClass().getName());
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
                LogUtil.d("test_tool", "JDTestHelper---onActivityResumed:" + activity.getClass().getName());
                // The service is only started when notifications are allowed, because it runs in
                // the foreground with a notification.
                if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                    startLogService(context);
                } else {
                    // 未开启全局通知权限，弹窗提示
                    if (firstPermissionPrompt) {
                        firstPermissionPrompt = false;
                        NotificationUtils.openSystemNotificationSetting(context);
                    } else {
                        ToastUtil.center(context.getResources().getString(R.string.mobile_log_handle_open_notification), context);
                    }
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                LogUtil.d("test_tool", "JDTestHelper---onActivityStarted:" + activity.getClass().getName());
            }

            @Override
            public void onActivityStopped(Activity activity) {
                LogUtil.d("test_tool", "JDTestHelper---onActivityStopped:" + activity.getClass().getName());
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }
        });
    }

    /**
     * Asks the remote service to finish the session; a RemoteException is reported as a toast
     * rather than rethrown.
     */
    public void finishCollect(Context applicationContext) {
        try {
            Log.i("test_tool", "finishCollectByRemote");
            ILogContentInterface remote = logService;
            remote.finishCollectLog();
        } catch (RemoteException e) {
            ToastUtil.bottom(JDTestHelperDelegate.class.getName() + "---stopCollectAndExecuteWrite---error:" + e, applicationContext.getApplicationContext());
        }
    }

    /**
     * If the status being replaced is 0, the permission-and-finish step runs with the current
     * activity before the new value is stored.
     */
    public void setStatus(int status) {
        if (this.status == 0) {
            ensureWritePermission(getCurrentActivity());
        }
        this.collecting = false;
        this.status = status;
    }

    public String getLogDir() {
        return logDir;
    }

    /**
     * 等待日志服务连接后，发送缓存的日志
     */
    private void flushPendingLogs() {
        // Without a proxy the queue is left untouched. Each line is removed only after it is sent,
        // so a failure partway leaves the unsent lines queued.
        try {
            if (logService == null) {
                return;
            }
            Iterator<String> iterator = pendingLogs.iterator();
            while (iterator.hasNext()) {
                String pending = iterator.next();
                logService.sendLogContent(pending);
                pendingLogs.remove(pending);
            }
        } catch (Exception e) {
            ToastUtil.bottom(JDTestHelperDelegate.class.getName() + "---executeWrite---error:" + e, ApplicationContextHolder.get());
        }
    }

    public static JDTestHelperDelegate getInstance() {
        return DelegateHolder.instance;
    }

    /**
     * 写入日志，可选附加时间
     */
    public void writeLog(String log, boolean showTimestamp) {
        String actualLog;
        if (showTimestamp) {
            String timestamp = timeFormat.format(new Date());
            actualLog = String.format("\n%s: %s", timestamp, log);
        } else {
            actualLog = String.format("\n%s", log);
        }
        if (logService == null) {
            pendingLogs.add(actualLog);
            return;
        }
        try {
            // Reads the field once so every send in this call goes through the same proxy.
            ILogContentInterface remote = logService;
            Iterator<String> iterator = pendingLogs.iterator();
            while (iterator.hasNext()) {
                String pending = iterator.next();
                remote.sendLogContent(pending);
                pendingLogs.remove(pending);
            }
            Log.i("test_tool", "executeWrite---sendLogContent");
            remote.sendLogContent(actualLog);
        } catch (RemoteException e) {
            pendingLogs.add(actualLog);
            ToastUtil.bottom(JDTestHelperDelegate.class.getName() + "---executeWrite---error:" + e + ":" + actualLog, ApplicationContextHolder.get());
        }
    }

    /**
     * Above Q it finishes directly. On Q and below it first requests WRITE_EXTERNAL_STORAGE,
     * finishing when the request completes, or on cancel resetting state and showing the panel
     * again.
     */
    private void ensureWritePermission(final Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            finishCollect(context.getApplicationContext());
        } else {
            ArrayList<PermissionPurposeBean> permissions = new ArrayList<PermissionPurposeBean>();
            String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            PermissionPurposeBean bean = new PermissionPurposeBean(context.getResources().getString(R.string.mobile_permission_for_save_log), permission);
            permissions.add(bean);
            IPermRequestCallBackExt mRequestCallBack = new IPermRequestCallBackExt() {
                @Override
                public void onFinishPermissionAsk() {
                    JDTestHelperDelegate.this.finishCollect(context.getApplicationContext());
                }

                @Override
                public void onCancel() {
                    ToastUtil.center(context.getResources().getString(R.string.mobile_log_handle_no_permission_tip), context.getApplicationContext());
                    TestToolState.resetState();
                    JDTestHelper.showPanel();
                }
            };
            PermissionFactory.create(context, permissions.toArray(new PermissionPurposeBean[]{}))
                    .askPermission(context, mRequestCallBack);
        }
    }

    /**
     * Uses the same "\n" prefix as writeLog without a timestamp, so the cached entries match what
     * writeLog would queue.
     */
    private void cacheLog(String log) {
        String timestamp = String.format("\n%s", log);
        pendingLogs.add(timestamp);
    }

    /**
     * Unbinds only while bound, since unbinding an unbound connection throws; the service is
     * stopped either way and errors are only printed.
     */
    private void releaseService() {
        try {
            Log.i("test_tool", "release---close service---isBound:" + serviceBound);
            if (serviceBound) {
                ApplicationContextHolder.get().unbindService(serviceConnection);
            }
            ApplicationContextHolder.get().stopService(new Intent(ApplicationContextHolder.get(), LogMonitorService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 将异常栈信息转为字符
     *
     * @param thr 异常
     * @return 转换后的字符
     */
    private String stackTraceToString(Throwable thr) {
        // Closing the PrintWriter in finally also closes the StringWriter, which does not affect
        // the already returned string.
        StringWriter write = new StringWriter();
        PrintWriter printWriter = new PrintWriter(write);
        try {
            thr.printStackTrace(printWriter);
            return write.toString();
        } finally {
            printWriter.close();
        }
    }
}
