package com.branelin.authcore.info;

import com.IPublic;

/**
 * 初始化结果: success carries no data; failures come as BranelinSDKError.
 */
public class BranelinSDKInitResult implements IPublic {
}
