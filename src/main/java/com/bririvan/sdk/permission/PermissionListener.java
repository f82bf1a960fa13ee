package com.bririvan.sdk.permission;

/**
 * 权限申请任务的监听.
 */
public interface PermissionListener {
}
