package com.branelin.authcore.info;

/**
 * Facebook 登录: only the create-account flag and active code of the base request.
 */
public class LoginWithFacebookRequest extends BranelinSDKLoginRequest {
}
