package com.bririvan.sdk.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * 功   能：动态权限检查
 */
public final class PermissionChecker {

    /**
     * Check whether the current package has been granted a permission.
     *
     * @param appContext The context used for the check.
     * @param permission The name of the permission being checked.
     * @return 0 if the permission is granted, -1 if it is denied, or -2 if
     * the app op associated with the permission is not allowed
     */
    public static int checkPermission(Context appContext, String permission) {
        int pid = Process.myPid();
        int uid = Process.myUid();

        String packageName = appContext.getPackageName();
        int res = appContext.checkPermission(permission, pid, uid);
        // A plain denial returns -1 before any app-op check is made.
        if (res == PackageManager.PERMISSION_DENIED) {
            return PackageManager.PERMISSION_DENIED;
        }
        String op = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // App ops are only consulted from API 23; below that any granted permission returns 0.
            op = AppOpsManager.permissionToOp(permission);
        }
        if (op == null) {
            // This permission is not an app op.
            return PackageManager.PERMISSION_GRANTED;
        }

        if (packageName == null) {
            // With no package name, the first package sharing this uid is used; if there are none
            // the result is -1.
            String[] packages = appContext.getPackageManager().getPackagesForUid(uid);
            if (packages == null || packages.length <= 0) {
                return PackageManager.PERMISSION_DENIED;
            }
            packageName = packages[0];
        }

        // Starts as ignored, so any result other than allowed, including errors or default mode,
        // maps to -2.
        int mode = AppOpsManager.MODE_IGNORED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The noting variant records the operation against the package and returns a mode
            // instead of throwing on denial.
            mode = appContext.getSystemService(AppOpsManager.class)
                    .noteProxyOpNoThrow(op, packageName);
        }
        if (mode == AppOpsManager.MODE_ALLOWED) {
            return PackageManager.PERMISSION_GRANTED;
        } else {
            // Denied by the app op
            return -2;
        }
    }

    /**
     * @return 未授权的权限, 全部授权时为空
     */
    public static ArrayList<String> getDeniedPermissions(Context context, List<String> permissions) {
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (checkPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }
}
