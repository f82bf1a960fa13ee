package com.bririvan.sdk.device;

import com.bririvan.sdk.permission.PermissionListener;

/**
 * @description: task回调，空实现
 */
public final class DefaultTaskListener implements PermissionListener {
}
