/*
 * Keeps one static list that activities add themselves to and remove themselves from.
 */
package com.example.englishlearning.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录已打开的页面.
 */
public class ActivityCollector {
    /**
     * As an ArrayList, adding the same activity twice keeps two entries, and remove drops only the
     * first equal one.
     */
    public static List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
