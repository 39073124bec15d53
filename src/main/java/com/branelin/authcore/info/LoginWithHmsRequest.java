package com.branelin.authcore.info;

/**
 * 华为账号登录: only the create-account flag and active code of the base request.
 */
public class LoginWithHmsRequest extends BranelinSDKLoginRequest {
}
