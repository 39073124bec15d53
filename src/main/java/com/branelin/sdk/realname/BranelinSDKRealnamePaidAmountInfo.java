/*
 * Holds the result of a paid-amount query: the recharged amount, a status saying whether payment
 * is allowed, and the amount last passed to setQueryAmount. The fields are static, so constructing
 * an instance overwrites the class-wide amount and status, and the static getters return whatever
 * was stored last. queryAmount is set separately and is not touched by construction.
 */
package com.branelin.sdk.realname;

import com.IPublic;

//已经花费金额信息类
public class BranelinSDKRealnamePaidAmountInfo implements IPublic {

    private static int rechargeAmount;
    private static Status status;
    private static int queryAmount;

    public BranelinSDKRealnamePaidAmountInfo(int rechargeAmount, Status status) {
        BranelinSDKRealnamePaidAmountInfo.rechargeAmount = rechargeAmount;
        BranelinSDKRealnamePaidAmountInfo.status = status;
    }

    public static void setQueryAmount(int amount) {
        queryAmount = amount;
    }

    public static int getQueryAmount() {
        return queryAmount;
    }

    public static int getRechargeAmount() {
        return rechargeAmount;
    }

    public static Status getStatus() {
        return status;
    }

    /**
     * Each value has a numeric code; toString prints it, so it needs a non-null status from an
     * earlier construction.
     */
    public enum Status implements IPublic {
        NORMAL(0), //正常
        FORBIDDEN_USER_UNDER_EIGHT(1),
        FORBIDDEN_AMOUNT_EXCEED_LIMIT(2), //超过充值总额限额
        FORBIDDEN_ONCE_EXCEED_LIMIT(3); //超过单次充值限额

        private int statusCode;

        Status(int code) {
            this.statusCode = code;
        }

        public int getStatusCode() {
            return this.statusCode;
        }
    }

    @Override
    public String toString() {
        return "BranelinSDKRealnamePaidAmountInfo{" +
                "queryAmount=" + queryAmount +
                ", rechargeAmount=" + rechargeAmount +
                ",statusCode=" + status.getStatusCode() +
                '}';
    }

}
