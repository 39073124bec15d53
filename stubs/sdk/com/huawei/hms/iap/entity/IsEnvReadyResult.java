package com.huawei.hms.iap.entity;

/** Stand-in for HMS IAP's IsEnvReadyResult: the SDK reads nothing from it; getting one means the call succeeded. */
public class IsEnvReadyResult {
    private final int returnCode;

    public IsEnvReadyResult(int returnCode) {
        this.returnCode = returnCode;
    }

    public int getReturnCode() {
        return returnCode;
    }
}
