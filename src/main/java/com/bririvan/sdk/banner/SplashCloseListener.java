/*
 * Handles the close click by notifying the listener with close code 1, distinct from the
 * countdown's code 2, and then releasing shake detection and stopping timers. The listener is read
 * into a local once, so the null check and the call use the same reference.
 */
package com.bririvan.sdk.banner;

import android.view.View;

import com.bririvan.sdk.platform.interfaces.ad.DMTemplateAd;
import com.bririvan.sdk.ui.OnSafeClickListener;

/**
 * 自定义 OnSafeClickListener 实现
 */
final class SplashCloseListener extends OnSafeClickListener {
    private final SplashAd page;

    SplashCloseListener(SplashAd page) {
        this.page = page;
    }

    @Override
    public void onSafeClick(View v) {
        // 通知广告关闭
        DMTemplateAd.SplashAdListener listener = page.splashListener;
        if (listener != null) {
            listener.onAdClose(1);
        }
        page.releaseShakeController();
        page.stopTimers();
    }
}
