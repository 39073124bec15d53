/*
 * Login request by phone number, adding the number, a code, selCode, pwd and a one-click flag to
 * the base login request's create-account, activation-code and auth-code fields.
 */
package com.branelin.authcore.info;

import com.IPublic;

/**
 * 手机登录
 */
public class LoginWithMobileRequest extends BranelinSDKLoginRequest implements IPublic {

  private String phoneNumber;
  private String code;
  private boolean selCode;
  private String pwd;
  // 判断是否为一键登陆
  private boolean isOneClickLogin;

  /**
   * pwd stays null with this constructor.
   */
  public LoginWithMobileRequest(String phoneNumber, String code, boolean selCode
      , boolean isOneClickLogin) {
    this.phoneNumber = phoneNumber;
    this.code = code;
    this.selCode = selCode;
    this.isOneClickLogin=isOneClickLogin;
  }

  /**
   * selCode is left false here, unlike LinkWithMobileRequest, where it defaults to true.
   */
  public LoginWithMobileRequest(String phoneNumber, String code,String pwd,boolean isOneClickLogin) {
    this.phoneNumber = phoneNumber;
    this.code = code;
    this.isOneClickLogin=isOneClickLogin;
    this.pwd = pwd;
  }

  public void setPwd(String pwd) {
    this.pwd = pwd;
  }

  public String getPwd() {
    return pwd;
  }

  public String getPhoneNumber() {
    return phoneNumber;
  }

  public String getCode() {
    return code;
  }

  public boolean getSelCode() {
    return selCode;
  }

  public boolean getIsOneClickLogin() {
    return isOneClickLogin;
  }
}
