/*
 * Main-thread countdown where each received message is one step. Each step deducts delayMillis,
 * then either calls onTick and schedules the next message, or, at zero or below, clears running
 * and calls onFinish.
 */
package com.bririvan.sdk.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 主线程倒计时: 每 delayMillis 收到一条消息, 回调剩余时间, 到时回调 onFinish.
 */
public abstract class CountdownHandler extends Handler {
    public boolean running;
    /**
     * 计时间隔.
     */
    public long delayMillis = 1000;
    /**
     * 剩余时间, 暂停后从这里继续.
     */
    public long millisUntilFinished;

    public CountdownHandler(long totalMillis) {
        super(Looper.getMainLooper());
        this.millisUntilFinished = totalMillis;
    }

    public abstract void onTick(long millisUntilFinished);

    public void onFinish() {
    }

    @Override
    public void handleMessage(Message msg) {
        // Time is deducted before the check, so the first tick comes one interval after the first
        // message: 3000 ms in total gives ticks at 2000 and 1000, then onFinish instead of a tick
        // at 0.
        millisUntilFinished -= delayMillis;
        if (millisUntilFinished <= 0) {
            running = false;
            onFinish();
            return;
        }
        onTick(millisUntilFinished);
        // Each step schedules the next one; any message, whatever its what value, triggers a step.
        sendEmptyMessageDelayed(0, delayMillis);
    }
}
