/*
 * Handles the render result of a feed ad. On success it fetches the ad's feed view with the
 * bridge's context, stores it on the template ad and marks it ready before notifying the ad
 * listener; every failure goes to notifyRenderFailed.
 */
package com.bririvan.sdk.kuaishou;

import android.view.View;

import com.kwad.sdk.api.KsFeedAd;

/**
 * 信息流广告 - 渲染回调
 */
public class FeedRenderListener implements KsFeedAd.AdRenderListener {

    public final FeedTemplateBridge bridge;

    public FeedRenderListener(FeedTemplateBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onAdRenderFailed(int errCode, String errMsg) {
        FeedTemplateChannelAd.notifyRenderFailed(bridge.channelAd, "渲染失败, code= " + errCode + " ,msg= " + errMsg);
    }

    @Override
    public void onAdRenderSuccess(View view) {
        // With no ad listener set, a successful render does nothing: no view is stored and the ad
        // is not marked ready.
        if (null != bridge.channelAd.adListener) {
            View contentView = bridge.channelAd.ksFeedAd.getFeedView(bridge.context);
            if (contentView != null) {
                bridge.channelAd.templateAd.setView(contentView);
                bridge.channelAd.templateAd.setReady(true);
                bridge.channelAd.adListener.onRenderSuccess();
            } else {
                FeedTemplateChannelAd.notifyRenderFailed(bridge.channelAd, "页面View渲染为空");
            }
        }
    }
}
