package com.branelin.authcore.info;

/**
 * TapTap 登录: only the create-account flag and active code of the base request.
 */
public class LoginWithTapTapRequest extends BranelinSDKLoginRequest {
}
