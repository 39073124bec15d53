package com.branelin.sdk.base;

import com.valderia.core.config.ApplicationContextHolder;
import com.branelin.sdk.commond.Info.ServerInfoFinishMessage;
import com.branelin.sdk.commond.task.CmdServeState;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.TaskResult;

import org.json.JSONObject;

/**
 * Polls the serve state (CmdServeState). When the answer's data says {"stop": true, title, content,
 * url}, the listener is told once and polling ends; otherwise polling goes on.
 */
public class ServeStateTaskLooper extends BaseTaskLooper {

    public interface ServeStateListener {
        void serverStop(ServeInfo info);
    }

    public static class ServeInfo {
        private final String title;
        private final String content;
        private final String url;

        ServeInfo(String title, String content, String url) {
            this.title = title;
            this.content = content;
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getUrl() {
            return url;
        }
    }

    private ServeStateListener listener;

    public ServeStateTaskLooper(int timeInSeconds) {
        super(timeInSeconds);
    }

    public void setListener(ServeStateListener listener) {
        this.listener = listener;
    }

    @Override
    protected void loopTask() {
        BaseTask.runTask(CmdServeState.class, new BaseTaskStartInfo(ApplicationContextHolder.get()), new BaseTask.FinishListner<ServerInfoFinishMessage>() {
            @Override
            public void onFinish(TaskResult<ServerInfoFinishMessage> finishMessage) {
                if (finishMessage.isFinish()) {
                    try {
                        JSONObject data = new JSONObject(new JSONObject(finishMessage.getFinishResult().getMsg()).getString("data"));
                        if (data.optBoolean("stop")) {
                            if (listener != null) {
                                listener.serverStop(new ServeInfo(data.optString("title"), data.optString("content"), data.optString("url")));
                            }
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                innerLoop();
            }
        });
    }
}
