/*
 * Holds a game character's identity and placement (role id, name, level, realm id and realm name),
 * fixed at construction, plus an optional chapter and a map of numeric extras set afterwards. It
 * extends BaseTaskStartInfo, so it can be passed where task start info is expected.
 */
package com.branelin.authcore.info;

import android.content.Context;

import com.IPublic;
import com.branelin.sdk.task.BaseTaskStartInfo;

import java.util.Map;

/**
 * 角色信息
 *
 */

public class BranelinSDKRoleInfo extends BaseTaskStartInfo implements IPublic {

  private String roleId;
  private String roleName;
  private String roleLevel;
  private String realmId;//区服
  private String realmName;
  private String chapter; //章节
  private Map<String, Number> ext;  // 扩展字段，键值对的 Map

  public BranelinSDKRoleInfo(Context mContext, String roleId, String roleName, String roleLevel,
      String realmId, String realmName) {
    // The context goes only to the BaseTaskStartInfo superclass; no role field keeps it.
    super(mContext);
    this.roleId = roleId;
    this.roleName = roleName;
    this.roleLevel = roleLevel;
    this.realmId = realmId;
    this.realmName = realmName;
  }

  public void setChapter(String chapter) {
    this.chapter = chapter;
  }

  /**
   * The map reference is stored as given and getExt returns that same reference, so later changes
   * by the caller show through; it is null until set.
   */
  public void setExt(Map<String, Number> ext) {
    this.ext = ext;
  }

  public String getRoleId() {
    return roleId;
  }

  public String getRoleName() {
    return roleName;
  }

  public String getRoleLevel() {
    return roleLevel;
  }

  public String getRealmId() {
    return realmId;
  }

  public String getRealmName() {
    return realmName;
  }

  public String getChapter() {
    return chapter;
  }

  public Map<String, Number> getExt() {
    return ext;
  }
}
