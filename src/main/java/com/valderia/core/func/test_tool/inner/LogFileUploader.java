/*
 * Turns batches of log text into an encrypted file in public Downloads and uploads it to OSS
 * object storage, as a singleton used by the log service. init must run first: it creates a
 * single-thread executor, the buffer, the queue and a per-session file name, and puts the service
 * in the foreground with a notification whose button broadcasts the stop action. addLog queues
 * text, and upload drains the queue on the caller's thread. On the executor, upload then encrypts,
 * writes the text (MediaStore from Q, a FileWriter below), uploads it, deletes the local files and
 * reports through UploadCallback. release drops the executor's work queue, buffer and queue, so
 * init is needed again before further use.
 */
package com.valderia.core.func.test_tool.inner;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.RemoteViews;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.valderia.core.R;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.func.test_tool.component.LogMonitorService;
import com.valderia.core.utils.device.Puid;
import com.valderia.core.utils.encrypt.AESUtil;
import com.valderia.core.utils.io.FileUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.core.app.NotificationCompat;

public class LogFileUploader {
    private final String logDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            + File.separator + "arerepus";
    public static final String ACTION_FINISH_RECEIVER = "com.zbm.test_tool.action_finish_receiver";
    public static final String EXTRA_TYPE = "type";
    public static final String STOP_ACTION = "test_tool_stop";
    public static final String GRANT_ACTION = "test_tool_grant";
    /**
     * Second resolution; used only in init to stamp the session's file name.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
    private ExecutorService executor;
    private Set<String> pendingLogs;
    private StringBuilder buffer;
    private String fileName;
    /**
     * Written on the executor thread. It is null after init and after each successful upload, so
     * the next write inserts a new MediaStore entry; after a failure it is kept and the next write
     * appends to the same entry.
     */
    private volatile Uri uploadUri;

    private static class UploaderHolder {
        static LogFileUploader instance = new LogFileUploader();
    }

    private LogFileUploader() {

    }

    /**
     * After this, addLog and upload fail until init runs again, since pendingLogs and buffer are
     * null.
     */
    public void release() {
        executor.shutdown();
        buffer = null;
        pendingLogs.clear();
        pendingLogs = null;
    }

    public static LogFileUploader getInstance() {
        return UploaderHolder.instance;
    }

    /**
     * Any encryption failure becomes null, which upload reports through onError.
     */
    private String encrypt(String input) {
        try {
            String key = "AES_KEY_16_BYTES";
            return AESUtil.encryptAesEcbP5_128_hex(key, input);
        } catch (Exception e) {
            return null;
        }
    }

    public void init(Service service) {
        executor = Executors.newFixedThreadPool(1);
        buffer = new StringBuilder();
        pendingLogs = new CopyOnWriteArraySet<String>();
        // The name has the form "ext_" + device id + "_" + yyyyMMdd_HHmmss and is fixed for the
        // session, so repeated uploads reuse it.
        fileName = "ext_" + Puid.getPuid(service) + "_" + timeFormat.format(new Date());
        uploadUri = null;
        startForegroundNotification(service);
    }

    /**
     * 启动前台通知服务
     *
     * @param service 服务
     */
    private void startForegroundNotification(Service service) {
        // Channels exist only from O, so older versions build the notification with an empty
        // channel id.
        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createNotificationChannel2(service, "log_am", "log_help_tool");
        }
        RemoteViews view = new RemoteViews(service.getPackageName(), R.layout.mobile_test_tool_panel);
        Intent stopIntent = new Intent(ACTION_FINISH_RECEIVER);
        stopIntent.putExtra(EXTRA_TYPE, STOP_ACTION);
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        // From S a PendingIntent must declare mutability; FLAG_IMMUTABLE replaces
        // FLAG_UPDATE_CURRENT instead of being combined with it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pi = PendingIntent.getBroadcast(service, 0, stopIntent, flag);
        view.setOnClickPendingIntent(R.id.btn_stop, pi);
        Notification notification = new NotificationCompat.Builder(service, channelId)
                .setOngoing(true)
                .setContentText(service.getResources().getString(R.string.mobile_log_handle_notification_title))
                .setSmallIcon(R.drawable.bg_handle_panel)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCustomContentView(view)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .build();
        // Notification id 1 is what keeps the service in the foreground for the whole session.
        service.startForeground(1, notification);
    }

    /**
     * 添加日志
     *
     * @param log 日志内容
     */
    public void addLog(String log) {
        pendingLogs.add(log);
    }

    /**
     * 上传文件
     */
    public void upload(final Context context, final UploadCallback callback) {
        // The shared buffer is cleared and refilled on the caller's thread. Drained entries are
        // removed, so the next upload carries only text added since this one.
        buffer.delete(0, buffer.length());
        Iterator<String> iterator = pendingLogs.iterator();
        while (iterator.hasNext()) {
            String log = iterator.next();
            buffer.append(log);
            pendingLogs.remove(log);
        }
        // The snapshot is taken before handing off, so the executor task never reads the buffer
        // the next call will reuse.
        final String input = buffer.toString();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Log.i("test_tool", LogMonitorService.class.getName() + "---start write to file");
                String eventText = encrypt(input);
                // Here onFinish is called before returning; every other path reaches the onFinish
                // at the end, so each path fires it once.
                if (eventText == null) {
                    callback.onError(new RuntimeException("create text fail"));
                    callback.onFinish();
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentResolver resolver = context.getApplicationContext().getContentResolver();
                    // The MediaStore entry is created on first use; mode "wa" appends, so retries
                    // after a failure add to the same entry.
                    if (uploadUri == null) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "arerepus");
                        values.put(MediaStore.Downloads.DISPLAY_NAME, fileName);
                        values.put(MediaStore.Downloads.MIME_TYPE, "text/plain");
                        uploadUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                    }
                    OutputStream outputStream = null;
                    try {
                        outputStream = resolver.openOutputStream(uploadUri, "wa");
                        outputStream.write(eventText.getBytes(StandardCharsets.UTF_8));
                        // The upload reads a path rebuilt from logDir and fileName with a ".txt"
                        // suffix, not the content Uri written above.
                        File file = new File(logDir + File.separator + fileName + ".txt");
                        uploadToOss(context, file.getAbsolutePath(), fileName + ".txt");
                        boolean state = file.delete();
                        // Cleared only on success, so the next session's write starts a fresh
                        // MediaStore entry.
                        uploadUri = null;
                        // Removes the whole log folder, not just this session's file.
                        FileUtils.deleteFile(logDir);
                        Log.d("test_tool", "delete file:" + state);
                        callback.onSuccess();
                    } catch (Exception e) {
                        callback.onError(e);
                    } finally {
                        if (outputStream != null) {
                            try {
                                outputStream.flush();
                                outputStream.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    FileWriter writer = null;
                    BufferedWriter bufferedWriter = null;
                    try {
                        String targetPath = logDir + File.separator + fileName + ".txt";
                        // Creates the folder if needed; the writer opens in append mode, so text
                        // from a failed earlier attempt stays in the file.
                        new File(logDir).mkdirs();
                        writer = new FileWriter(targetPath, true);
                        bufferedWriter = new BufferedWriter(writer);
                        bufferedWriter.write(eventText);
                        // 上传前先写入磁盘
                        bufferedWriter.flush();
                        File file = new File(targetPath);
                        uploadToOss(context, targetPath, fileName + ".txt");
                        boolean state = file.delete();
                        FileUtils.deleteFile(logDir);
                        Log.d("test_tool", "delete file:" + state);
                        callback.onSuccess();
                    } catch (Exception e) {
                        callback.onError(e);
                    } finally {
                        if (bufferedWriter != null) {
                            try {
                                bufferedWriter.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                callback.onFinish();
            }
        });
    }

    /**
     * The channel uses IMPORTANCE_NONE, so the foreground notification stays silent. The id is
     * returned unchanged even below O, where no channel is created.
     */
    private String createNotificationChannel2(Context context, String channelId, String channelName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_NONE);
            chan.setLightColor(Color.RED);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager service = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            service.createNotificationChannel(chan);
        }
        return channelId;
    }

    /**
     * Region, bucket and token server default to one set and switch to another when the
     * distributor equals one specific value. The object key is "sdk/player_logs/" + app name + "/"
     * + fileName. The put is synchronous, which is why it runs on the executor.
     */
    private void uploadToOss(Context context, String filePath, String fileName) {
        String platForm = SDKConfigManager.getInstance().getFinalDistributor(context);
        String stsServer = "https://sts.log-a.example";
        String region = "hangzhou";
        String bucket = "log-client-hz";
        if ("GOOGLE_PLAY".equals(platForm)) {
            region = "hongkong";
            bucket = "log-client-hk";
            stsServer = "https://sts.log-b.example";
        }
        String endpoint = "https://oss-cn-" + region + ".aliyuncs.com";
        String objectName = "sdk/player_logs/" + context.getResources().getString(R.string.app_name) + "/" + fileName;
        OSSCredentialProvider credentialProvider = new OSSAuthCredentialsProvider(stsServer);
        OSS oss = new OSSClient(context.getApplicationContext(), endpoint, credentialProvider);

        try {
            oss.putObject(new PutObjectRequest(bucket, objectName, filePath));
        } catch (ClientException e) {
            //本地异常如网络异常等
            Log.e("test_tool", "Upload client error:" + e.getMessage());
            // Both failure kinds are rethrown unchecked so upload's catch reports them through
            // onError and skips the delete and onSuccess.
            throw new RuntimeException(e);
        } catch (ServiceException e) {
            //服务异常
            Log.e("test_tool", "Upload service error:" + e);
            throw new RuntimeException(e);
        }
    }

    /**
     * For each upload, onFinish is called once, after either onSuccess or onError.
     */
    public interface UploadCallback {
        void onSuccess();

        void onError(Exception e);

        void onFinish();
    }
}
