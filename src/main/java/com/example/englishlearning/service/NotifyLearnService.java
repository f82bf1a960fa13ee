/*
 * Started service that keeps the learning mode passed in its start intent and logs it.
 */
package com.example.englishlearning.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * 通知栏学习服务, 以启动时给出的模式运行.
 */
public class NotifyLearnService extends Service {
    private static final String TAG = "NotifyLearnService";
    public static final String EXTRA_MODE = "mode";
    public int mode;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system may restart the service with a null intent; mode then keeps
        // its value, which is 0 in a fresh instance.
        if (intent != null) {
            mode = intent.getIntExtra(EXTRA_MODE, 0);
        }
        Log.d(TAG, "通知栏学习模式 : " + mode);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
}
