/*
 * Turns a detected shake into an ad click by setting the page's touch info to click type 2 and
 * passing the ad to SplashAd.handleTouchResult with the flag true, which the touch listener passes
 * as false.
 */
package com.bririvan.sdk.banner;

import com.bririvan.sdk.common.proto.DMAdsApi;
import com.bririvan.sdk.shake.ShakeController;

/**
 * 摇一摇触发回调实现
 */
final class SplashActionCallback implements ShakeController.ShakeListener {
    private final SplashAd page;
    private final DMAdsApi.RTBAdsResponseInfo.Seat.Ad adData;

    SplashActionCallback(SplashAd page, DMAdsApi.RTBAdsResponseInfo.Seat.Ad adData) {
        this.page = page;
        this.adData = adData;
    }

    @Override
    public void onShake() {
        // 检测到摇一摇
        // 设置摇动参数
        page.touchInfo.clickType = 2; // 2-摇一摇
        // 处理点击跳转
        SplashAd.handleTouchResult(page, adData, true);
    }
}
