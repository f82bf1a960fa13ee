/*
 * Calls onTick with the handler's current remaining time, because the handler itself ticks only
 * after deducting its first interval.
 */
package com.bririvan.sdk.util;

/**
 * 倒计时开始时立即显示一次剩余时间.
 */
public class CountdownRunnable implements Runnable {
    private final CountdownHandler handler;

    public CountdownRunnable(CountdownHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.onTick(handler.millisUntilFinished);
    }
}
