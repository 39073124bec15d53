package com.branelin.authcore.info;

import com.IPublic;

/**
 * 获取当前关联账号: the answer comes from the cached account, so the request has no fields.
 */
public class FetchLinkedAccountRequest implements IPublic {
}
