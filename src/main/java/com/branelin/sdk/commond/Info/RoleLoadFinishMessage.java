package com.branelin.sdk.commond.Info;

/**
 * Result of CmdReportRoleInfo: the store SDK's answer to the role report.
 */
public class RoleLoadFinishMessage {

    private final String msg;

    public RoleLoadFinishMessage(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
