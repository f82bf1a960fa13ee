package com.bririvan.sdk.report;

import android.content.Context;

/**
 * SDK上报及记录.
 */
public class AdReporter {

    /**
     * 保存开发者传入的设备信息.
     */
    public static void save(Context context, String key, String value) {
        com.bririvan.sdk.prefs.AdReporter.putValue(context, key, value);
    }

    public static void info(String msg) {
        com.bririvan.sdk.helper.Logger.info(msg);
    }

    public static void error(String msg) {
        com.bririvan.sdk.helper.Logger.error(msg);
    }

    public static void debug(String msg) {
        com.bririvan.sdk.helper.Logger.debug(msg);
    }
}
