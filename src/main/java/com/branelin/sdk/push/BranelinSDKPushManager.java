/*
 * Provides one shared entry point for push features. It keeps an init callback that callers can
 * register or clear, checks and normalises local notification fields, and sends friend pushes
 * through CmdFriendPush. Every friend push is logged as a custom analytics event, on success and
 * on failure, before the caller's callback runs. AccountType maps each account kind to a fixed
 * numeric code.
 */
package com.branelin.sdk.push;

import android.content.Context;

import com.IPublic;
import com.valderia.core.config.info.BranelinCoreCallback;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdFriendPush;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * localmsg manager
 */

public class BranelinSDKPushManager implements IPublic {

    /**
     * Holds whatever callback was registered last; removeOnPushInitCallback sets it back to null.
     */
    private OnPushInitCallback callback;
    private boolean hadInitCallback;

    private BranelinSDKPushManager() {
    }

    public static BranelinSDKPushManager getInstance() {
        return Instance.instance;
    }

    private static class Instance {
        static BranelinSDKPushManager instance = new BranelinSDKPushManager();
    }

    /**
     * remove register callback
     */
    public void removeOnPushInitCallback() {
        callback = null;
    }

    /**
     * set initialization callback
     *
     * @param context  context
     * @param callback onPushInitCallback
     */
    public void setOnPushInitCallback(Context context, OnPushInitCallback callback) {
        // The context argument is accepted but not used; a later call replaces any earlier
        // callback.
        this.callback = callback;
    }

    /**
     * Validates a local message and clamps its hour and minute to valid ranges.
     *
     * @param localMessage local message
     * @return false if a field is blank or the hour or minute is not a number
     */
    public boolean addLocalNotification(Context context, BranelinSDKLocalMsg localMessage) {
        // Title, date, hour and minute must all be non-blank. The date is only checked for
        // blankness and is never parsed.
        if (StringUtil.isBlank(localMessage.getTitle()) || StringUtil.isBlank(localMessage.getDate())
                || StringUtil.isBlank(localMessage.getHour()) || StringUtil.isBlank(localMessage.getMin())) {
            return false;
        }
        try {
            // The hour is clamped, not rejected. For example, "25" becomes "23" and "-3" becomes
            // "00". An in-range value such as "7" is left exactly as given, with no zero padding.
            // Text like "7a" throws, and the method returns false.
            int hour = Integer.valueOf(localMessage.getHour());
            if (hour < 0) {
                localMessage.setHour("00");
            } else if (hour > 23) {
                localMessage.setHour("23");
            }

            // The hour may already have been rewritten at this point. If the minute then fails to
            // parse, the method returns false but the message keeps the clamped hour.
            int min = Integer.valueOf(localMessage.getMin());
            if (min < 0) {
                localMessage.setMin("00");
            } else if (min > 59) {
                localMessage.setMin("59");
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    /**
     * Initialization callback interface definition
     */
    public interface OnPushInitCallback extends IPublic {
        /**
         * initialization succeed callback function
         */
        void onSuccess(String token);

        /**
         * initialization failed callback function
         */
        void onFail(BranelinSDKError branelinSDKError);
    }

    /**
     * account types
     */
    public enum AccountType implements IPublic {
        UNKNOWN(0),
        CUSTOM(1),
        TAID(989),
        QIMEI(990),
        QQ(991),
        QQMD5(992),
        IDFA(993),
        IDFMD5(994),
        MAC(995),
        MACMDS(996),
        OAID(997),
        OAIDMD5(998),
        UNIONID(999),
        IMEI(1000),
        IMEIMD5(1001),
        PHONE_NUMBER(1002),
        WX_OPEN_ID(1003),
        QQ_OPEN_ID(1004),
        EMAIL(1005),
        SINA_WEIBO(1006),
        ALIPAY(1007),
        TAOBAO(1008),
        DOUBAN(1009),
        FACEBOOK(1010),
        TWITTER(1011),
        GOOGLE(1012),
        BAIDU(1013),
        JINGDONG(1014),
        LINKEDIN(1015);

        private int value;

        AccountType(int value) {
            this.value = value;
        }

        /**
         * Returns the fixed code given in the constant list, for example 1005 for EMAIL and 0 for
         * UNKNOWN.
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * bind accounts callback interface definition
     */
    public interface OnBindAccountsCallback extends IPublic {
        /**
         * success callback function
         */
        void onSuccess();

        /**
         * failed callback function
         */
        void onFail(BranelinSDKError branelinSDKError);
    }

    /**
     * bind accounts; currently does nothing and never invokes the callback
     *
     * @param accounts accounts
     * @param callback OnBindAccountsCallback
     */
    public void bindAccounts(Context context, Map<AccountType, String> accounts, final OnBindAccountsCallback callback) {
    }

    /**
     * To : friend's uid
     * title : title
     * content : content
     */
    public void friendPush(final List<String> uids, final String title, final String content,
                           final BranelinCoreCallback<String> callback) {
        // The callback is dereferenced in both branches, so it must be non-null. Logging always
        // happens before the result is forwarded.
        new CmdFriendPush().friendPush(uids, title, content, new BranelinCoreCallback<String>() {
            @Override
            public void success(final String pushId) {
                // An anonymous HashMap subclass fills the event parameters in its instance
                // initializer. friendUid holds the whole uid list, and the server's pushId is
                // added to it.
                BranelinSDKEvents.logCustomEvent("push_friend_succ", new HashMap() {
                    {
                        put("friendUid", uids);
                        put("title", title);
                        put("content", content);
                        put("pushId", pushId);
                    }
                });
                callback.success(pushId);
            }

            @Override
            public void failure(final BranelinCoreError error) {
                // On failure the event records the error's domain code and message in place of a
                // pushId.
                BranelinSDKEvents.logCustomEvent("push_friend_failed", new HashMap() {
                    {
                        put("friendUid", uids);
                        put("title", title);
                        put("content", content);
                        put("error_code", error.getDomainCode());
                        put("error_msg", error.getDomainMessage());
                    }
                });
                callback.failure(error);
            }
        });
    }
}
