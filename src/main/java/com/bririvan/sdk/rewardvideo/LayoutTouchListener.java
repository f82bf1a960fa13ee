/*
 * Turns touches on the ad info area into clicks. The down and up points are recorded into the
 * activity's click record, and the up completes the click.
 */
package com.bririvan.sdk.rewardvideo;

import android.view.MotionEvent;
import android.view.View;

import com.bririvan.sdk.ads.ui.RewardVideoPlayActivity;
import com.bririvan.sdk.report.AdReporter;

/**
 * 广告信息区域的点击: 记录触点, 抬起时回调点击并打开广告.
 */
public class LayoutTouchListener implements View.OnTouchListener {
    public final RewardVideoPlayActivity activity;

    public LayoutTouchListener(RewardVideoPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            AdReporter.recordTouchDown(activity.mContext, activity.clickRecord, event);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            AdReporter.recordTouchUp(activity.clickRecord, event);
            // true marks a touch click, unlike the false passed by the shake path.
            RewardVideoPlayActivity.onShakeOrClick(activity, true);
        }
        // Consuming every event, the down included, is what makes the view deliver the later up.
        // Move and cancel events are swallowed without a click.
        return true;
    }
}
