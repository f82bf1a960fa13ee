/*
 * PermissionRequester.dispatch calls each method only when its list is non-empty.
 */
package com.bririvan.sdk.permission;

import java.util.List;

/**
 * 权限申请结果回调, 授权与拒绝的权限分别回调.
 */
public interface PermissionCallback {
    void onPermissionGranted(List<String> permissions, boolean isAll);

    void onPermissionDenied(List<String> permissions, boolean shouldDeniedForever);
}
