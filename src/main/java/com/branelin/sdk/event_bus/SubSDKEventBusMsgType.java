/*
 * Defines the event bus message type numbers for this module as fixed offsets from one base value.
 * The base is obtained from EventBusHelper under the key "sdk".
 */
package com.branelin.sdk.event_bus;

import com.valderia.core.event_bus.EventBusHelper;
import com.valderia.core.event_bus.SDKEventBusMsgType;

public interface SubSDKEventBusMsgType extends SDKEventBusMsgType {
    /**
     * Evaluated once, when the interface is initialized. Every constant below depends on it.
     */
    int SDK_BASE_MSG_TYPE = EventBusHelper.getBaseMsgType("sdk");

    /**
     * Each type is the base plus a distinct offset. For example, SDKERRORTOAST is base + 3 and
     * UPDATE_CHECK_EXTRA_APK is base + 15. A new type needs an unused offset, such as 16, or it
     * would collide with an existing message.
     */
    int SHOW_PAY_METHOD_LIST = SubSDKEventBusMsgType.SDK_BASE_MSG_TYPE;
    int SHOW_PAY_BIND_FACEBOOK_EMAIL_UI = SubSDKEventBusMsgType.SHOW_PAY_METHOD_LIST + 1;
    int SHOW_PAY_FINISH_GUID_UI = SubSDKEventBusMsgType.SHOW_PAY_METHOD_LIST + 2;
    int SDKERRORTOAST = SubSDKEventBusMsgType.SHOW_PAY_METHOD_LIST + 3;
    int SHOW_WECHAT_BARCODE_PAY_UI = SubSDKEventBusMsgType.SHOW_PAY_METHOD_LIST + 4;

    int LOGIN_NOTICE = SubSDKEventBusMsgType.SHOW_PAY_METHOD_LIST + 5;
    int SHOW_TOPUP_UI = SubSDKEventBusMsgType.SHOW_PAY_METHOD_LIST + 6;

    //检查更新等
    int CHECK_UPDATE = SubSDKEventBusMsgType.SHOW_PAY_METHOD_LIST + 7;
    /**
     * The V1 and V2 constants are separate message types, with resume offsets 8 and 9 and APK
     * update offsets 10 and 11.
     */
    int RESUME_UPDATE_UI_V1 = SubSDKEventBusMsgType.SHOW_PAY_METHOD_LIST + 8;
    int RESUME_UPDATE_UI_V2 = SubSDKEventBusMsgType.SHOW_PAY_METHOD_LIST + 9;
    int SHOW_APK_UPDATE_UI_V1 = SubSDKEventBusMsgType.SHOW_PAY_METHOD_LIST + 10;
    int SHOW_APK_UPDATE_UI_V2 = SubSDKEventBusMsgType.SHOW_PAY_METHOD_LIST + 11;
    int CHECK_UPDATE_FOR_GAME = SubSDKEventBusMsgType.SHOW_PAY_METHOD_LIST + 12;
    int UPDATE_ON_RESUME = SubSDKEventBusMsgType.SHOW_PAY_METHOD_LIST + 13;
    int UPDATE_EXECUTE_INSTALL_APK = SubSDKEventBusMsgType.SHOW_PAY_METHOD_LIST + 14;
    int UPDATE_CHECK_EXTRA_APK = SubSDKEventBusMsgType.SHOW_PAY_METHOD_LIST + 15;
}
