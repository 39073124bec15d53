/*
 * Carries the parameters shared by account-link requests: whether to force the link, a phone auth
 * code, and a bonus code that subclasses fill in through the public field.
 */
package com.branelin.authcore.info;

import com.IPublic;

/**
 * 账号关联的请求参数基类
 */

public class LinkRequest implements IPublic {

    /**
     * 关联参数：是否强制关联(如果本地设备已经有游客账号，是否强制换成第三方账号)
     */
    private boolean forceLink = false;
    /**
     * 关联参数：手机认证的码
     */
    private String authCode;
    /**
     * 用户填写内测码后激活赠送的优惠码
     */
    public String bonus;

    /**
     * bonus is not set here and stays null unless a subclass or caller assigns it.
     */
    public LinkRequest(boolean forceLink, String authCode) {
        this.forceLink = forceLink;
        this.authCode = authCode;
    }

    public boolean isForceLink() {
        return forceLink;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getBonus() {
        return bonus;
    }
}
