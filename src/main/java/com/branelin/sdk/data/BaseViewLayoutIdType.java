/*
 * Holds string keys that name the payment views (progress, finish guide, confirmation, info) and a
 * popup reminder view.
 */
package com.branelin.sdk.data;

import com.IPublic;

public class BaseViewLayoutIdType implements IPublic {
    public static final String PAYMENT_PROGRESS = "payment_progress";
    public static final String PAYMENT_FINISH_GUID = "payment_finish_guid";
    public static final String PAYMENT_CONFIRM = "payment_confirm";
    public static final String PAYMENT_INFO = "payment_info";
    public static final String POPUP_REMINDER = "popup_reminder";
}
