/*
 * Receives the result of an interstitial ad request and keeps the first returned ad on the channel
 * ad. It prices that ad and hands the template ad to the request listener, or reports a failure
 * through reportFailure. On success it attaches an anonymous interaction listener that sends click
 * and show reports. That listener forwards click, show, close and video-error events to the
 * channel ad's interaction listener, reading it when each event arrives. Nothing happens unless
 * the request listener and template ad were set first.
 */
package com.bririvan.sdk.kuaishou;

import android.content.Context;

import com.bririvan.sdk.report.AdReporter;
import com.bririvan.sdk.platform.base.ChannelBaseAd;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsLoadManager;

import java.util.List;

/**
 * 快手插屏广告请求 - 事件回调
 * 主要用于返回广告对象
 */
public class InterstitialLoadCallback implements KsLoadManager.InterstitialAdListener {
    public final KsInterstitialChannelAd channelAd;
    public final Context context;

    public InterstitialLoadCallback(KsInterstitialChannelAd channelAd, Context context) {
        this.channelAd = channelAd;
        this.context = context;
    }

    @Override
    public void onError(int code, String msg) {
        // Channel errors call onFailed directly with the raw message and do not go through
        // reportFailure.
        AdReporter.error("插屏广告请求失败, code= " + code + " ,msg= " + msg);
        if (null != channelAd.requestListener) {
            channelAd.requestListener.onFailed(channelAd.tracker, msg);
        }
    }

    /**
     * The reported ad count is ignored; only onInterstitialAdLoad drives the outcome.
     */
    @Override
    public void onRequestResult(int adNumber) {

    }

    @Override
    public void onInterstitialAdLoad(List<KsInterstitialAd> interstitialAdList) {
        // A null request listener or template ad drops the result with no callback.
        if (null != channelAd.requestListener && null != channelAd.templateAd) {
            String error;
            if (interstitialAdList != null && !interstitialAdList.isEmpty()) {
                channelAd.ksInterstitialAd = interstitialAdList.get(0);
                if (channelAd.ksInterstitialAd != null) {
                    // An ECPM below 1, such as 0, fails the request, so the ad never enters
                    // bidding.
                    int ogPrice = channelAd.ksInterstitialAd.getECPM();
                    // 原价低于1分钱 则主动提示请求失败
                    if (ogPrice < 1) {
                        channelAd.reportFailure("插屏广告原价低于1分钱,不参与竞价,广告请求失败, ecpm = " + ogPrice);
                        return;
                    }
                    // A missing tracker gives profit rate 0 and skips storing prices on it.
                    int profitRate = channelAd.tracker != null ? channelAd.tracker.profitRate : 0;
                    long finalPrice = ChannelBaseAd.getPrice(ogPrice, profitRate);
                    if (channelAd.tracker != null) {
                        channelAd.tracker.setPrice(ogPrice);
                        channelAd.tracker.setBidPrice(finalPrice);
                        channelAd.tracker.setBidTs(ChannelBaseAd.getTime());
                    }
                    AdReporter.info("插屏广告原价 = " + ogPrice + " 分,扣掉利润率之后 = " + finalPrice + " 分");
                    // The template ad carries the computed bid price rather than the raw ECPM.
                    channelAd.templateAd.setBidPrice(finalPrice);

                    // Success is reported before the interaction listener is attached.
                    channelAd.requestListener.onSuccess(channelAd.templateAd, channelAd.tracker);
                    channelAd.ksInterstitialAd.setAdInteractionListener(new KsInterstitialAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked() {
                            // The listener is read at each event, so one set through the bridge
                            // after loading is still used.
                            if (channelAd.interactionListener != null) {
                                channelAd.interactionListener.onAdClick();
                            }
                            // 点击埋点
                            ChannelBaseAd.platformAdClickReport(context, channelAd.tracker, "快手->插屏->点击事件->");
                        }

                        @Override
                        public void onAdShow() {
                            if (channelAd.interactionListener != null) {
                                channelAd.interactionListener.onAdShow();
                            }
                            // 曝光埋点
                            ChannelBaseAd.platformAdShowReport(context, channelAd.tracker, "快手->插屏->曝光事件->");
                        }

                        @Override
                        public void onAdClosed() {
                            // A close is logged and forwarded, but unlike click and show it sends
                            // no report.
                            AdReporter.debug("插屏\u2f34告\u2eda\u2faf关闭");
                            if (channelAd.interactionListener != null) {
                                channelAd.interactionListener.onAdClose();
                            }
                        }

                        // Page dismiss, video start and end, and skip are not forwarded to the
                        // interaction listener.
                        @Override
                        public void onPageDismiss() {
                        }

                        @Override
                        public void onVideoPlayStart() {
                            AdReporter.debug("插屏视频播放开始");
                        }

                        @Override
                        public void onVideoPlayError(int code, int extra) {
                            // The channel's error code is passed on as the render failure code;
                            // extra is only logged.
                            AdReporter.error("插屏视频播放出错, code = " + code + " , extra = " + extra);
                            if (channelAd.interactionListener != null) {
                                channelAd.interactionListener.onRenderFail(code, "插屏视频播放出错");
                            }
                        }

                        @Override
                        public void onVideoPlayEnd() {
                            AdReporter.debug("插屏视频播放完成");
                        }

                        @Override
                        public void onSkippedAd() {

                        }
                    });
                    return;
                }
                // Reached when the first element of the list is null.
                error = "渠道返回的插屏广告为空,无法展示";
            } else {
                error = "渠道无插屏广告信息返回";
            }
            channelAd.reportFailure(error);
        }
    }
}
