/*
 * Moves analytics work off the calling thread: dispatch queues an Intent and the application
 * Context on one named HandlerThread, whose Handler passes each pair to
 * EventManager.handleServiceIntent in arrival order. The thread and its Handler are static and
 * created lazily. They are created again if the thread has died, which is why both the constructor
 * and every dispatch call startThread first.
 */
package com.valderia.core.func.analysis.comman;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class AnalyzeDispatcher {

    private static final String THREAD_NAME = "analyzeThread";

    private static class InstanceHolder {
        static AnalyzeDispatcher instance = new AnalyzeDispatcher();
    }

    private static volatile HandlerThread handlerThread;
    private static volatile Handler handler;
    /**
     * Double-checked under the class lock. handlerThread is written after handler, so a caller
     * that sees a live handlerThread also sees its Handler.
     */
    private void startThread(){
        if(handlerThread == null || !handlerThread.isAlive()){
            synchronized(AnalyzeDispatcher.class){
                if(handlerThread == null || !handlerThread.isAlive()){
                    HandlerThread thread = new HandlerThread(THREAD_NAME);
                    thread.start();
                    handler = new Handler(thread.getLooper()){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            DispatchTask task = (DispatchTask) msg.obj;
                            EventManager.getInstance().handleServiceIntent(task.getIntent(), task.getContext());
                        }
                    };
                    handlerThread = thread;
                }
            }
        }
    }

    public static AnalyzeDispatcher getInstance() {
        return InstanceHolder.instance;
    }

    private AnalyzeDispatcher() {
        startThread();
    }
    /**
     * Matches on a substring of the thread name, so it is true on the handler thread and on any
     * other thread whose name contains analyzeThread.
     */
    public static boolean isOnAnalyzeThread(){
        return Thread.currentThread().getName().contains(THREAD_NAME);
    }

    public void dispatch(Intent intent, final Context context) {
        startThread();

        try {
            // Exceptions while reading the extra are only logged, so the null check below still
            // decides whether anything is queued.
            Event event = intent.getParcelableExtra(EventManager.EVENT_KEY);
            if(intent.getBooleanExtra(EventManager.ONCHECK_KEY, false)){
                event.setOnCheck(true);
            }
        }catch (Exception e ){
            e.printStackTrace();
        }

        if (intent != null && context != null) {
            // The task holds the application Context rather than whatever Context was passed in.
            // handleMessage does not read the message code.
            handler.sendMessage(handler.obtainMessage(101, new DispatchTask(intent, context.getApplicationContext())));
        }
    }

    /**
     * Carries the Intent and Context through Message.obj until the handler thread unpacks them.
     */
    static class DispatchTask{

        Intent intent;
        Context context;

        public DispatchTask(Intent intent, Context context) {
            this.intent = intent;
            this.context = context;
        }

        public Context getContext() { return context; }
        public Intent getIntent() { return intent; }
    }
}
