/*
 * Holds the shared thread pools and the main-thread handler used by the reporting and reward code,
 * and builds the app and config parts of request payloads. The scheduled executor is created
 * lazily. cancelScheduled tears it down and clears the field, and the lifecycle tracker calls it
 * when the app goes to background; the next getScheduledExecutor call then builds a fresh one.
 * getAppInfo and getConfigEffectiveInfo read only local package data and stored values.
 */
package com.bririvan.sdk.reporting;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.bririvan.sdk.common.proto.Config;
import com.bririvan.sdk.common.proto.DMDevice;
import com.bririvan.sdk.helper.Logger;
import com.bririvan.sdk.prefs.AdReporter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * SDK线程池及请求公共信息.
 */
public class ExecutorHolder {

    /**
     * Cached pool: threads are created on demand and reused while idle.
     */
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    public static ScheduledExecutorService scheduledExecutor;

    /**
     * The handler is built on first use of this nested class and posts to the main thread;
     * RewardCallback uses it to deliver reward results to the UI.
     */
    public static class MainHandlerHolder {
        public static final Handler handler = new Handler(Looper.getMainLooper());
    }

    public static ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Synchronized together with cancelScheduled, so a shutdown and a re-creation cannot
     * interleave.
     */
    public static synchronized ScheduledExecutorService getScheduledExecutor() {
        if (scheduledExecutor == null) {
            scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
        }
        return scheduledExecutor;
    }

    /**
     * 取消所有定时任务.
     */
    public static synchronized void cancelScheduled() {
        if (scheduledExecutor != null) {
            // shutdownNow interrupts running tasks and drops queued ones, and a shut-down executor
            // rejects new work, which is why the field is cleared right after.
            scheduledExecutor.shutdownNow();
            scheduledExecutor = null;
        }
    }

    public static DMDevice.App getAppInfo(Context context) {
        DMDevice.App.Builder builder = DMDevice.App.newBuilder();
        try {
            // If this call throws, no field is set and an empty App is returned; a failure on a
            // later line keeps the fields already set.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            builder.setPackageName(context.getPackageName());
            builder.setAppName(String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager())));
            // Generated proto setters throw on null strings, so a missing versionName becomes an
            // empty string.
            builder.setVersionName(info.versionName == null ? "" : info.versionName);
            builder.setVersionCode(info.versionCode);
        } catch (Throwable e) {
            Logger.error("获取应用信息异常 : " + e);
        }
        return builder.build();
    }

    /**
     * 本地生效的配置版本及其获取时间.
     */
    public static Config.ConfigEffectiveInfo getConfigEffectiveInfo(Context context) {
        // Values that were never stored come back as an empty version and a time of 0.
        return Config.ConfigEffectiveInfo.newBuilder()
                .setConfigVersion((String) AdReporter.getString(context, "DM_SDK_COMMON_CONFIG_VERSION", ""))
                .setConfigTime((long) AdReporter.getValue(context, "DM_SDK_COMMON_CONFIG_TIME", 0L))
                .build();
    }
}
