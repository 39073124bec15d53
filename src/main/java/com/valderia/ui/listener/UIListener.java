package com.valderia.ui.listener;

/**
 * What the SDK screens report to the game.
 */
public interface UIListener {

    enum CallBackType {
        /** info: the error text */
        Error,
        /** the player accepted the guide page */
        GuidAgree,
        /** real name passed and play time is allowed */
        AddictionNormal,
        /** play is not allowed now */
        Addiction,
        /** info: BranelinSDKUILoginAccessToken as JSON */
        LoginSuccess,
        Logout,
        /** info: the linked account type, e.g. "WECHAT" */
        LinkSuccessful
    }

    void onCallBack(CallBackType type, String info);
}
