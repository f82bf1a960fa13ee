/*
 * Presents the channel's feed ad as the SDK's TemplateAd. Bidding outcomes are passed to the
 * channel ad and reported. The listener setters store listeners on the channel ad, where the load,
 * render and interaction callbacks read them. startRender begins rendering with a
 * FeedRenderListener. ksFeedAd is set only by a successful load, so bidding and render calls made
 * before then find it null and just log or do nothing.
 */
package com.bririvan.sdk.kuaishou;

import android.content.Context;

import com.bririvan.sdk.common.bean.TemplateAd;
import com.bririvan.sdk.common.code.DMAdBiddingCode;
import com.bririvan.sdk.common.proto.UnionTracker;
import com.bririvan.sdk.report.AdReporter;
import com.bririvan.sdk.platform.base.ChannelBaseAd;
import com.bririvan.sdk.platform.bean.ChannelAdTracker;
import com.bririvan.sdk.platform.interfaces.ad.DMTemplateAd;
import com.bririvan.sdk.platform.utils.OpenUtils;

import java.util.List;

/**
 * 模板广告管理的桥接类
 */
public class FeedTemplateBridge extends TemplateAd {

    public final FeedTemplateChannelAd channelAd;

    public final Context context;

    public FeedTemplateBridge(FeedTemplateChannelAd channelAd, Context context) {
        this.channelAd = channelAd;
        this.context = context;
    }

    @Override
    public void biddingFailedPrivate(List<UnionTracker.UnionDspTracker> dspTrackers, ChannelAdTracker channelAdTracker, long ecpm, DMAdBiddingCode code) {
        // 竞价失败
        FeedTemplateChannelAd.reportBiddingFailed(this.channelAd, ecpm);
        // Appends a channel tracker built from the given tracker to the caller's list, which must
        // be non-null.
        dspTrackers.add(OpenUtils.createChannelTracker(channelAdTracker, "聚合SDK->快手->信息流->组装竞价失败Tracker->"));
    }

    @Override
    public void biddingSuccess(long ecpm) {
        // 上报竞价成功
        try {
            if (channelAd.ksFeedAd != null) {
                // The long ecpm is cast to int, so it must fit the int range.
                channelAd.ksFeedAd.setBidEcpm((int) ecpm, 0);
            } else {
                AdReporter.error("信息流广告->竞价成功上报失败,广告对象为空");
            }
        } catch (Throwable t) {
            AdReporter.error("信息流广告->上报竞价成功事件异常 : " + t);
        }
        // 竞价成功埋点
        ChannelBaseAd.platformAdBiddingSuccessReport(context, channelAd.tracker, "快手->信息流->应用层竞价成功->");
    }

    @Override
    public void biddingFailed(long ecpm, DMAdBiddingCode code) {
        FeedTemplateChannelAd.reportBiddingFailed(this.channelAd, ecpm);
        ChannelBaseAd.platformAdBiddingFailedReport(context, channelAd.tracker, "快手->信息流->应用层竞价失败->");
    }


    @Override
    public void setTemplateAdListener(DMTemplateAd.AdListener adListener) {
        channelAd.adListener = adListener;
    }

    @Override
    public void setDislikeAdListener(DMTemplateAd.DislikeAdListener dislikeAdListener) {
        channelAd.dislikeListener = dislikeAdListener;
    }

    @Override
    public void startRender() {
        try {
            // Before a successful load this does nothing, and no render callback ever fires.
            if (channelAd.ksFeedAd != null) {
                AdReporter.info("信息流广告->开始渲染");
                channelAd.ksFeedAd.render(new FeedRenderListener(this));
            }
        } catch (Throwable t) {
            FeedTemplateChannelAd.notifyRenderFailed(channelAd, "渲染异常 : " + t);
        }
    }

    @Override
    public void destroy() {
        // Only the shared tracker reference is cleared; any report made afterwards reads a null
        // tracker.
        if (null != channelAd.tracker) {
            channelAd.tracker = null;
        }
    }
}
