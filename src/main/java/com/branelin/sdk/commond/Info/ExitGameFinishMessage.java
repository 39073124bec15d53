package com.branelin.sdk.commond.Info;

/**
 * Result of CmdExitGame: which store SDK confirmed the exit.
 */
public class ExitGameFinishMessage {

    private final String msg;

    public ExitGameFinishMessage(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
