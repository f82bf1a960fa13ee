/*
 * Static helpers for notification learning: one checks that notifications are enabled for this
 * app, the other starts NotifyLearnService with a mode.
 */
package com.example.englishlearning.ui.activity;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import com.example.englishlearning.service.NotifyLearnService;
import com.example.englishlearning.util.MyApplication;

/**
 * 通知栏学习页面.
 */
public class LearnInNotifyActivity extends BaseActivity {

    /**
     * 通知栏学习是否可用: 本应用的通知未被关闭.
     */
    public static boolean checkIsAvailable() {
        return NotificationManagerCompat.from(MyApplication.getContext()).areNotificationsEnabled();
    }

    /**
     * 以mode模式启动通知栏学习服务.
     */
    public static void startService(int mode) {
        Context context = MyApplication.getContext();
        // The mode is passed under EXTRA_MODE, which NotifyLearnService reads in onStartCommand
        // with 0 as the default.
        context.startService(new Intent(context, NotifyLearnService.class).putExtra(NotifyLearnService.EXTRA_MODE, mode));
    }
}
