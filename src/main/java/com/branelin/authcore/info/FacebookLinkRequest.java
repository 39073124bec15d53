package com.branelin.authcore.info;

/**
 * Facebook 关联: bonus "1" marks a link made for the link bonus.
 */
public class FacebookLinkRequest extends LinkRequest {

    public FacebookLinkRequest(String bonus) {
        super(false, null);
        this.bonus = bonus;
    }
}
