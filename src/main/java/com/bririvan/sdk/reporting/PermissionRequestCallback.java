/*
 * Reacts to the outcome of a permission request. Whether permissions are granted or denied, it
 * stores the current time plus TimeConstants.THIRTY_DAYS_MILLIS under the permission-time key and
 * submits a DeviceIdRefresher to the shared executor, taking the context for storage from the
 * activity's application context.
 */
package com.bririvan.sdk.reporting;

import android.app.Activity;
import android.content.Context;

import com.bririvan.sdk.device.DeviceIdRefresher;
import com.bririvan.sdk.device.TimeConstants;
import com.bririvan.sdk.prefs.AdReporter;
import com.bririvan.sdk.helper.Logger;
import com.bririvan.sdk.permission.PermissionListener;
import com.bririvan.sdk.permission.PermissionCallback;

import java.util.List;

/**
 * 权限申请回调.
 */
public final class PermissionRequestCallback implements PermissionCallback {

    public final Activity activity;

    public final PermissionListener listener;

    public PermissionRequestCallback(Activity activity, PermissionListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onPermissionGranted(List<String> permissions, boolean isAll) {
        Context appContext = activity.getApplicationContext();
        // 缓存权限申请时间
        AdReporter.putValue(appContext, "DM_SDK_COMMON_REQUEST_PERMISSION_TIME", System.currentTimeMillis() + TimeConstants.THIRTY_DAYS_MILLIS);
        // The device id refresh is submitted to the shared executor instead of running inside this
        // callback.
        ExecutorHolder.getExecutor().submit(new DeviceIdRefresher());
    }

    @Override
    public void onPermissionDenied(List<String> permissions, boolean shouldDeniedForever) {
        // A denial, even a permanent one, stores the same future time and starts the same refresh
        // as a grant, so the two outcomes differ only in this log line.
        Logger.error("权限授权失败isForever=" + shouldDeniedForever);
        Context appContext = activity.getApplicationContext();
        // 缓存权限申请时间
        AdReporter.putValue(appContext, "DM_SDK_COMMON_REQUEST_PERMISSION_TIME", System.currentTimeMillis() + TimeConstants.THIRTY_DAYS_MILLIS);
        ExecutorHolder.getExecutor().submit(new DeviceIdRefresher());
    }
}
