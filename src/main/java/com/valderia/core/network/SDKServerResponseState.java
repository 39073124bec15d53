package com.valderia.core.network;

/**
 * The "state" member of a backend answer: code 0 is success, anything else is the server's error
 * code with its message.
 */
public class SDKServerResponseState {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
