/*
 * Runs on the UI thread to show a loaded rewarded video: it registers an interaction listener on
 * the owner's ad, then shows the ad in an orientation matching the activity. Each playback event
 * is logged and forwarded to owner.rewardListener, which is read fresh at every event, so a
 * listener set after showing still receives later events. Click and play-start events also send
 * platform reports that use the owner's tracker as it is at that moment.
 */
package com.bririvan.sdk.kuaishou;

import android.app.Activity;

import com.bririvan.sdk.report.AdReporter;
import com.bririvan.sdk.platform.base.ChannelBaseAd;
import com.bririvan.sdk.platform.interfaces.ad.DMTemplateAd;
import com.bririvan.sdk.platform.utils.OpenUtils;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsVideoPlayConfig;

import java.util.Map;

/**
 * Holds the owner whose ad is shown and the activity captured when the show was requested.
 */
public class RewardVideoShowTask implements Runnable {
    public final KsRewardVideoChannelAd owner;
    public final Activity activity;

    public RewardVideoShowTask(KsRewardVideoChannelAd owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void run() {
        // The listener is registered before showRewardVideoAd so that no playback event is missed;
        // rewardVideoAd is used unchecked, relying on the caller's check.
        owner.rewardVideoAd.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdClicked() {
                DMTemplateAd.RewardAdListener rewardListener = owner.rewardListener;
                if (rewardListener != null) {
                    rewardListener.onAdClick();
                }

                // 点击上报.
                ChannelBaseAd.platformAdClickReport(activity.getApplicationContext(), owner.tracker,"快手->激励视频->点击事件->");
            }

            @Override
            public void onPageDismiss() {
                AdReporter.info("激励视频页面关闭");

                DMTemplateAd.RewardAdListener rewardListener = owner.rewardListener;
                if (rewardListener != null) {
                    rewardListener.onAdClose();
                }
            }

            @Override
            public void onVideoPlayError(int code, int extra) {
                AdReporter.error("激励视频播放出错, code = " + code + " , extra = " + extra);

                DMTemplateAd.RewardAdListener rewardListener = owner.rewardListener;
                if (rewardListener != null) {
                    rewardListener.onVideoError();
                }
            }

            @Override
            public void onVideoPlayEnd() {
                AdReporter.info("激励视频播放完成");

                DMTemplateAd.RewardAdListener rewardListener = owner.rewardListener;
                if (rewardListener != null) {
                    rewardListener.onVideoComplete();
                }
            }

            @Override
            public void onVideoPlayStart() {
                AdReporter.info("激励视频开始播放");

                DMTemplateAd.RewardAdListener rewardListener = owner.rewardListener;
                if (rewardListener != null) {
                    rewardListener.onAdShow();
                }

                // 展示上报.
                ChannelBaseAd.platformAdShowReport(activity.getApplicationContext(), owner.tracker,"快手->激励视频->曝光事件->");
            }

            @Override
            public void onVideoSkipToEnd(long playDuration) {
                AdReporter.info("激励视频跳过");

                DMTemplateAd.RewardAdListener rewardListener = owner.rewardListener;
                if (rewardListener != null) {
                    rewardListener.onSkipVideo();
                }
            }

            @Override
            public void onRewardVerify(Map<String,Object>  rewardInfo) {
                AdReporter.info("激励视频奖励回调");

                DMTemplateAd.RewardAdListener rewardListener = owner.rewardListener;
                if (rewardListener != null) {
                    // Every call of this variant grants the reward as verified with no extra data;
                    // the rewardInfo map is not passed on.
                    rewardListener.onRewardArrived(true, null);
                }
            }

            @Override
            public void onRewardVerify() {

            }

            @Override
            public void onExtraRewardVerify(int extraRewardType) {
                // Extra rewards and staged rewards are only logged and never forwarded to the
                // reward listener.
                AdReporter.info("额外奖励的回调，在触发激励视频的额外奖励的时候进行通知,extraRewardType = " + extraRewardType);
            }

            @Override
            public void onRewardStepVerify(int taskType, int currentTaskStatus) {
                AdReporter.info("激励视频分阶段回调奖励,taskType = " + taskType + " , currentTaskStatus = " + currentTaskStatus);
            }
        });

        // Landscape is chosen whenever OpenUtils.isVertical reports the activity as not vertical.
        KsVideoPlayConfig config = new KsVideoPlayConfig.Builder().showLandscape(!OpenUtils.isVertical(activity)).build();
        owner.rewardVideoAd.showRewardVideoAd(activity, config);
    }
}
