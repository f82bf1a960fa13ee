/*
 * Typed SharedPreferences access over one private file. Values are written and read by their Java
 * type, and addValue builds counters on top of that, so each key must keep one type throughout.
 */
package com.bririvan.sdk.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK本地数据存储(SharedPreferences), 按默认值的类型读写.
 */
public class AdReporter {

    public static final String PREFS_NAME = "dm_sdk_common";

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void putValue(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Any other type, null included, is stored as its String.valueOf text.
            editor.putString(key, String.valueOf(value));
        }
        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }

    public static Object getValue(Context context, String key, Object defaultValue) {
        SharedPreferences sp = prefs(context);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        }
        // A default that is not an Integer, Long or Boolean must be a String or null, or this cast
        // fails.
        return sp.getString(key, (String) defaultValue);
    }

    public static Object getString(Context context, String key, String defaultValue) {
        return getValue(context, key, defaultValue);
    }

    /**
     * 计数累加, 按 amount 的类型(Integer 或 Long)读写.
     */
    public static synchronized void addValue(Context context, String key, Object amount) {
        // The read-modify-write runs under the class lock so concurrent increments are not lost;
        // for example, amount 1 on an absent key stores 0+1 = 1. Reading a key with a numeric type
        // other than the one it was written with throws ClassCastException in SharedPreferences.
        if (amount instanceof Long) {
            putValue(context, key, (long) getValue(context, key, 0L) + (long) amount);
        } else {
            putValue(context, key, (int) getValue(context, key, 0) + (int) amount);
        }
    }

    public static void resetValue(Context context, String key, Object value) {
        putValue(context, key, value);
    }
}
