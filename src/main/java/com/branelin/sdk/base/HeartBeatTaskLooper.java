/*
 * Posts each interval's elapsed online time through CmdHeartBeat and keeps the running total the
 * server returns. startLoop records a start timestamp, and each loopTask sends the milliseconds
 * since the previous tick. The next tick is scheduled only after the request succeeds or fails.
 */
package com.branelin.sdk.base;

import com.valderia.core.utils.LogUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdHeartBeat;

@Deprecated
public class HeartBeatTaskLooper extends BaseTaskLooper{
    public HeartBeatTaskLooper(int timeInSeconds) {
        super(timeInSeconds);
    }
    private long lastAccumulate;
    private long totalTime;
    public boolean startLoop(){
        boolean result= super.startLoop();
        if(result){
            LogUtil.d("AddictionPrevention---start loop");
            lastAccumulate=System.currentTimeMillis();
        }
        return result;
    }

    protected void loopTask(){

        long currentTime=System.currentTimeMillis();
        // With a 60-second interval and a 2-second request, ticks fall about 62000 ms apart, so
        // each gap includes the request time.
        long gapTime=currentTime-lastAccumulate;
        lastAccumulate=currentTime;
        LogUtil.d("AddictionPrevention---handle heart beat:"+gapTime);

        new CmdHeartBeat().postOnlineTime(gapTime, new CmdHeartBeat.CmdHeartBeatListener() {
            @Override
            public void onSuccess(long onlineTime) {
                totalTime=onlineTime;
                innerLoop();
            }

            @Override
            public void onFail(BranelinSDKError code) {
                innerLoop();
            }

        });

    }

    public long getTotalTime(){
        return totalTime;
    }
}
