package com.branelin.authcore.info;

import com.IPublic;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.BranelinSDKCore;

/**
 * 登录请求的基类
 *
 */

public class BranelinSDKLoginRequest implements IPublic {
  private boolean createAccount;
  private String activeCode;
  private String authCode;
  //判断是否是用户校验
  private boolean userVerify;

  public String getAuthCode() {
    return authCode;
  }

  public void setAuthCode(String authCode) {
    this.authCode = authCode;
  }

  /**
   * 第三方登录的平台返回用户标识，判断是否新建的标识
   */
  public void setCreateAccount(boolean createAccount) {
    this.createAccount = createAccount;
  }

  public boolean isCreateAccount() {
    return createAccount;
  }

  /**
   * 设置第三方登录回传的激活码
   */
  public void setActiveCode(String activeCode) {
    this.activeCode = activeCode;
  }

  /**
   * A blank activeCode falls back to the activation code held by BranelinSDKCore. Setting it to
   * null or blank therefore brings back the core's value rather than clearing it.
   */
  public String getActiveCode() {
    if (StringUtil.isBlank(activeCode))
      return BranelinSDKCore.getInstance().getmActivateCode();
    else
      return activeCode;
  }


    public boolean isUserVerify() {
        return userVerify;
    }

    public void setUserVerify(boolean userVerify) {
        this.userVerify = userVerify;
    }
}
