/*
 * Holds one linked third-party account. It is filled either directly by BranelinSDKLinkedAccount
 * in the same package or through the Builder, and is exposed read-only to other packages.
 */
package com.branelin.authcore;

import com.IPublic;

/**
 * 三方账号
 */
public class BranelinSDKThirdPartyAccount implements IPublic {

    /**
     * Package-visible so BranelinSDKLinkedAccount can set the fields without setters.
     */
    BranelinSDKAccountType type;
    String id;
    String nickname;
    String avatar;
    String email;

    public BranelinSDKAccountType getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getEmail() {
        return email;
    }

    public String getNickname() {
        return nickname;
    }

    @Override
    public String toString() {
        return "BranelinSDKThirdPartyAccount{" +
                "type=" + type +
                ", id='" + id + '\'' +
                ", nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", email='" + email + '\'' +
                '}';
    }

    /**
     * Each Builder wraps a single instance, and build returns that same object. Setters called
     * after build therefore still change it, and repeated build calls return the same account.
     * Fields that are never set stay null, whereas onGetData uses empty strings.
     */
    public static class Builder {

        BranelinSDKThirdPartyAccount account = new BranelinSDKThirdPartyAccount();

        public Builder setType(BranelinSDKAccountType type) {
            account.type = type;
            return this;
        }

        public Builder setId(String id) {
            account.id = id;
            return this;
        }

        public Builder setAvatar(String avatar) {
            account.avatar = avatar;
            return this;
        }

        public Builder setNickname(String nickname) {
            account.nickname = nickname;
            return this;
        }

        public Builder setEmail(String email) {
            account.email = email;
            return this;
        }

        public BranelinSDKThirdPartyAccount build() {
            return account;
        }
    }
}
