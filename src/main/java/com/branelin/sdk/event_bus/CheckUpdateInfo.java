/*
 * Bundles a context, a data string and an UpdateCheckCallback into one update-check event payload.
 * The constructor sets all three fields, and no setters are shown, so the getters only read them
 * back.
 */
package com.branelin.sdk.event_bus;

import android.content.Context;

import com.IPublic;

/**
 * 检查更新事件信息
 */
public class CheckUpdateInfo implements IPublic {
  private Context context;
  private String data;
  private UpdateCheckCallback checkCallback;

  public CheckUpdateInfo(Context context, String data, UpdateCheckCallback checkCallback) {
    this.context = context;
    this.data = data;
    this.checkCallback = checkCallback;
  }

  public Context getContext() {
    return context;
  }

  public String getData() {
    return data;
  }

  public UpdateCheckCallback getCheckCallback() {
    return checkCallback;
  }
}
