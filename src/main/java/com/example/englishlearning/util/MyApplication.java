/*
 * Keeps the application context in a static field and initializes the ad SDK singleton with a
 * default DMConfig when the Application is created.
 */
package com.example.englishlearning.util;

import android.app.Application;
import android.content.Context;

import com.bririvan.sdk.common.config.DMConfig;
import com.bririvan.sdk.platform.DMAdSdk;

/**
 * 应用入口: 保存全局Context, 启动时初始化广告SDK(各页面加载广告前不再初始化).
 */
public class MyApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        DMAdSdk.getInstance().init(this, new DMConfig());
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return context;
    }
}
