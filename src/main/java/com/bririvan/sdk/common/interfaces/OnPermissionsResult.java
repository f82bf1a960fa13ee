/*
 * Carries no detail about which permissions succeeded or failed.
 */
package com.bririvan.sdk.common.interfaces;

/**
 * 权限申请结果.
 */
public interface OnPermissionsResult {
    void onSuccess();

    void onFailed();
}
