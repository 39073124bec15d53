package com.branelin.authcore.info;

/**
 * 客服账号登录: the login always creates the account, so no field is read.
 */
public class LoginWithCustomSVC extends BranelinSDKLoginRequest {
}
