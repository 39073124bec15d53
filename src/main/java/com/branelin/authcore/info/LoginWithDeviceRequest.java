package com.branelin.authcore.info;

/**
 * 设备登录: only the create-account flag and active code of the base request.
 */
public class LoginWithDeviceRequest extends BranelinSDKLoginRequest {
}
