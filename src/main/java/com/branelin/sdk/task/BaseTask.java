/*
 * Base for asynchronous tasks. start logs a start event once per task name, then runs onStart on
 * the main thread with a CallbackHelper that wraps the caller's listener. Subclasses report
 * through the helper with either a success message or an error. The helper wraps that in a
 * TaskResult and delivers it to the listener on the main thread. runTask builds a task from its
 * class with the no-argument constructor and starts it.
 */
package com.branelin.sdk.task;

import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdAppinit;
import com.branelin.sdk.config.DeviceConfigManager;
import com.branelin.sdk.config.SubSDKConfigManager;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseTask<StartInfo extends BaseTaskStartInfo,FinishMessage> {

    public static interface FinishListner<FinishMessage> {
        public void onFinish(TaskResult<FinishMessage> finishMsg);
    }

    /**
     * Inner rather than static so that it shares the enclosing task's FinishMessage type.
     */
    public class CallbackHelper {

        FinishListner<FinishMessage> finishListner;

        public CallbackHelper(FinishListner<FinishMessage> finishMessageFinishListner) {
            finishListner = finishMessageFinishListner;
        }

        public void onFinish(final FinishMessage message) {
            onCallback(new TaskResult<FinishMessage>(message));
        }

        public void onError(BranelinSDKError error) {
            onCallback(new TaskResult<FinishMessage>(error));
        }

        public void onError(BranelinCoreError branelinCoreError) {
            onCallback(new TaskResult<FinishMessage>(branelinCoreError));
        }

        /**
         * The listener is cleared after its first delivery, so later onFinish or onError calls on
         * the same helper reach nobody.
         */
        private void onCallback(final TaskResult<FinishMessage> taskResult) {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (finishListner != null) {
                        finishListner.onFinish(taskResult);
                    }
                    finishListner = null;
                }
            });
        }
    }

    protected abstract void onStart(StartInfo startInfo, CallbackHelper callback);

    /**
     * Task names whose start event has already been logged in this process; it is a copy-on-write
     * list, so reads and adds from several threads need no lock.
     */
    private static final List<String> isTaskLogList = new CopyOnWriteArrayList<>();

    public abstract String getTaskName();

    public void start(final StartInfo startInfo, final FinishListner finishListner) {
        if (getTaskName() != null){
            // The event is logged only after app init and only the first time a task name is seen.
            // Starts before init are not logged and do not mark the name.
            if(CmdAppinit.isHadInit()){
                if(!isTaskLogList.contains(getTaskName())){
                    isTaskLogList.add(getTaskName());
                    LogUtil.d("BaseTask start");
                    // The double-brace initializer creates an anonymous HashMap subclass; its
                    // values are read through startInfo's context at this point.
                    BranelinSDKEvents.logSDKInfo("SDK_taskStart", new HashMap() {{
                        put("distributor", SubSDKConfigManager.getInstance().getFinalDistributor(startInfo.getContext()));
                        put("repackage_task_id", SubSDKConfigManager.getInstance().getStringConfig("repackage_task_id", startInfo.getContext()));
                        put("taskName", BaseTask.this.getTaskName());
                        put("device_info", DeviceConfigManager.getInstance().getCommonDeviceInfoParamJson(startInfo.getContext()));
                    }}, new BranelinSDKModuleInfo("sdk", "task"));
                }
            }
        }

        // onStart always runs on the main thread, whether or not the logging step above ran.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onStart(startInfo, new CallbackHelper(finishListner));
            }
        });
    }

    public static <StartInfo extends BaseTaskStartInfo, FinishMessage, Task extends BaseTask<StartInfo, FinishMessage>> void runTask(Class<Task> clazzTask, StartInfo startInfo, FinishListner<FinishMessage> finishListner) {
        try {
            // The task class needs an accessible no-argument constructor. Reflection failures are
            // only printed, and in that case the listener is never called.
            clazzTask.newInstance().start(startInfo, finishListner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }
}
