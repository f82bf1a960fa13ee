/*
 * Forwards a loaded feed ad's click, show and dislike events to the listeners stored on the
 * channel ad, which it reaches through the load callback. It also sends click and show reports
 * with that callback's context and tracker.
 */
package com.bririvan.sdk.kuaishou;

import com.bririvan.sdk.platform.base.ChannelBaseAd;
import com.kwad.sdk.api.KsFeedAd;

/**
 * 信息流广告 - 交互回调
 * 主要用于广告生命周期的回调
 */
public class FeedInteractionListener implements KsFeedAd.AdInteractionListener {

    /**
     * Listener fields are read when each event arrives, so listeners set on the channel ad after
     * loading still receive events.
     */
    public final FeedLoadCallback callback;

    public FeedInteractionListener(FeedLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAdClicked() {
        if (callback.channelAd.adListener != null) {
            callback.channelAd.adListener.onAdClick();
        }
        // 点击埋点
        ChannelBaseAd.platformAdClickReport(callback.context, callback.channelAd.tracker, "快手->信息流->点击事件->");
    }

    @Override
    public void onAdShow() {
        if (callback.channelAd.adListener != null) {
            callback.channelAd.adListener.onAdShow();
        }
        // 曝光埋点
        ChannelBaseAd.platformAdShowReport(callback.context, callback.channelAd.tracker, "快手->信息流->曝光事件->");
    }

    @Override
    public void onDislikeClicked() {
        // A dislike calls onShow on the dislike listener and sends no report.
        if (callback.channelAd.dislikeListener != null) {
            callback.channelAd.dislikeListener.onShow();
        }

    }

    @Override
    public void onDownloadTipsDialogShow() {

    }

    @Override
    public void onDownloadTipsDialogDismiss() {

    }
}
