package com.branelin.sdk.login;

import org.json.JSONObject;

/**
 * A third-party (or local) account produced by a login manager, before it is exchanged for an SDK
 * account. T is the type of the platform token.
 */
public abstract class BaseAdditionAccount<T> implements SdkLoginInfo {
    private boolean forceLink;
    private boolean userVerify;
    private String authCode;

    public abstract T getAccountToken();

    public abstract String getNickName();

    /**
     * The server's auth method; by default the type name with "_AUTH", e.g. "DEVICE_AUTH".
     */
    @Override
    public String getAuthorizeType() {
        return getAccountType().getName() + "_AUTH";
    }

    public String getAvatar() {
        return null;
    }

    public String getEmail() {
        return null;
    }

    public String getAccountTypeString() {
        return getAccountType().getName();
    }

    public boolean isForceLink() {
        return forceLink;
    }

    public void setForceLink(boolean forceLink) {
        this.forceLink = forceLink;
    }

    public boolean isUserVerify() {
        return userVerify;
    }

    public void setUserVerify(boolean userVerify) {
        this.userVerify = userVerify;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    /**
     * Account types by their server names, the same names BranelinSDKAccountType uses.
     */
    public enum AccountType {
        ACCOUNT_TYPE_DEVICE("DEVICE"),
        ACCOUNT_TYPE_VISITOR("TOURIST"),
        ACCOUNT_TYPE_EMAIL("EMAIL"),
        ACCOUNT_TYPE_MOBILE("MOBILE"),
        ACCOUNT_TYPE_ACCOUNT("ACCOUNT"),
        ACCOUNT_TYPE_GOOGLE("GOOGLE_PLAY_GAME"),
        ACCOUNT_TYPE_FACEBOOK("FACEBOOK"),
        ACCOUNT_TYPE_TWITTER("TWITTER"),
        ACCOUNT_TYPE_WECHAT("WECHAT"),
        ACCOUNT_TYPE_TAPTAP("TAP_TAP"),
        ACCOUNT_TYPE_HMS("HUAWEI"),
        ACCOUNT_TYPE_OPPO_NET("OPPO_NET"),
        ACCOUNT_TYPE_VIVO_NET("VIVO_NET"),
        ACCOUNT_TYPE_CUSTOM_SVC("CUSTOM_SVC"),
        ACCOUNT_TYPE_UNKNOW("UNKNOW");

        private final String name;

        AccountType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Looks a type up by its server name; null or an unknown name gives ACCOUNT_TYPE_UNKNOW.
         */
        public static AccountType parse(String name) {
            for (AccountType type : values()) {
                if (type.name.equals(name)) {
                    return type;
                }
            }
            return ACCOUNT_TYPE_UNKNOW;
        }

        public static boolean isValidateAccountType(AccountType type) {
            return type != null && type != ACCOUNT_TYPE_UNKNOW;
        }

        /**
         * The server name, so the type goes into JSON and events as that name.
         */
        @Override
        public String toString() {
            return name;
        }
    }
}
