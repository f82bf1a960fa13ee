/*
 * Checks and requests Android runtime permissions through the SDK's permission helper classes. The
 * check turns the varargs into a list and treats the permissions as held when nothing comes back
 * denied. The request builds a fresh requester for the given activity and reduces its callbacks to
 * a simple success or failure on the caller's listener.
 */
package com.bririvan.sdk.common.core;

import android.app.Activity;
import android.content.Context;

import com.bririvan.sdk.common.interfaces.OnPermissionsResult;
import com.bririvan.sdk.helper.Logger;
import com.bririvan.sdk.listener.PermissionCallback;
import com.bririvan.sdk.permission.PermissionRequester;
import com.bririvan.sdk.permission.PermissionChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlatformPermissions {

    public static boolean isHasPermission(Context context, String... permissions) {
        PermissionRequester.getInstance();
        List<String> stringList = Arrays.asList(permissions);
        ArrayList<String> deniedPermissions = PermissionChecker.getDeniedPermissions(context, stringList);
        // A null or empty denied list counts as granted, so calling with no permissions at all
        // returns true.
        return deniedPermissions == null || deniedPermissions.isEmpty();
    }

    public static void request(Activity activity, OnPermissionsResult result, String... permissions) {
        PermissionRequester permissionRequester = new PermissionRequester(activity);
        // A new requester is built for each call, so separate requests share no state.
        permissionRequester.addPermissions(permissions).request(new PermissionCallback() {
            //onRequestResult 第二个参数 是否全部授权
            @Override
            public void onRequestResult(List<String> deniedPermissions, boolean allGranted) {
                // Partial grants go to onFailed, and the denied list is not passed on to the
                // caller.
                if (allGranted) {
                    Logger.log("权限授权成功！！");
                    result.onSuccess();
                } else {
                    Logger.log("权限一个或者未全部授权成功！！");
                    result.onFailed();
                }
            }

            @Override
            public void onRequestFailed(List<String> deniedPermissions, boolean foreverDenied) {
                Logger.log("权限授权失败,是否被永久拒绝了: " + foreverDenied);
                // The forever-denied flag is only logged, so the caller gets the same onFailed as
                // for a partial denial. The result listener must not be null, because both
                // callback paths call it.
                result.onFailed();
            }
        });

    }


}
