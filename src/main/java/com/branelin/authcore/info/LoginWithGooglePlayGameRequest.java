package com.branelin.authcore.info;

/**
 * Google Play 游戏登录: only the create-account flag and active code of the base request.
 */
public class LoginWithGooglePlayGameRequest extends BranelinSDKLoginRequest {
}
