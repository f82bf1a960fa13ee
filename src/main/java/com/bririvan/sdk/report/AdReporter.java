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
}
