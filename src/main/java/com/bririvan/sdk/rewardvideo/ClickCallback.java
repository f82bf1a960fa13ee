/*
 * Forwards the ad-open result to the player activity's static click handler, passing the openType
 * through unchanged.
 */
package com.bririvan.sdk.rewardvideo;

import com.bririvan.sdk.ads.ui.RewardVideoPlayActivity;

/**
 * 打开广告的结果: openType 1 需打开落地页, 其他为已通过deeplink打开应用.
 */
public class ClickCallback {
    public final RewardVideoPlayActivity activity;

    public ClickCallback(RewardVideoPlayActivity activity) {
        this.activity = activity;
    }

    public void onOpen(int openType) {
        RewardVideoPlayActivity.handleAdClick(activity, openType);
    }
}
