package com.branelin.sdk.commond.Info;

/**
 * Result of CmdServeState: the server's serve-state answer as JSON text.
 */
public class ServerInfoFinishMessage {

    private final String msg;

    public ServerInfoFinishMessage(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
