/*
 * Base for channel template ads. It stores the bid price, the ready flag and the rendered view as
 * plain fields, with setters for channel code and getters for the DMTemplateAd interface. Every
 * show and listener method is an empty default, so a channel that does not override one simply
 * ignores the call. Only biddingFailedPrivate must be implemented.
 */
package com.bririvan.sdk.common.bean;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bririvan.sdk.common.code.DMAdBiddingCode;
import com.bririvan.sdk.common.proto.UnionTracker;
import com.bririvan.sdk.platform.bean.ChannelAdTracker;
import com.bririvan.sdk.platform.interfaces.ad.DMTemplateAd;

import java.util.List;

/**
 * 各渠道模板广告的基类: 保存出价、是否可展示及广告视图, 各渠道按需重写展示相关方法.
 */
public abstract class TemplateAd implements DMTemplateAd {

    private long bidPrice;

    /**
     * Stays false until a channel calls setReady(true).
     */
    private boolean ready;

    /**
     * Stays null until setView is called, so getTemplateView returns null before rendering.
     */
    private View view;

    /**
     * 竞价失败, 渠道的Tracker加入批量上报列表.
     */
    public abstract void biddingFailedPrivate(List<UnionTracker.UnionDspTracker> trackers, ChannelAdTracker tracker,
                                              long price, DMAdBiddingCode code);

    public void setBidPrice(long bidPrice) {
        this.bidPrice = bidPrice;
    }

    @Override
    public long getBidPrice() {
        return bidPrice;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    public void setView(View view) {
        this.view = view;
    }

    @Override
    public View getTemplateView() {
        return view;
    }

    /**
     * Does nothing here; channels that render must override it.
     */
    @Override
    public void startRender() {
    }

    @Override
    public void setTemplateAdListener(AdListener listener) {
    }

    @Override
    public void setTemplateAdListener(AdInteractionListener listener) {
    }

    @Override
    public void setDislikeAdListener(DislikeAdListener listener) {
    }

    @Override
    public void setRewardAdListener(RewardAdListener listener) {
    }

    @Override
    public void showRewardVideoAd(Activity activity) {
    }

    @Override
    public void showInteractionAd(Activity activity) {
    }

    @Override
    public void setSplashAdListener(SplashAdListener listener) {
    }

    @Override
    public void showSplashAd(ViewGroup container) {
    }
}
