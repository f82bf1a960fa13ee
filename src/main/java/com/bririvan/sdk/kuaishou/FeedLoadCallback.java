/*
 * Receives the result of a feed ad request and keeps the first returned ad on the channel ad. It
 * prices that ad and hands the bridge template ad to the request listener, or reports a failure.
 * After success it attaches an interaction listener and a video play config to the ad. It relies
 * on loadAd having set the request listener and template ad first.
 */
package com.bririvan.sdk.kuaishou;

import android.content.Context;

import com.bririvan.sdk.report.AdReporter;
import com.bririvan.sdk.platform.base.ChannelBaseAd;
import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsLoadManager;

import java.util.List;

/**
 * 快手信息流广告请求 - 事件回调
 * 主要用于返回广告对象
 */
public class FeedLoadCallback implements KsLoadManager.FeedAdListener {

    public final FeedTemplateChannelAd channelAd;
    public final Context context;

    public FeedLoadCallback(FeedTemplateChannelAd channelAd, Context context) {
        this.channelAd = channelAd;
        this.context = context;
    }

    @Override
    public void onError(int code, String msg) {
        // Channel errors go straight to onFailed with the raw message and do not pass through
        // notifyLoadFailed.
        AdReporter.error("信息流广告->请求失败, code= " + code + " ,msg= " + msg);
        if (null != channelAd.requestListener) {
            channelAd.requestListener.onFailed(channelAd.tracker, msg);
        }
    }

    @Override
    public void onFeedAdLoad(List<KsFeedAd> feedAdList) {
        // If the request listener or the template ad is null, the result is dropped and no
        // callback of any kind fires.
        if (null != channelAd.requestListener && null != channelAd.templateAd) {
            String error;
            if (feedAdList != null && !feedAdList.isEmpty()) {
                channelAd.ksFeedAd = feedAdList.get(0);
                if (channelAd.ksFeedAd != null) {
                    // An ECPM below 1, such as 0, fails the request through notifyLoadFailed, so
                    // the ad never enters bidding.
                    int ogPrice = channelAd.ksFeedAd.getECPM();
                    // 原价低于1分钱 则主动提示请求失败
                    if (ogPrice < 1) {
                        channelAd.notifyLoadFailed("原价低于1分钱,不参与竞价,广告请求失败, ecpm = " + ogPrice);
                        return;
                    }
                    // With no tracker, profit rate 0 is used and no tracker prices are stored.
                    int profitRate = channelAd.tracker != null ? channelAd.tracker.profitRate : 0;
                    long finalPrice = ChannelBaseAd.getPrice(ogPrice, profitRate);
                    if (channelAd.tracker != null) {
                        channelAd.tracker.setPrice(ogPrice);
                        channelAd.tracker.setBidPrice(finalPrice);
                        channelAd.tracker.setBidTs(ChannelBaseAd.getTime());
                    }
                    AdReporter.info("信息流广告->原价 = " + ogPrice + " 分,扣掉利润率之后 = " + finalPrice + " 分");
                    // The template ad carries the computed bid price, not the raw ECPM.
                    channelAd.templateAd.setBidPrice(finalPrice);

                    channelAd.requestListener.onSuccess(channelAd.templateAd, channelAd.tracker);
                    // The listener is attached only after onSuccess, and it is given this callback
                    // so it can reach the channel ad and context.
                    channelAd.ksFeedAd.setAdInteractionListener(new FeedInteractionListener(this));

                    KsAdVideoPlayConfig videoPlayConfig = new KsAdVideoPlayConfig.Builder()
                            .videoAutoPlayType(2)
                            .build();
                    channelAd.ksFeedAd.setVideoPlayConfig(videoPlayConfig);
                    return;
                }
                // Reached when the first element of the list is null.
                error = "渠道返回的信息流广告为空,无法展示";
            } else {
                error = "渠道无信息流广告信息返回";
            }
            channelAd.notifyLoadFailed(error);
        }
    }

}
