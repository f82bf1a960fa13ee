package com.bririvan.sdk.manifest;

/**
 * 功   能：权限未注册异常
 */
public final class PermissionNotRegisteredException extends RuntimeException {
    /**
     * @param s 权限
     */
    public PermissionNotRegisteredException(String s) {
        // A null name gives a generic message instead of one that starts with "null".
        super(s == null
                ? "No permissions are registered in the manifest file"
                : s + ": Permissions are not registered in the manifest file");
    }
}
