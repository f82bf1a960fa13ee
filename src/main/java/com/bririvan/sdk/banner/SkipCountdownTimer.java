/*
 * Drives the splash skip countdown. Each tick shows the remaining whole seconds on the skip view,
 * and finishing closes the ad with code 2, then releases shake detection and stops the SplashAd's
 * timers.
 */
package com.bririvan.sdk.banner;

import com.bririvan.sdk.util.CountdownHandler;

/**
 * 跳过按钮倒计时
 */
final class SkipCountdownTimer extends CountdownHandler {
    private final SplashAd page;

    SkipCountdownTimer(SplashAd page, long countdownTime) {
        super(countdownTime);
        this.page = page;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates; for example, 2999 ms left shows 2.
        long seconds = millisUntilFinished / 1000L;
        if (page.skipView != null) {
            page.skipView.setText("跳过 " + seconds);
        }
    }

    @Override
    public void onFinish() {
        // Close code 2 marks the countdown ending on its own, as the fallback timer does.
        if (page.splashListener != null) {
            page.splashListener.onAdClose(2);
        }
        page.releaseShakeController();
        page.stopTimers();
    }
}
