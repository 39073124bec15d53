package com.branelin.authcore.info;

import com.IPublic;
import com.branelin.authcore.BranelinSDKAccessToken;

/**
 * 关联结果: the access token of the account after the link.
 */
public class LinkResult implements IPublic {
    private final BranelinSDKAccessToken accessToken;

    public LinkResult(BranelinSDKAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public BranelinSDKAccessToken getAccessToken() {
        return accessToken;
    }
}
