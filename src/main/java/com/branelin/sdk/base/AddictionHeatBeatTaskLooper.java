/*
 * Runs an addiction-prevention heartbeat on BaseTaskLooper. Each tick measures the milliseconds
 * since the previous tick and posts that gap to the server only when the age from
 * BranelinSDKRealNameManager is 18 or less and the clock is past 20:59. A successful post replaces
 * the heartbeat info and total time. Success, failure and the skipped case all end by scheduling
 * the next tick.
 */
package com.branelin.sdk.base;

import com.valderia.core.utils.LogUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdAddictionHeartBeat;
import com.branelin.sdk.realname.BranelinSDKRealNameManager;
import com.branelin.sdk.realname.BranelinSDKRealnameHeartBeat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AddictionHeatBeatTaskLooper extends BaseTaskLooper {
    private BranelinSDKRealnameHeartBeat heartBeatInfo= new BranelinSDKRealnameHeartBeat(0L, 0L, BranelinSDKRealnameHeartBeat.Status.NORMAL);

    public AddictionHeatBeatTaskLooper(int timeInSeconds) {
        super(timeInSeconds);
    }

    private long lastAccumulate;
    private long totalTime;

    /**
     * The current time is formatted and reparsed as HH:mm, so both dates share one day and only
     * clock time is compared. At 21:00 the result is true, and at 20:59 it is false because equal
     * is not after. A parse error also gives false.
     */
    private boolean overAddictionTime(){

        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        boolean time = false;
        try {
            Date d1 = format.parse(format.format( new Date()));//当前时间
            //日期时间初始化
            Calendar calendar_a=Calendar.getInstance();
            calendar_a.setTime(d1);
            Date d2=format.parse("20:59");
            //日期时间初始化
            Calendar calendar_b=Calendar.getInstance();
            calendar_b.setTime(d2);

            time=calendar_a.after(calendar_b);
            LogUtil.d("AddictionPrevention 当前时间--"+calendar_a+"--结束时间--"+calendar_b);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;


    }

    @Override
    public boolean startLoop() {
        boolean result = super.startLoop();
        if (result) {
            lastAccumulate = System.currentTimeMillis();
        }
        return result;
    }

    protected void loopTask() {

        long currentTime = System.currentTimeMillis();
        long gapTime = currentTime - lastAccumulate;
        // Updated on every tick, posted or not, so time from before 21:00 is never sent later.
        lastAccumulate = currentTime;
        LogUtil.d("AddictionPrevention---handle heart beat:" + gapTime);
        boolean needRecord = overAddictionTime();
        int Age=  BranelinSDKRealNameManager.getInstance().getAge();
        LogUtil.d("AddictionPrevention--age:"+Age);
        LogUtil.d("AddictionPrevention--大于21点:"+needRecord);
        if (Age<=18&&needRecord){
            LogUtil.d("AddictionPrevention--请求heatbeat");
        new CmdAddictionHeartBeat().postOnlineTime(gapTime, new CmdAddictionHeartBeat.CmdAddictionHeartBeatListener() {
            @Override
            public void onSuccess(BranelinSDKRealnameHeartBeat msg) {
                heartBeatInfo = msg;
                // The total comes from a static getter, not from msg.
                totalTime = BranelinSDKRealnameHeartBeat.getTotalTime_ms();
                innerLoop();
            }

            @Override
            public void onFail(BranelinSDKError code) {
                innerLoop();
            }

        });
        }else {
            innerLoop();
            LogUtil.d("AddictionPrevention--不请求heatbeat");
        }

    }

    public long getTotalTime() {
        return totalTime;
    }

    public BranelinSDKRealnameHeartBeat getHeartBeatInfo() {
        return heartBeatInfo;
    }
}
