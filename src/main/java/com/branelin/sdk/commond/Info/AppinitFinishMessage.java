package com.branelin.sdk.commond.Info;

/**
 * Result of CmdAppinit: a short note on how init ended.
 */
public class AppinitFinishMessage {

    private final String msg;

    public AppinitFinishMessage(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
