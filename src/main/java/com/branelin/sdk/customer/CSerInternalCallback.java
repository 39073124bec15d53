package com.branelin.sdk.customer;

/**
 * What the customer service page's JavaScript asks of the SDK.
 */
interface CSerInternalCallback {

    void notifyGetSDKInfo();

    void notifyCloseView();

    void notifyLogCustomEvents(String eventName, String eventParams);

    void sendClientMessage(String message, String params);
}
