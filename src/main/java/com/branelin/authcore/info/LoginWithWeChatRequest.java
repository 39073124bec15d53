package com.branelin.authcore.info;

/**
 * 微信登录: only the create-account flag and active code of the base request.
 */
public class LoginWithWeChatRequest extends BranelinSDKLoginRequest {
}
