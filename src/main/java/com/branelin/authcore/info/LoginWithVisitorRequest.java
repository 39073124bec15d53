package com.branelin.authcore.info;

/**
 * 游客登录: only the create-account flag and active code of the base request.
 */
public class LoginWithVisitorRequest extends BranelinSDKLoginRequest {
}
