/*
 * Presents the channel's interstitial ad as the SDK's TemplateAd. Bidding outcomes are passed to
 * the channel ad and reported, and the interaction listener is stored on the channel ad. Showing
 * runs on the activity's UI thread. startRender does no channel rendering; it only marks the
 * template ad ready and reports render success.
 */
package com.bririvan.sdk.kuaishou;

import android.app.Activity;
import android.content.Context;

import com.bririvan.sdk.common.bean.TemplateAd;
import com.bririvan.sdk.common.code.DMAdBiddingCode;
import com.bririvan.sdk.common.code.ErrorResult;
import com.bririvan.sdk.common.proto.UnionTracker;
import com.bririvan.sdk.report.AdReporter;
import com.bririvan.sdk.platform.base.ChannelBaseAd;
import com.bririvan.sdk.platform.bean.ChannelAdTracker;
import com.bririvan.sdk.platform.interfaces.ad.DMTemplateAd;
import com.bririvan.sdk.platform.utils.OpenUtils;
import com.kwad.sdk.api.KsVideoPlayConfig;

import java.util.List;

/**
 * 模板广告管理的桥接类
 */
public class InterstitialTemplateBridge extends TemplateAd {

    public final KsInterstitialChannelAd channelAd;

    public final Context context;

    public InterstitialTemplateBridge(KsInterstitialChannelAd channelAd, Context context) {
        this.channelAd = channelAd;
        this.context = context;
    }

    @Override
    public void biddingFailedPrivate(List<UnionTracker.UnionDspTracker> dspTrackers, ChannelAdTracker channelAdTracker, long ecpm, DMAdBiddingCode code) {
        KsInterstitialChannelAd.reportBiddingFailed(this.channelAd, ecpm);
        // Appends a channel tracker built from the given tracker to the caller's list, which must
        // be non-null.
        dspTrackers.add(OpenUtils.createChannelTracker(channelAdTracker, "聚合SDK->快手->插屏->组装竞价失败Tracker->"));
    }

    @Override
    public void biddingSuccess(long ecpm) {
        // 上报竞价成功
        try {
            if (channelAd.ksInterstitialAd != null) {
                // The long ecpm is cast to int, so it must fit the int range.
                channelAd.ksInterstitialAd.setBidEcpm((int) ecpm, 0);
            } else {
                AdReporter.error("插屏广告竞价成功上报失败,广告对象为空");
            }
        } catch (Throwable t) {
            AdReporter.error("插屏->上报竞价成功事件异常 : " + t);
        }
        // 竞价成功埋点
        ChannelBaseAd.platformAdBiddingSuccessReport(context, channelAd.tracker, "快手->插屏->应用层竞价成功->");
    }

    @Override
    public void biddingFailed(long ecpm, DMAdBiddingCode code) {
        // Reports the loss to the channel ad and sends a platform bidding-failed report, without
        // adding a tracker.
        KsInterstitialChannelAd.reportBiddingFailed(this.channelAd, ecpm);
        ChannelBaseAd.platformAdBiddingFailedReport(context, channelAd.tracker, "快手->插屏->应用层竞价失败->");
    }

    @Override
    public void setTemplateAdListener(DMTemplateAd.AdInteractionListener adListener) {
        channelAd.interactionListener = adListener;
    }

    @Override
    public void showInteractionAd(Activity activity) {
        // Both a usable activity and a loaded ad are required; otherwise only an error is logged.
        if (OpenUtils.checkActivity(activity) && channelAd.ksInterstitialAd != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A fresh default video play config is built for each show.
                    channelAd.ksInterstitialAd.showInterstitialAd(activity, new KsVideoPlayConfig.Builder().build());
                }
            });
        } else {
            AdReporter.error("插屏广告对象为空,无法调用显示接口");
        }
    }

    @Override
    public void startRender() {
        // With no interaction listener set, nothing happens and the ad is not marked ready.
        if (channelAd.interactionListener != null) {
            TemplateAd templateAd = channelAd.templateAd;
            if (templateAd != null) {
                templateAd.setReady(true);
                channelAd.interactionListener.onRenderSuccess();
            } else {
                channelAd.interactionListener.onRenderFail(ErrorResult.failed(), "插屏广告回调对象为空,渲染失败");
            }
        }
    }

    @Override
    public void destroy() {
        // Only the shared tracker reference is cleared; later reports read a null tracker.
        if (null != channelAd.tracker) {
            channelAd.tracker = null;
        }
    }
}
