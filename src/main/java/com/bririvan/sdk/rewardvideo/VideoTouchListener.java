/*
 * Turns touches on the video or cover into clicks, recording the down and up points into the
 * activity's click record before handling the click on up.
 */
package com.bririvan.sdk.rewardvideo;

import android.view.MotionEvent;
import android.view.View;

import com.bririvan.sdk.ads.ui.RewardVideoPlayActivity;
import com.bririvan.sdk.report.AdReporter;

/**
 * 视频(或播放完成后的封面)的点击: 记录触点, 抬起时打开落地页, 没有落地页时切换播放/暂停.
 */
public class VideoTouchListener implements View.OnTouchListener {
    public final RewardVideoPlayActivity activity;

    public VideoTouchListener(RewardVideoPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            AdReporter.recordTouchDown(activity.mContext, activity.clickRecord, event);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            AdReporter.recordTouchUp(activity.clickRecord, event);
            // Open type 1 means the landing page must be opened, as described for ClickCallback.
            RewardVideoPlayActivity.handleAdClick(activity, 1);
        }
        // Consuming the down is required to receive the up; other actions are swallowed.
        return true;
    }
}
