/*
 * Page opened by a daily repeating alarm, plus the static helper that schedules that alarm for a
 * given hour and minute.
 */
package com.example.englishlearning.ui.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.example.englishlearning.util.MyApplication;

import java.util.Calendar;

/**
 * 闹钟页面, 每天定时打开.
 */
public class AlarmActivity extends BaseActivity {

    /**
     * 设置每天hour:minute的闹钟, 到时打开本页面.
     */
    public static void startAlarm(int hour, int minute, boolean showTip, boolean save) {
        Context context = MyApplication.getContext();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // A time already past today, or equal to now, moves to tomorrow: at 9:00, a request for
        // 8:30 first fires the next day at 8:30.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // The application context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed to start
        // a page from it.
        Intent intent = new Intent(context, AlarmActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A fixed request code of 0 with the same intent makes each call replace the earlier alarm
        // rather than add another.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device, and the alarm repeats every INTERVAL_DAY from the first
        // time.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }
}
