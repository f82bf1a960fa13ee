/*
 * Wraps one reward-video ad from a bid response and links it to the loading callback's cache,
 * which holds the shared state: listeners, config, tracker, video location and responseId. Bid
 * outcome methods first report the aggregator-level result and then send the ad's own win or loss
 * notice URLs. destroy clears most of the cache's per-ad fields. showRewardVideoAd checks that an
 * ad and a video source exist before posting a RewardVideoLauncher to the UI thread.
 */
package com.bririvan.sdk.banner;

import android.app.Activity;
import android.text.TextUtils;

import com.bririvan.sdk.common.bean.TemplateAd;
import com.bririvan.sdk.common.code.DMAdBiddingCode;
import com.bririvan.sdk.common.proto.DMAdsApi;
import com.bririvan.sdk.common.proto.UnionTracker;
import com.bririvan.sdk.report.AdReporter;
import com.bririvan.sdk.platform.bean.ChannelAdTracker;
import com.bririvan.sdk.platform.interfaces.ad.DMTemplateAd;
import com.bririvan.sdk.platform.utils.OpenUtils;
import com.bririvan.sdk.helper.Logger;

import java.util.List;

/**
 * 激励视频广告模板类
 * 用于封装广告数据，负责竞价结果上报和启动视频播放
 */
final class RewardTemplateAd extends TemplateAd {

    /**
     * Gives access to the owning RewardResponseCache through loader.owner; the template keeps no
     * cache reference of its own.
     */
    final RewardAdLoadCallback loader;

    /**
     * May be null; every method that uses it checks first and either logs an error or fires
     * onVideoError.
     */
    final DMAdsApi.RTBAdsResponseInfo.Seat.Ad seatAd;

    // 存储广告源类型
    final int adSourceType;

    RewardTemplateAd(
            RewardAdLoadCallback loader,
            DMAdsApi.RTBAdsResponseInfo.Seat.Ad ad,
            int adSourceType
    ) {
        this.loader = loader;
        this.seatAd = ad;
        this.adSourceType = adSourceType;
    }

    /**
     * The aggregator-level failure report always runs, even when seatAd is null and the ad's own
     * loss notice cannot be sent.
     */
    @Override
    public void biddingFailed(long price, DMAdBiddingCode code) {
        // 竞败
        // 第一步：处理聚合 SDK 参与竞价失败的价格
        // 竞价上报
        loader.owner.reportBidFailed(loader.owner.appContext, loader.owner.tracker, "激励视频->");
        // 第二步：处理多盟参与竞价失败的价格
        if (seatAd != null) {
            AdReporter.reportLossNotice(seatAd.getLnurl(), price, false, code, "多盟->激励视频->");
        } else {
            Logger.error("多盟->激励视频->DMAdData对象为空,竞价失败无法上报");
        }
    }

    /**
     * This variant does not send the aggregator loss itself. It appends a tracker built from the
     * given channel tracker to urlList, so the caller sends it; urlList must be non-null and
     * mutable.
     */
    @Override
    public void biddingFailedPrivate(List<UnionTracker.UnionDspTracker> urlList, ChannelAdTracker tracker, long price, DMAdBiddingCode code) {
        // 竞败
        // 存放到竞价失败 Tracker 集合中
        urlList.add(OpenUtils.createChannelTracker(tracker, "聚合SDK->多盟->激励视频->组装竞价失败Tracker->"));
        // 第二步：处理多盟参与竞价失败的价格
        if (seatAd != null) {
            AdReporter.reportLossNotice(seatAd.getLnurl(), price, false, code, "多盟->激励视频->");
        } else {
            Logger.error("多盟->激励视频->DMAdData对象为空,竞价失败无法上报");
        }
    }

    /**
     * Mirrors biddingFailed: the aggregator success report goes first, then the ad's win notice
     * URLs with the winning price.
     */
    @Override
    public void biddingSuccess(long price) {
        // 竞价成功
        // 竞价上报
        loader.owner.reportBidSuccess(loader.owner.appContext, loader.owner.tracker, "激励视频->");
        if (seatAd != null) {
            AdReporter.reportWinNotice(seatAd.getWinNoticeUrlList(), price, "多盟->激励视频->");
        } else {
            Logger.error("多盟->激励视频->DMAdData对象为空,竞价成功上报失败");
        }
    }

    /**
     * Resets responseId to an empty string and bidTime to 0, and nulls the config, both listeners
     * and the local video file on the shared cache. videoUrl and tracker keep their values. A
     * launcher that runs afterwards sees the null config and returns without starting playback.
     */
    @Override
    public void destroy() {
        // 页面销毁
        RewardResponseCache owner = loader.owner;
        try {
            if (!TextUtils.isEmpty(owner.responseId)) {
                owner.responseId = "";
            }
            if (owner.config != null) {
                owner.config = null;
            }
            if (owner.rewardListener != null) {
                owner.rewardListener = null;
            }
            if (owner.loadListener != null) {
                owner.loadListener = null;
            }
            if (owner.localVideoFile != null) {
                owner.localVideoFile = null;
            }
            owner.bidTime = 0L;
        } catch (Throwable t) {
            Logger.error("多盟->激励视频->页面销毁异常: " + t);
        }
    }

    @Override
    public void setRewardAdListener(DMTemplateAd.RewardAdListener rewardAdListener) {
        // Stored on the cache rather than on the template, so the launcher uses whichever listener
        // was set last before it runs.
        loader.owner.rewardListener = rewardAdListener;
    }

    @Override
    public void showRewardVideoAd(Activity activity) {
        // Each failure branch logs and calls onVideoError if a listener is set; a throwable raised
        // inside is only logged, with no callback.
        try {
            AdReporter.info("多盟->激励视频->广告准备播放");
            if (seatAd != null) {
                // 检查视频URL和本地文件是否为空
                if (loader.owner.localVideoFile != null || !TextUtils.isEmpty(loader.owner.videoUrl)) {
                    // The video source check passes when either a cached local file or a non-empty
                    // remote URL is present.
                    if (activity != null) {
                        // 在主线程中启动视频播放
                        activity.runOnUiThread(new RewardVideoLauncher(this, activity));
                    } else {
                        // Activity为空，无法显示视频，触发错误回调
                        AdReporter.error("多盟->激励视频->传入的Activity为空,视频播放失败");

                        if (loader.owner.rewardListener != null) {
                            loader.owner.rewardListener.onVideoError();
                        }
                    }
                } else {
                    // 视频本地文件和链接都为空，触发错误回调
                    AdReporter.error("多盟->激励视频->视频本地文件和链接都为空,播放失败");
                    if (loader.owner.rewardListener != null) {
                        loader.owner.rewardListener.onVideoError();
                    }
                }
            } else {
                // 广告数据为空，触发错误回调
                AdReporter.error("多盟->激励视频->广告数据为空,视频播放失败");

                if (loader.owner.rewardListener != null) {
                    loader.owner.rewardListener.onVideoError();
                }
            }
        } catch (Throwable t) {
            AdReporter.error("多盟->激励视频->广告显示出现异常 : " + t);
        }
    }
}
