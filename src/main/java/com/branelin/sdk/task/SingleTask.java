/*
 * Lets only one task per tag run at a time across the process; the tag is the task class by
 * default. start either runs the task at once, registering the tag and wrapping the listener so
 * that finishing frees the tag, or queues the call in callInfos while the tag is busy. When a
 * running task finishes, checkNext posts its tag to a background HandlerThread, which takes the
 * oldest queued call for that tag and starts a fresh instance through BaseTask.runTask. A queued
 * call with a positive wait time is dropped with a timeout error if it is still waiting when that
 * time runs out. Both static collections are guarded by locking singleTaskTagRunningList.
 */
package com.branelin.sdk.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.branelin.core.info.BranelinSDKError;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class SingleTask<StartInfo extends BaseTaskStartInfo, FinishMessage> extends BaseTask<StartInfo, FinishMessage> {

    /**
     * Tags that are currently running; this list also serves as the lock for callInfos and for
     * creating the handler thread.
     */
    static List<Class<? extends SingleTask>> singleTaskTagRunningList = new ArrayList<Class<? extends SingleTask>>();
    /**
     * Waiting calls in arrival order. The handler takes the first match for a tag, so calls with
     * the same tag run first in, first out.
     */
    static LinkedList<SingleCallInfo> callInfos = new LinkedList<SingleCallInfo>();

    // 用于管理SingleCallInfo的Handler
    static Handler looperHandler = null;

    // 用于管理SingleCallInfo的HandlerThread
    static HandlerThread handlerThread = null;

    /**
     * Milliseconds a queued call may wait before it times out, where 0 means no timeout;
     * setWaitTime sets it.
     */
    long waitTime = 0;

    /**
     * A subclass can return a shared tag so that several classes exclude each other; a queued call
     * still reruns with its own class.
     */
    protected Class<? extends SingleTask> getSingleTag() {
        return this.getClass();
    }

    @Override
    public void start(StartInfo startInfo, FinishListner finishListner) {
        FinishListner realListner = null;
        SingleCallInfo singleCallInfo = null;
        // The check and the insert happen under one lock, so two concurrent starts of the same tag
        // cannot both run.
        synchronized (singleTaskTagRunningList) {
            if (singleTaskTagRunningList.contains(getSingleTag())) {
                singleCallInfo = new SingleCallInfo(getSingleTag(), getClass(), startInfo, finishListner);
                callInfos.add(singleCallInfo);
            } else {
                // The wrapping listener is what frees the tag and schedules the next queued call
                // when this run finishes.
                realListner = new SingleFinishListner(getSingleTag(), finishListner);
                singleTaskTagRunningList.add(getSingleTag());
                singleCallInfo = null;
            }
        }
        if (realListner != null) {
            super.start(startInfo, realListner);
        } else {
            // A queued call keeps the caller's unwrapped listener. For example, with waitTime 5000
            // the thread sleeps 5 s and then fails the call only if it is still queued; without a
            // wait time it waits until the tag is freed.
            if (singleCallInfo != null && waitTime > 0) {
                final SingleCallInfo finalCallInfo = singleCallInfo;

                // Fail the queued call with a timeout if it is still waiting after waitTime
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(waitTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        SingleCallInfo callbackInfo = null;
                        synchronized (singleTaskTagRunningList) {
                            Iterator<SingleCallInfo> iterator = callInfos.iterator();
                            while (iterator.hasNext()){
                                SingleCallInfo info = iterator.next();
                                // The match is by identity, so only this exact queued call can
                                // time out, not another caller's call.
                                if(info == finalCallInfo){
                                    callbackInfo = info;
                                    break;
                                }
                            }

                            if (callbackInfo != null) {
                                callInfos.remove(callbackInfo);
                            }
                        }
                        if (callbackInfo != null) {
                            // A new CallbackHelper delivers the error to the caller's listener on
                            // the main thread, while the running task keeps holding the tag.
                            new CallbackHelper(callbackInfo.getFinishListner()).onError(BranelinSDKError.newBuilder(3).setClientMessage("SingleTaskTimeOut").setErrorDomain("SDKErrorDomainSDKClient").build());
                        }
                    }
                }).start();
            }
        }
    }


    /**
     * Static, so it holds no task reference, only the tag and the caller's listener.
     */
    static class SingleFinishListner implements FinishListner {

        FinishListner finishListner;

        Class<? extends SingleTask> singleClazzTag;

        public SingleFinishListner(Class<? extends SingleTask> singleTaskTag, FinishListner finishListner) {
            this.finishListner = finishListner;
            singleClazzTag = singleTaskTag;
        }

        @Override
        public void onFinish(TaskResult finishMessage) {
            synchronized (singleTaskTagRunningList) {
                // The tag is freed before checkNext posts, so the dequeued call finds it free when
                // it passes through start again.
                singleTaskTagRunningList.remove(singleClazzTag);
            }
            // This runs before the caller's listener, so the next queued call is already posted by
            // the time the caller is notified.
            checkNext(singleClazzTag);
            if(finishListner != null)
                finishListner.onFinish(finishMessage);

        }
    }

    /**
     * Holds what is needed to rerun a queued call: the tag it waited on, the concrete class to
     * instantiate, and the original start info and listener.
     */
    private static class SingleCallInfo {
        Class<? extends SingleTask> targetClazzSingleTask;
        Class<? extends SingleTask> clazzSingleTaskTag;
        BaseTaskStartInfo startInfo;
        BaseTask.FinishListner finishListner;

        public SingleCallInfo(Class<? extends SingleTask> singleClazzTag, Class<? extends SingleTask> clazzSingleTask, BaseTaskStartInfo startInfo, FinishListner finishListner) {
            clazzSingleTaskTag = singleClazzTag;
            targetClazzSingleTask = clazzSingleTask;
            this.startInfo = startInfo;
            this.finishListner = finishListner;
        }

        public Class<? extends SingleTask> getTargetClazzSingleTask() {
            return targetClazzSingleTask;
        }

        public BaseTaskStartInfo getStartInfo() {
            return startInfo;
        }

        public FinishListner getFinishListner() {
            return finishListner;
        }

        public Class<? extends SingleTask> getClazzSingleTaskTag() {
            return clazzSingleTaskTag;
        }
    }

    private static void checkNext(final Class<? extends SingleTask> clazzSingleTask) {
        // The thread is created lazily on the first finish and recreated if it has died. The
        // second check, made under the lock, keeps two finishing tasks from each starting a
        // thread.
        if(handlerThread == null || !handlerThread.isAlive()){
            synchronized (singleTaskTagRunningList){
                if(handlerThread == null || !handlerThread.isAlive()) {
                    handlerThread = new HandlerThread("SingleTaskThread");
                    handlerThread.start();
                    looperHandler = new Handler(handlerThread.getLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // Message 0 carries the tag in obj. Comparing by reference works
                            // because there is one Class object per class in a class loader.
                            if (msg.what == 0) {
                                SingleCallInfo info = null;
                                synchronized (singleTaskTagRunningList) {
                                    Iterator<SingleCallInfo> iterator = callInfos.iterator();
                                    while (iterator.hasNext()){
                                        SingleCallInfo singleCallInfo = iterator.next();
                                        if(singleCallInfo.getClazzSingleTaskTag() == msg.obj){
                                            info = singleCallInfo;
                                            break;
                                        }
                                    }
                                    if (info != null) {
                                        callInfos.remove(info);
                                    }
                                }
                                if (info != null) {
                                    // BaseTask.runTask reaches the SingleTask.start override, so
                                    // the dequeued call claims the tag again. If another start
                                    // took the tag first, this call is queued again at the end
                                    // with a wait time of 0.
                                    BaseTask.runTask(info.getTargetClazzSingleTask(), info.getStartInfo(), info.getFinishListner());
                                }
                            }
                        }
                    };
                }
            }
        }
        // A null tag only makes sure the handler thread exists and schedules nothing.
        if (clazzSingleTask != null){
            looperHandler.sendMessage(looperHandler.obtainMessage(0,clazzSingleTask));
        }
    }

    protected SingleTask setWaitTime(long wait){
        waitTime = wait;
        return this;
    }

    /**
     * Works like BaseTask.runTask but sets the queue timeout first; for example, a timeout of 5000
     * fails a queued call after 5 s if it has not started by then.
     */
    public static <StartInfo extends BaseTaskStartInfo, FinishMessage, Task extends SingleTask<StartInfo, FinishMessage>> void runTask(Class<Task> clazzTask, StartInfo startInfo,long timeout, FinishListner<FinishMessage> finishListner) {
        try {
            clazzTask.newInstance().setWaitTime(timeout).start(startInfo,finishListner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

}
