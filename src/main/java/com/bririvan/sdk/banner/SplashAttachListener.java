/*
 * Starts a splash ad's exposure when its view is attached to a window. On the first attach for the
 * page's responseId, it flips the static showStatus entry to true and starts shake detection
 * unless disabled. It then shows the skip view, starts the countdown and fallback timer, fires
 * onAdShow and reports the show. Detaching does nothing.
 */
package com.bririvan.sdk.banner;

import android.view.View;

import com.bririvan.sdk.common.proto.DMAdsApi;
import com.bririvan.sdk.report.AdReporter;
import com.bririvan.sdk.util.CountdownRunnable;
import com.bririvan.sdk.helper.Logger;

/**
 * 自定义 OnAttachStateChangeListener 实现
 */
final class SplashAttachListener implements View.OnAttachStateChangeListener {
    private final SplashAd page;
    private final DMAdsApi.RTBAdsResponseInfo.Seat.Ad adData;

    SplashAttachListener(SplashAd page, DMAdsApi.RTBAdsResponseInfo.Seat.Ad adData) {
        this.page = page;
        this.adData = adData;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        // The showStatus entry must already exist and be false; a missing responseId or any later
        // attach skips everything, so exposure is reported at most once per response.
        try {
            // 页面开始展示 //防止重复调用
            if (SplashAd.showStatus != null && SplashAd.showStatus.containsKey(page.responseId) &&
                    !SplashAd.showStatus.get(page.responseId)) {
                //先改变
                SplashAd.showStatus.put(page.responseId, true);
                //开启摇动
                if (!page.shakeDisabled && page.shakeController != null) {
                    page.shakeController.start();
                }
                //开启倒计时
                Logger.show(page.skipView);
                if (page.countdownHandler != null && !page.countdownHandler.running) {
                    // The running flag prevents a double start; the delayed message fires after
                    // delayMillis, while the CountdownRunnable is queued right away.
                    page.countdownHandler.sendEmptyMessageDelayed(0, page.countdownHandler.delayMillis);
                    page.countdownHandler.post(new CountdownRunnable(page.countdownHandler));
                    page.countdownHandler.running = true;
                    Logger.debug("定时器已开始");
                }
                //开启超时去掉广告计时
                if (page.fallbackTimer != null) {
                    page.fallbackTimer.start();
                }
                // 曝光回调
                if (page.splashListener != null) {
                    page.splashListener.onAdShow();
                }
                // 上报 realShown 事件
                AdReporter.reportShow(page.context, page.bidTimestamp, adData, "多盟->开屏->");
                // Two reports go out: the ad's own show report with the bid timestamp, then the
                // tracker's show event.
                AdTracker.trackShow(page.context, page.tracker, "开屏->");
            }
        } catch (Throwable t) {
            Logger.error("多盟->开屏->页面曝光出现异常 : " + t);
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
    }
}
