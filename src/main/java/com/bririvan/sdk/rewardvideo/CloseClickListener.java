/*
 * Handles the close button of the reward video player. As an OnSafeClickListener it ignores a
 * second tap within 500 ms, so a double tap cannot open two dialogs.
 */
package com.bririvan.sdk.rewardvideo;

import android.view.View;

import com.bririvan.sdk.ads.ui.RewardVideoPlayActivity;
import com.bririvan.sdk.common.ui.CustomDialog;
import com.bririvan.sdk.ui.OnSafeClickListener;

/**
 * 关闭按钮: 已发放奖励时关闭页面(onAdClose); 未发放时暂停播放并提示, 放弃奖励则跳过视频(onSkipVideo).
 */
public class CloseClickListener extends OnSafeClickListener {
    public final RewardVideoPlayActivity activity;

    public CloseClickListener(RewardVideoPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSafeClick(View v) {
        // Once the reward is granted, closing ends the ad normally and shows no prompt.
        if (activity.rewardSent) {
            if (RewardVideoPlayActivity.rewardListener != null) {
                RewardVideoPlayActivity.rewardListener.onAdClose();
            }
            activity.closePlayer();
            return;
        }
        // The countdown reads the player position, so pausing here also stops the countdown while
        // the user decides.
        activity.pausePlayback();
        // The dialog is stored on the activity; its left button resumes playback, and its right
        // button reports the skip before closing the player.
        activity.dialog = new CustomDialog(activity)
                .setMessage("观看完整视频才能获得奖励, 确定关闭吗?")
                .setLeftClickListener("继续观看", new CustomDialog.onLeftClickListener() {
                    @Override
                    public void onClick() {
                        activity.resumePlayback();
                    }
                })
                .setRightClickListener("放弃奖励", new CustomDialog.onRightClickListener() {
                    @Override
                    public void onClick() {
                        if (RewardVideoPlayActivity.rewardListener != null) {
                            RewardVideoPlayActivity.rewardListener.onSkipVideo();
                        }
                        activity.closePlayer();
                    }
                });
        activity.dialog.show();
    }
}
