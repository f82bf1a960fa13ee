/*
 * Tracks touches on the splash ad. ACTION_DOWN records the press, and ACTION_UP reports the click,
 * each only while the responseId's clickStatus entry exists and is false. ACTION_UP then always
 * hands off to SplashAd.handleTouchResult with the flag false. Both events are consumed; other
 * actions return false.
 */
package com.bririvan.sdk.banner;

import android.view.MotionEvent;
import android.view.View;

import com.bririvan.sdk.common.proto.DMAdsApi;
import com.bririvan.sdk.report.AdReporter;

/**
 * 自定义 OnTouchListener 实现
 */
final class SplashTouchListener implements View.OnTouchListener {
    private final SplashAd page;
    private final DMAdsApi.RTBAdsResponseInfo.Seat.Ad adData;

    SplashTouchListener(SplashAd page, DMAdsApi.RTBAdsResponseInfo.Seat.Ad adData) {
        this.page = page;
        this.adData = adData;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        int action = e.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            //防止重复调用
            if (SplashAd.clickStatus != null && SplashAd.clickStatus.containsKey(page.responseId) && !SplashAd.clickStatus.get(page.responseId)) {
                // 设置精确点击坐标对象
                AdReporter.recordTouchDown(page.context, page.touchInfo, e);
            }
            // Returning true on ACTION_DOWN lets this listener receive the matching ACTION_UP.
            return true;
        } else if (action == MotionEvent.ACTION_UP) {
            //防止重复调用
            if (SplashAd.clickStatus != null && SplashAd.clickStatus.containsKey(page.responseId) && !SplashAd.clickStatus.get(page.responseId)) {
                // 上报抬起时人手的真实操作
                AdReporter.reportTouchClick(page.context, page.touchInfo, e, adData, true, "多盟->开屏->");
            }
            // 处理点击操作
            SplashAd.handleTouchResult(page, adData, false);
            // handleTouchResult runs even when the clickStatus entry is missing or already true;
            // only the click report is guarded.
            return true;
        }
        return false;
    }
}
