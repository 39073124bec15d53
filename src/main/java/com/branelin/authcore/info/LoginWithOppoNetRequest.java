package com.branelin.authcore.info;

/**
 * OPPO 账号登录: only the create-account flag and active code of the base request.
 */
public class LoginWithOppoNetRequest extends BranelinSDKLoginRequest {
}
