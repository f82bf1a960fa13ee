package com.bririvan.sdk.listener;

import java.util.List;

/**
 * 权限申请结果回调.
 */
public interface PermissionCallback {
    /**
     * @param deniedPermissions 未授权的权限
     * @param allGranted        是否全部授权
     */
    void onRequestResult(List<String> deniedPermissions, boolean allGranted);

    /**
     * 全部未授权.
     */
    void onRequestFailed(List<String> deniedPermissions, boolean foreverDenied);
}
