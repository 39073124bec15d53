package com.valderia.core.func.permission.inteface;

import java.util.List;

/**
 * Result of one system permission request.
 */
public interface PermissionCallBack {

    void onGranted();

    void onDenied(List<String> deniedPermissions);
}
