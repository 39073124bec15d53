package com.branelin.authcore.info;

/**
 * Twitter 登录: only the create-account flag and active code of the base request.
 */
public class LoginWithTwitterRequest extends BranelinSDKLoginRequest {
}
