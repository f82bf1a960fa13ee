/*
 * Base class for the app's pages: each page registers with ActivityCollector in onCreate and
 * leaves it in onDestroy, so the collector holds pages from creation until destruction. It also
 * provides a running-service check and a blocking fetch of the daily data into ConfigData.
 */
package com.example.englishlearning.ui.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.example.englishlearning.config.ConfigData;
import com.example.englishlearning.util.ActivityCollector;
import com.example.englishlearning.util.HttpHelper;

import java.io.IOException;

/**
 * 应用页面的基类: 登记到ActivityCollector, 提供服务检查和每日数据获取.
 */
public class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";
    /**
     * 设置此项可改变每日数据的地址.
     */
    public static final String DAILY_URL_PROPERTY = "app.daily.url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    /**
     * 名为className的服务是否正在运行.
     */
    public boolean isServiceExisted(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningServices caps the list at its argument, so MAX_VALUE asks for all of them; the
        // match uses the fully qualified class name.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 从服务器获取每日数据并保存到设置, 需在子线程调用.
     */
    public void prepareDailyData() {
        try {
            // The address comes from the system property when it is set, otherwise from the
            // built-in default; the response text is stored unchanged.
            ConfigData.setDailyData(HttpHelper.requestResult(System.getProperty(DAILY_URL_PROPERTY, "https://app-api.example/daily")));
        } catch (IOException e) {
            Log.e(TAG, "获取每日数据失败 : " + e);
        }
    }
}
