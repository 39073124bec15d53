package com.valderia.core.network;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * A backend answer, {"state":{"code":0,"msg":""},"data":...}, with its raw text kept for hosts
 * that answer in another shape.
 */
public class SDKServerResponse {

    private static final Gson GSON = new Gson();

    private SDKServerResponseState state;
    private JsonElement data;
    private transient String originData;

    static SDKServerResponse parse(String body) {
        SDKServerResponse response = GSON.fromJson(body, SDKServerResponse.class);
        if (response == null) {
            response = new SDKServerResponse();
        }
        response.originData = body;
        return response;
    }

    public SDKServerResponseState getState() {
        return state;
    }

    /**
     * The data member as JSON text (a string value keeps its quotes), or null when there is none.
     */
    public String getData() {
        return data == null || data.isJsonNull() ? null : data.toString();
    }

    public String getOriginData() {
        return originData;
    }

    /**
     * The answer as the backend sent it: the tasks that hand the whole answer on parse this text.
     */
    @Override
    public String toString() {
        return originData;
    }
}
