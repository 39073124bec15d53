package com.branelin.sdk.realname;

import com.IPublic;

/**
 * There are no setters, so each field keeps its constructor value.
 */
public class BranelinSDKRealNameInfo implements IPublic {
    private BranelinSDKRealNameStatus status;
    private String birthday;
    private int waitSec;
    private String msg;

    /**
     * Constructor with parameters
     *
     * @param status realName status
     * @param second wait second
     * @param msg    prompt message
     */
    public BranelinSDKRealNameInfo(BranelinSDKRealNameStatus status, int second, String msg) {
        this.status = status;
        // This constructor has no real birthday and stores the fixed text "0000-00-00".
        this.birthday = "0000-00-00";
        this.waitSec = second;
        this.msg = msg;
    }

    /**
     * Constructor with parameters
     *
     * @param status   realname status
     * @param birthday user birthday
     */
    public BranelinSDKRealNameInfo(BranelinSDKRealNameStatus status, String birthday) {
        this.status = status;
        this.birthday = birthday;
        // msg is left null here, so getMsg returns null and toString prints msg='null'.
        this.waitSec = 0;
    }

    /**
     * RealName Status {verified\notAuthentication\idIllegal\idExist\verifyFailed\sysBusy\verifying\addictionPrevent\verifyFailedOverTimes}
     */
    public enum BranelinSDKRealNameStatus implements IPublic {
        Verified, NotAuthentication, IDIllegal, IDExist, VerifyFailed, SysBusy, Verifying,
        AddictionPrevent, VerifyFailedOverTimes, UnDefined
    }

    public BranelinSDKRealNameStatus getStatus() {
        return status;
    }

    public String getBirthday() {
        return birthday;
    }

    /**
     * get realname status wait time
     *
     * @return left wait second for next realname authenticate
     */
    public int getWaitSec() {
        // This is always 0 for objects built with the birthday constructor.
        return this.waitSec;
    }

    /**
     * get realname prompt message
     *
     * @return realname prompt message
     */
    public String getMsg() {
        return this.msg;
    }

    @Override
    public String toString() {
        return "BranelinSDKRealNameInfo{" +
                "status=" + status +
                ", birthday='" + birthday + '\'' +
                ", waitSec=" + waitSec +
                ", msg='" + msg + '\'' +
                '}';
    }
}
