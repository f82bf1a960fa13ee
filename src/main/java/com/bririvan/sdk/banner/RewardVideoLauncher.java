/*
 * Runs on the UI thread to start the reward-video player. It snapshots the ad and the owning
 * cache's state and stops if the ad was destroyed. It then copies every value into static fields
 * of RewardVideoPlayActivity and starts that activity with a fade transition. No Intent extras are
 * attached, so the values travel only through those statics, and each launch overwrites the
 * previous ad's values.
 */
package com.bririvan.sdk.banner;

import android.app.Activity;
import android.content.Intent;

import com.bririvan.sdk.ads.ui.RewardVideoPlayActivity;
import com.bririvan.sdk.common.config.DMAdConfig;
import com.bririvan.sdk.common.proto.DMAdsApi;
import com.bririvan.sdk.platform.bean.ChannelAdTracker;
import com.bririvan.sdk.platform.interfaces.ad.DMTemplateAd;
import com.bririvan.sdk.helper.Logger;

import java.io.File;

/**
 * 激励视频播放启动任务
 *
 * 将启动视频播放的逻辑封装为Runnable，在主线程中执行
 */
final class RewardVideoLauncher implements Runnable {

    private final RewardTemplateAd template;
    private final Activity activity;

    RewardVideoLauncher(RewardTemplateAd template, Activity activity) {
        this.template = template;
        this.activity = activity;
    }

    @Override
    public void run() {
        // All values are read into locals once, so the snapshot stays consistent even if the cache
        // changes while this run is in progress.
        RewardResponseCache owner = template.loader.owner;
        // 1. 准备参数
        DMAdConfig config = owner.config;
        DMAdsApi.RTBAdsResponseInfo.Seat.Ad adData = template.seatAd;
        int adSourceType = template.adSourceType;
        String videoUrl = owner.videoUrl;
        File videoFile = owner.localVideoFile;
        long bidTime = owner.bidTime;
        String responseId = owner.responseId;
        DMTemplateAd.RewardAdListener rewardListener = owner.rewardListener;
        ChannelAdTracker tracker = owner.tracker;

        // 广告已销毁(config 为空)时不再启动播放
        if (config == null) {
            Logger.error("多盟->激励视频->广告已销毁,无法播放");
            return;
        }

        // 2. 设置静态参数到 RewardVideoPlayActivity
        RewardVideoPlayActivity.adConfig = config;
        // The code id is read from config, which is why the null-config check has to come before
        // this step.
        RewardVideoPlayActivity.adpId = config.getCodeId();
        RewardVideoPlayActivity.ad = adData;
        RewardVideoPlayActivity.adSourceType = adSourceType;
        RewardVideoPlayActivity.videoUrl = videoUrl;
        RewardVideoPlayActivity.localVideoFile = videoFile;
        RewardVideoPlayActivity.bidTime = bidTime;
        RewardVideoPlayActivity.rewardListener = rewardListener;
        RewardVideoPlayActivity.adTracker = tracker;
        RewardVideoPlayActivity.responseId = responseId;

        // 3. 启动视频播放Activity
        Intent intent = new Intent(activity, RewardVideoPlayActivity.class);
        // FLAG_ACTIVITY_NEW_TASK starts the player as a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);

        // 4. 设置淡入淡出动画
        if (activity != null) {
            // The animation ids are resolved by name through Logger.getAnimId, and
            // overridePendingTransition applies them to the activity start just issued.
            activity.overridePendingTransition(
                    Logger.getAnimId("dm_ads_anim_alpha_in"),
                    Logger.getAnimId("dm_ads_anim_alpha_out"));
        }
    }
}
