/*
 * Loads a Kuaishou rewarded video for one channel slot, prices it for bidding and exposes it to
 * the aggregation layer through an anonymous TemplateAd. loadAd stores the listener and tracker,
 * builds the template, then requests the ad with optional user id and extra data attached to the
 * reward callback. The result callback keeps the first ad, checks its eCPM, records the raw and
 * profit-adjusted prices, and reports load success. The later load callback marks the template
 * ready and reports render success. Bidding outcomes and showing go back through the template,
 * which shares the rewardVideoAd, tracker and rewardListener fields.
 */
package com.bririvan.sdk.kuaishou;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bririvan.sdk.common.bean.TemplateAd;
import com.bririvan.sdk.common.code.DMAdBiddingCode;
import com.bririvan.sdk.common.code.ErrorResult;
import com.bririvan.sdk.common.config.DMAdConfig;
import com.bririvan.sdk.common.proto.UnionTracker;
import com.bririvan.sdk.report.AdReporter;
import com.bririvan.sdk.platform.base.ChannelBaseAd;
import com.bririvan.sdk.platform.bean.ChannelAdTracker;
import com.bririvan.sdk.platform.interfaces.ad.DMTemplateAd;
import com.bririvan.sdk.platform.interfaces.channel.ChannelAdLoadListener;
import com.bririvan.sdk.platform.utils.OpenUtils;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.model.AdExposureFailedReason;

import java.util.HashMap;
import java.util.List;

/**
 * 视频激励广告
 *
 */
public class KsRewardVideoChannelAd extends ChannelBaseAd {
    public ChannelAdLoadListener loadListener;
    public ChannelAdTracker tracker;
    /**
     * Stays null until the SDK result arrives; the bidding, show and render paths check it before
     * use.
     */
    public KsRewardVideoAd rewardVideoAd;
    public TemplateAd templateAd;
    /**
     * Set through the template's setRewardAdListener and read by RewardVideoShowTask at each
     * playback event; while null, those events are only logged.
     */
    public DMTemplateAd.RewardAdListener rewardListener;

    /**
     * Used by both bidding-failure paths of the template. A missing ad only logs, and any SDK
     * exception is logged instead of thrown.
     */
    public static void reportBiddingFailed(KsRewardVideoChannelAd ad, long price) {
        try {
            if (ad.rewardVideoAd != null) {
                AdExposureFailedReason reason = new AdExposureFailedReason();
                reason.setWinEcpm((int) price);
                ad.rewardVideoAd.reportAdExposureFailed(2, reason);
            } else {
                AdReporter.error("激励视频广告竞价失败上报失败,广告对象为空");
            }
        } catch (Throwable e) {
            AdReporter.error("激励视频->上报竞价失败事件异常 : " + e);
        }
    }

    public void loadAd(final Context context, final ChannelAdTracker tracker, DMAdConfig config, ChannelAdLoadListener loadListener) {
        try {
            this.loadListener = loadListener;
            this.tracker = tracker;

            // The template captures context for the platform bidding reports and reads the shared
            // fields at call time, not at creation.
            templateAd = new TemplateAd() {
                @Override
                public void biddingSuccess(long price) {
                    try {
                        if (rewardVideoAd != null) {
                            rewardVideoAd.setBidEcpm((int) price, 0L);
                        } else {
                            AdReporter.error("激励视频广告竞价成功上报失败,广告对象为空");
                        }
                    } catch (Throwable e) {
                        AdReporter.error("激励视频->上报竞价成功事件异常 : " + e);
                    }

                    // This sits outside the try, so the platform report is sent even when the ad
                    // is missing or the SDK call threw.
                    platformAdBiddingSuccessReport(context, KsRewardVideoChannelAd.this.tracker,"快手->激励视频->应用层竞价成功->");
                }

                @Override
                public void biddingFailed(long price, DMAdBiddingCode code) {
                    reportBiddingFailed(KsRewardVideoChannelAd.this, price);

                    platformAdBiddingFailedReport(context, KsRewardVideoChannelAd.this.tracker,"快手->激励视频->应用层竞价失败->");
                }

                @Override
                public void biddingFailedPrivate(List<UnionTracker.UnionDspTracker> privateBiddingTrackers, ChannelAdTracker tracker, long price, DMAdBiddingCode code) {
                    reportBiddingFailed(KsRewardVideoChannelAd.this, price);

                    // The caller's list is changed in place by appending a tracker built from the
                    // passed tracker, not from this instance's field.
                    privateBiddingTrackers.add(OpenUtils.createChannelTracker(tracker, "聚合SDK->快手->激励视频->组装竞价失败Tracker->"));
                }

                @Override
                public void setRewardAdListener(DMTemplateAd.RewardAdListener rewardListener) {
                    KsRewardVideoChannelAd.this.rewardListener = rewardListener;
                }

                @Override
                public void destroy() {
                    // Only the tracker is dropped; afterwards price recording, platform reports
                    // and reportFailure all see a null tracker, while the ad object is kept.
                    if (KsRewardVideoChannelAd.this.tracker != null) {
                        KsRewardVideoChannelAd.this.tracker = null;
                    }
                }

                @Override
                public void showRewardVideoAd(Activity activity) {
                    try {
                        // RewardVideoShowTask uses rewardVideoAd without its own null test, so
                        // this check on a valid activity and an enabled ad is what guards it; the
                        // show itself runs on the UI thread.
                        if (OpenUtils.checkActivity(activity) && (rewardVideoAd != null && rewardVideoAd.isAdEnable())) {
                            activity.runOnUiThread(new RewardVideoShowTask(KsRewardVideoChannelAd.this, activity));
                        } else {
                            AdReporter.error("激励视频广告展示失败,对象为空");
                        }
                    } catch (Throwable e) {
                        String message = "激励视频->广告显示异常 : " + e;
                        AdReporter.error(message);

                        if (loadListener != null) {
                            // A show-time exception is reported as a render failure, not as a load
                            // failure.
                            loadListener.onRenderFail(ErrorResult.failed(), message);
                        }
                    }
                }
            };

            if (KsAdSDK.getLoadManager() != null) {
                KsScene.Builder builder = new KsScene.Builder(Long.valueOf(tracker.getChannelCodeId()));

                String userId = config.getUserId();
                String extra = config.getExtra();

                HashMap<String, String> exInfoMap = new HashMap<>();
                // Each value goes into the reward callback map only when non-empty; for example,
                // user id "u1" with an empty extra gives {thirdUserId=u1}.
                if (!TextUtils.isEmpty(userId)) {
                    exInfoMap.put("thirdUserId", userId);
                }
                if (!TextUtils.isEmpty(extra)) {
                    exInfoMap.put("extraData", extra);
                }

                // The map is attached even when both values were empty.
                builder.rewardCallbackExtraData(exInfoMap);

                KsAdSDK.getLoadManager().loadRewardVideoAd(builder.build(), new KsLoadManager.RewardVideoAdListener() {
                    @Override
                    public void onError(int code, String msg) {
                        // SDK errors go straight to onLoadFail with the SDK message, bypassing
                        // reportFailure.
                        AdReporter.error("激励视频广告请求失败, code= " + code + " ,msg= " + msg);

                        if (loadListener != null) {
                            loadListener.onLoadFail(KsRewardVideoChannelAd.this.tracker, msg);
                        }
                    }

                    @Override
                    public void onRewardVideoResult(List<KsRewardVideoAd> list) {
                        // With no listener or template, the result is dropped and nothing is
                        // reported.
                        if (loadListener != null && templateAd != null) {
                            if (list != null && !list.isEmpty()) {
                                // Only the first ad is kept; any further ads in the list are
                                // ignored.
                                rewardVideoAd = list.get(0);

                                if (rewardVideoAd != null) {
                                    int ecpm = rewardVideoAd.getECPM();
                                    // The eCPM is in fen per the log; an ecpm of 0 fails the load
                                    // here, so the ad never enters bidding even though
                                    // rewardVideoAd is already set.
                                    if (ecpm < 1) {
                                        reportFailure("激励视频广告原价低于1分钱,不参与竞价,广告请求失败, ecpm = " + ecpm);
                                        return;
                                    }

                                    // Without a tracker the profit rate falls back to 0 when the bid
                                    // price is computed.
                                    int profitRate = KsRewardVideoChannelAd.this.tracker != null ? KsRewardVideoChannelAd.this.tracker.profitRate : 0;

                                    // The raw eCPM, the derived bid price and a timestamp go onto
                                    // the tracker, so later bidding reports carry them.
                                    long bidPrice = ChannelBaseAd.getPrice(ecpm, profitRate);
                                    if (KsRewardVideoChannelAd.this.tracker != null) {
                                        KsRewardVideoChannelAd.this.tracker.setPrice(ecpm);
                                        KsRewardVideoChannelAd.this.tracker.setBidPrice(bidPrice);
                                        KsRewardVideoChannelAd.this.tracker.setBidTs(ChannelBaseAd.getTime());
                                    }

                                    AdReporter.info("激励视频广告原价 = " + ecpm + " 分,扣掉利润率之后 = " + bidPrice + " 分");

                                    // 记录扣掉利润率之后的竞价价格.
                                    templateAd.setBidPrice(bidPrice);

                                    // Success is reported only after the prices are set, so the
                                    // listener receives an already priced template.
                                    loadListener.onLoadSuccess(templateAd, KsRewardVideoChannelAd.this.tracker);
                                } else {
                                    reportFailure("渠道返回的激励视频广告为空");
                                }
                            } else {
                                reportFailure("渠道无激励视频广告返回");
                            }
                        }
                    }

                    @Override
                    public void onRewardVideoAdLoad(List<KsRewardVideoAd> list) {
                        // 渲染成功回调.
                        if (loadListener != null) {
                            // This relies on rewardVideoAd having been set by onRewardVideoResult;
                            // setReady runs before onRenderSuccess so the listener sees a ready
                            // template.
                            if (rewardVideoAd != null && rewardVideoAd.isAdEnable() && (templateAd != null)) {
                                AdReporter.info("激励视频资源下载完成");
                                templateAd.setReady(true);
                                loadListener.onRenderSuccess(templateAd);
                            } else {
                                String message = "渠道返回的激励视频广告为空,无法渲染";
                                AdReporter.error(message);
                                if (loadListener != null) {
                                    loadListener.onRenderFail(ErrorResult.failed(), message);
                                }
                            }
                        }
                    }
                });
            } else {
                reportFailure("激励视频广告控制器为空");
            }
        } catch (Throwable e) {
            reportFailure("激励视频广告请求出现异常: " + e);
        }
    }

    /**
     * Passes the tracker as it is now, which is null after destroy.
     */
    public final void reportFailure(String message) {
        AdReporter.error(message);
        if (loadListener != null) {
            loadListener.onLoadFail(tracker, message);
        }
    }
}
