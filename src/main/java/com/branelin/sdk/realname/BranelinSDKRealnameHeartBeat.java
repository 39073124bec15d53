/*
 * Holds a heartbeat result: total online time and ID-card time in milliseconds, plus a NORMAL or
 * ADDICTION_PREVENT status. All three are static, so each construction replaces what every getter
 * and toString return.
 */
package com.branelin.sdk.realname;

import com.IPublic;

public class BranelinSDKRealnameHeartBeat implements IPublic {
    private static Long totalTime_ms;
    private static Long totalTimeIdCard_ms;
    private static Status status;

    public BranelinSDKRealnameHeartBeat(Long t1, Long t2, Status st) {
        totalTime_ms = t1;
        totalTimeIdCard_ms = t2;
        status = st;
    }

    public static Long getTotalTime_ms() {
        return totalTime_ms;
    }

    public static Long getTotalTimeIdCard_ms() {
        return totalTimeIdCard_ms;
    }

    public static Status getStatus() {
        return status;
    }

    /**
     * Each status carries a numeric code; toString prints that code rather than the name.
     */
    public enum Status implements IPublic {
        NORMAL(0),
        ADDICTION_PREVENT(1);
        private int statusCode;

        Status(int code) {
            statusCode = code;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }

    @Override
    public String toString() {
        return "BranelinSDKRealnameHeartBeatInfo{" +
                "totalTime_ms=" + totalTime_ms +
                ", totalTimeIdCard_ms=" + totalTimeIdCard_ms +
                ",status=" + status.getStatusCode() +
                '}';
    }
}
