/*
 * Bridges shake detection to the player: each detected shake is handled like an ad click, passing
 * false to mark it as a shake rather than a touch.
 */
package com.bririvan.sdk.rewardvideo;

import com.bririvan.sdk.ads.ui.RewardVideoPlayActivity;
import com.bririvan.sdk.shake.ShakeController;

/**
 * 摇一摇: 回调点击并打开广告.
 */
public class CountdownListener implements ShakeController.ShakeListener {
    public final RewardVideoPlayActivity activity;

    public CountdownListener(RewardVideoPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShake() {
        RewardVideoPlayActivity.onShakeOrClick(activity, false);
    }
}
