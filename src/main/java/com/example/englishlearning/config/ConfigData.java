/*
 * Reads and writes app settings in a private preferences file named "config", opened from the
 * application context on every call. Getters return defaults for keys that were never written.
 * Setters use apply, which updates memory at once and writes to disk in the background.
 */
package com.example.englishlearning.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.englishlearning.util.MyApplication;

/**
 * 应用设置, 保存在SharedPreferences中.
 */
public class ConfigData {
    public static final String NAME = "config";

    private static SharedPreferences prefs() {
        return MyApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getIsShowAd() {
        // Ads are shown unless they were turned off.
        return prefs().getBoolean("isShowAd", true);
    }

    public static void setIsShowAd(boolean isShowAd) {
        prefs().edit().putBoolean("isShowAd", isShowAd).apply();
    }

    public static boolean getIsFirst() {
        return prefs().getBoolean("isFirst", true);
    }

    public static boolean getIsAlarm() {
        return prefs().getBoolean("isAlarm", false);
    }

    /**
     * 闹钟时间, 格式为"时-分", 如"7-30".
     */
    public static String getAlarmTime() {
        // The default is 8:00 in the hour-minute form, with minutes not zero-padded.
        return prefs().getString("alarmTime", "8-0");
    }

    public static boolean getIsNotifyLearn() {
        return prefs().getBoolean("isNotifyLearn", false);
    }

    public static int getNotifyLearnMode() {
        // 0 unless a mode was saved.
        return prefs().getInt("notifyLearnMode", 0);
    }

    public static void setDailyData(String dailyData) {
        prefs().edit().putString("dailyData", dailyData).apply();
    }

    public static void setBaiduToken(String token) {
        // Stored under its own key, replacing any earlier token.
        prefs().edit().putString("baiduToken", token).apply();
    }
}
