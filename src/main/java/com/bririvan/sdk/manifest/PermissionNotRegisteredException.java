/*
 * Unchecked exception whose message names the permission missing from the manifest, or, when the
 * permission is null, says that none are registered.
 */
package com.bririvan.sdk.manifest;

/**
 * 功   能：权限未注册异常
 */
public final class PermissionNotRegisteredException extends RuntimeException {
    /**
     * @param permission 权限
     */
    public PermissionNotRegisteredException(String permission) {
        super(permission == null
                ? "No permissions are registered in the manifest file"
                : permission + ": Permissions are not registered in the manifest file");
    }
}
