/*
 * Requests one feed ad from the channel SDK and holds the state that its callbacks share: the
 * tracker, the request listener, the ad and dislike listeners, the loaded ad and its bridge
 * template ad. loadAd must run first, because it creates the bridge and the load callback that
 * later fills ksFeedAd. Static helpers report render failures and lost bids for a given instance.
 */
package com.bririvan.sdk.kuaishou;

import android.content.Context;

import com.bririvan.sdk.common.bean.TemplateAd;
import com.bririvan.sdk.common.code.ErrorResult;
import com.bririvan.sdk.common.config.DMAdConfig;
import com.bririvan.sdk.report.AdReporter;
import com.bririvan.sdk.platform.base.ChannelBaseAd;
import com.bririvan.sdk.platform.bean.ChannelAdTracker;
import com.bririvan.sdk.platform.interfaces.ad.DMTemplateAd;
import com.bririvan.sdk.platform.interfaces.channel.ChannelAdRequestListener;
import com.bririvan.sdk.platform.utils.OpenUtils;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.model.AdExposureFailedReason;

/**
 * 快手-信息流
 *
 */
public class FeedTemplateChannelAd extends ChannelBaseAd {

    /**
     * These public fields are written by loadAd, the bridge setters and the load callback, and are
     * read by the feed listener classes.
     */
    public ChannelAdTracker tracker;
    public ChannelAdRequestListener requestListener;

    public DMTemplateAd.AdListener adListener;
    public DMTemplateAd.DislikeAdListener dislikeListener;

    public KsFeedAd ksFeedAd;
    public TemplateAd templateAd;

    /**
     * 请求广告
     */
    public void loadAd(Context context, ChannelAdTracker tracker, DMAdConfig adConfig, ChannelAdRequestListener requestListener) {
        try {
            this.tracker = tracker;
            this.requestListener = requestListener;
            // The bridge is built before the request so that the load callback finds a non-null
            // template ad.
            templateAd = new FeedTemplateBridge(this, context);
            if (KsAdSDK.getLoadManager() != null) {
                int viewWidthDp = (int) adConfig.getViewWidth();
                int viewHeightDp = (int) adConfig.getViewHeight();
                // Sizes are dp values cast to int. For example, width 300 and height 0 give a
                // scene width of dp2px(300) and no height. A width of 0 or less falls back to the
                // screen width.
                int realWidth = viewWidthDp > 0 ? OpenUtils.dp2px(context, viewWidthDp) : OpenUtils.getScreenWidth(context);
                int realHeight = viewHeightDp > 0 ? OpenUtils.dp2px(context, viewHeightDp) : viewHeightDp;
                KsScene.Builder builder =
                        new KsScene.Builder(Long.valueOf(tracker.getChannelCodeId())).width(realWidth);
                if (realHeight > 0) {
                    builder.height(realHeight);
                }
                KsScene scene = builder.build();
                KsAdSDK.getLoadManager().loadConfigFeedAd(scene, new FeedLoadCallback(this, context));
            } else {
                notifyLoadFailed("控制器为空");
            }
        } catch (Throwable t) {
            // Any throwable, including one caused by a null tracker or config, ends as a load
            // failure.
            notifyLoadFailed("请求异常: " + t);
        }
    }

    public final void notifyLoadFailed(String error) {
        AdReporter.error("信息流广告->" + error);
        if (requestListener != null) {
            requestListener.onFailed(tracker, error);
        }
    }

    public static void notifyRenderFailed(FeedTemplateChannelAd targetChannelAd, String error) {
        AdReporter.error("信息流广告->" + error);
        if (null != targetChannelAd.adListener) {
            targetChannelAd.adListener.onRenderFail(ErrorResult.failed(), error);
        }
    }


    /**
     * The winning ecpm is cast to int. Errors are only logged, so callers handling a bidding
     * failure carry on.
     */
    public static void reportBiddingFailed(FeedTemplateChannelAd targetChannelAd, long ecpm) {
        try {
            if (targetChannelAd.ksFeedAd != null) {
                AdExposureFailedReason adExposureFailedReason = new AdExposureFailedReason();
                adExposureFailedReason.setWinEcpm((int) ecpm);
                targetChannelAd.ksFeedAd.reportAdExposureFailed(2, adExposureFailedReason);
            } else {
                AdReporter.error("信息流广告->竞价失败上报失败,广告对象为空");
            }
        } catch (Throwable t) {
            AdReporter.error("信息流广告->上报竞价失败事件异常 : " + t);
        }
    }

}
