/*
 * Drives a repeating task on the main thread. startLoop posts an immediate message and the handler
 * runs loopTask. The subclass then calls innerLoop when its work ends, which posts the next
 * message after the interval. isLoop makes stopLoop final, and awaitingNext allows at most one
 * scheduled message per tick.
 */
package com.branelin.sdk.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class BaseTaskLooper {
    private boolean isLoop;
    private boolean awaitingNext;
    private long intervalTime;
    private InnerHandler myHandler;
    BaseTaskLooper(int timeInSeconds){
        // Seconds become milliseconds, so 60 gives 60000.
        this.intervalTime=timeInSeconds*1000;
        myHandler=new InnerHandler(this);
    }
        private static class InnerHandler extends Handler {
            /**
             * The weak reference lets a looper with no other holders be collected while a message
             * is still queued; that message then does nothing.
             */
            private WeakReference<BaseTaskLooper> ref;
            InnerHandler(BaseTaskLooper looper) {
                super(Looper.getMainLooper());
                ref = new WeakReference<BaseTaskLooper>(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                BaseTaskLooper looper=ref.get();
                if(looper!=null){
                    looper.awaitingNext=true;
                    looper.loopTask();
                }
            }
        }

        public boolean startLoop(){
            isLoop=true;
            awaitingNext=false;
            // Clearing pending messages first keeps a restart from leaving two ticks queued.
            myHandler.removeCallbacksAndMessages(null);
            myHandler.sendEmptyMessage(0);
            return true;
        }
        public void stopLoop(){
            isLoop=false;
            myHandler.removeCallbacksAndMessages(null);
        }
        void innerLoop(){
            // This schedules the next tick once per tick while the loop runs. Each loopTask must
            // end by calling it, or the loop stops.
            if(!isLoop||!awaitingNext){
                return;
            }
            awaitingNext=false;
            myHandler.sendEmptyMessageDelayed(0,intervalTime);
        }
        protected abstract void loopTask();
}
