package com.branelin.sdk.commond.Info;

/**
 * Result of CmdSdkinit: the data of the server's init answer (JSON text).
 */
public class SdkinitFinishMessage {

    private final String msg;

    public SdkinitFinishMessage(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
