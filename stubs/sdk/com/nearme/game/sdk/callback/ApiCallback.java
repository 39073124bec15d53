package com.nearme.game.sdk.callback;

/** Stand-in for the OPPO game union SDK's ApiCallback: the answer of a login, token, pay or report call. */
public interface ApiCallback {
    void onSuccess(String resultMsg);

    void onFailure(String resultMsg, int resultCode);
}
