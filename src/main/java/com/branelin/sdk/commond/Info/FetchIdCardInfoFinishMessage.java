package com.branelin.sdk.commond.Info;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of CmdFetchIdCardInfo: the server's id-card data as JSON text.
 */
public class FetchIdCardInfoFinishMessage {

    private final String msg;

    public FetchIdCardInfoFinishMessage(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Parses the text on each call; throws if it is not a JSON object.
     */
    public JSONObject getJsonMsg() throws JSONException {
        return new JSONObject(msg);
    }
}
