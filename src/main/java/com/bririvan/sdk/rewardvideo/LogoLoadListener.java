/*
 * Loader callback for the ad icon: success leaves the icon as it is, and failure logs the message
 * and hides the icon view.
 */
package com.bririvan.sdk.rewardvideo;

import com.bririvan.sdk.ads.ui.RewardVideoPlayActivity;
import com.bririvan.sdk.helper.AdLoadCallback;
import com.bririvan.sdk.helper.Logger;

/**
 * 广告图标加载: 失败时隐藏图标.
 */
public class LogoLoadListener implements AdLoadCallback {
    public final RewardVideoPlayActivity activity;

    public LogoLoadListener(RewardVideoPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onSuccess() {
        // Fixed return values: false on success, true on failure.
        return false;
    }

    @Override
    public boolean onFailure(String msg) {
        Logger.warn("视频播放器->广告图标加载失败 : " + msg);
        Logger.hide(activity.logoImage);
        return true;
    }
}
