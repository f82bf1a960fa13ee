/*
 * Reward countdown step driven by the activity's handler, reading the live player position each
 * second.
 */
package com.bririvan.sdk.rewardvideo;

import android.media.MediaPlayer;

import com.bririvan.sdk.ads.ui.RewardVideoPlayActivity;
import com.bririvan.sdk.helper.Logger;

/**
 * 奖励倒计时: 每秒按播放进度刷新剩余秒数, 到达奖励时长时发放奖励.
 */
public class CountdownRunnable implements Runnable {
    public final RewardVideoPlayActivity activity;
    public final MediaPlayer player;
    public final long rewardSeconds;

    public CountdownRunnable(RewardVideoPlayActivity activity, MediaPlayer player, long rewardSeconds) {
        this.activity = activity;
        this.player = player;
        this.rewardSeconds = rewardSeconds;
    }

    @Override
    public void run() {
        try {
            // The position is in milliseconds and is truncated to whole seconds: with 15 reward
            // seconds at 4300 ms, 15 - 4 leaves 11.
            long left = rewardSeconds - player.getCurrentPosition() / 1000;
            if (left > 0) {
                activity.timeText.setText(left + "秒后可获得奖励");
                // The task reposts itself only while time remains, so the loop ends by itself at
                // the reward point.
                activity.handler.postDelayed(this, 1000);
            } else if (!activity.rewardSent) {
                activity.rewardSent = true;
                RewardVideoPlayActivity.rewardUser(activity);
            }
        } catch (Throwable e) {
            Logger.warn("视频播放器->倒计时异常 : " + e);
            Logger.hide(activity.timeText);
        }
    }
}
