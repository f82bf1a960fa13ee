/*
 * Tracks whether any page of the app is visible and drives the heartbeat from it. init registers
 * lifecycle callbacks once. A page start that lifts the visible count from 0 marks the app
 * foreground and restarts the scheduled heartbeat. A page stop that drops the count to 0 marks it
 * background and cancels the scheduled executor in ExecutorHolder.
 */
package com.bririvan.sdk.thirdparty.app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.bririvan.sdk.reporting.ExecutorHolder;
import com.bririvan.sdk.reporting.HeartbeatManager;

/**
 * 应用前后台监听: 切到前台重启心跳定时任务, 切到后台取消.
 */
public class AppInitializer {

    /**
     * Set under the class lock, so the callbacks are registered only once per process.
     */
    public static boolean inited;

    /**
     * 已启动(可见)的页面数; 在页面的 onCreate 中注册, 打开它的页面此时仍可见, 从1开始计.
     */
    public static int startedCount = 1;

    public static synchronized void init(Application application) {
        if (inited) {
            return;
        }
        inited = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // The post-increment compares the old count, so only the 0 to 1 step restarts the
                // heartbeat. For example, the opener is visible at 1, the new page starts and the
                // count goes to 2, then the opener stops and it goes back to 1, with no change.
                if (startedCount++ == 0) {
                    HeartbeatManager.setForeground(true);
                    HeartbeatManager.InstanceHolder.INSTANCE.startScheduledHeartbeat();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Reaching 0 means no page is visible. cancelScheduled shuts the scheduled
                // executor down and clears it, so getScheduledExecutor can build a new one later.
                if (--startedCount == 0) {
                    HeartbeatManager.setForeground(false);
                    ExecutorHolder.cancelScheduled();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
