/*
 * Pauses the splash ad while focus is away after a click and resumes it when focus returns.
 * startFocusMonitor registers a window-focus listener on the splash view, then stops the
 * countdown, discards the fallback timer and stops shake detection. When focus comes back, the
 * listener removes itself and restarts the countdown, or creates a new fallback timer if there is
 * no countdown. It also restarts shaking unless shake is disabled. Nothing happens when splashView
 * is null.
 */
package com.bririvan.sdk.banner;

import android.view.View;
import android.view.ViewTreeObserver;

import com.bririvan.sdk.callback.ExposureWatcher;
import com.bririvan.sdk.helper.Logger;

/**
 * 广告点击后焦点变化监听器 实现
 */
 class SplashFocusListener implements ExposureWatcher {
    private final SplashAd page;

    SplashFocusListener(SplashAd page) {
        this.page = page;
    }

    @Override
    public void startFocusMonitor() {
        try {
            //检测 splashView 窗口焦点是否发生变化
            if (page.splashView != null) {
                // The listener is registered before pausing and acts only when hasFocus is true; a
                // focus-loss event is just logged.
                page.splashView.getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
                    @Override
                    public void onWindowFocusChanged(boolean hasFocus) {
                        Logger.info("多盟->开屏->======页面焦点发生变化====== " + hasFocus);
                        if (hasFocus) {
                            //回到焦点的之后恢复倒计时
                            // 清理监听器
                            View splashView = page.splashView;
                            if (splashView != null) {
                                // Removing itself makes the resume happen once per
                                // startFocusMonitor call; the next click must register again.
                                splashView.getViewTreeObserver().removeOnWindowFocusChangeListener(this);
                            }
                            // 回到焦点之后直接恢复计时
                            if (page.countdownHandler != null) {
                                if (!page.countdownHandler.running) {
                                    // Unlike the first start in the attach listener, only the
                                    // delayed message is sent here, with no CountdownRunnable
                                    // posted.
                                    page.countdownHandler.sendEmptyMessageDelayed(0, page.countdownHandler.delayMillis);
                                    page.countdownHandler.running = true;
                                    Logger.debug("定时器已恢复");
                                }
                            } else {
                                // 倒计时为空时重新创建兜底计时器
                                page.createFallbackTimer();
                            }
                            //重新开启摇动
                            if (!page.shakeDisabled && page.shakeController != null) {
                                page.shakeController.start();
                            }
                        }
                    }
                });
                // 暂停所有计时器
                if (page.countdownHandler != null && page.countdownHandler.running) {
                    // removeCallbacksAndMessages(null) drops every pending message and runnable on
                    // the handler, so the countdown holds until it is resumed.
                    page.countdownHandler.removeCallbacksAndMessages(null);
                    page.countdownHandler.running = false;
                    Logger.debug("定时器已暂停");
                }
                // 兜底销毁
                if (page.fallbackTimer != null) {
                    page.fallbackTimer.cancel();
                    // Cancelled and nulled rather than paused; no code here restarts the same
                    // timer.
                    page.fallbackTimer = null;
                }
                //停止掉摇动
                if (page.shakeController != null) {
                    // Stopped regardless of shakeDisabled, unlike the start calls, which check it.
                    page.shakeController.stop();
                }
            }
        } catch (Throwable t) {
            Logger.error("多盟->开屏->广告点击后,监测焦点出现异常 : " + t);
        }
    }
}
