/*
 * The own-source channel plugged into AbstractChannel. There is no third-party SDK behind it, so
 * the init and existence checks return true and initChannelSdk does nothing. Each load method
 * builds a controller for that single request and passes it, inside a matching callback, to
 * AdRequester.requestAds. The rewarded-video path is the one exception: RewardResponseCache sends
 * its own request. Splash sets the listener on the ad object, while the other formats wrap the
 * listener into their callback.
 */
package com.bririvan.sdk.channel.domob;

import android.content.Context;

import com.bririvan.sdk.banner.BannerAdController;
import com.bririvan.sdk.banner.BannerRequestCallback;
import com.bririvan.sdk.banner.FeedAdController;
import com.bririvan.sdk.banner.FeedBidResponseListener;
import com.bririvan.sdk.banner.InteractionAd;
import com.bririvan.sdk.banner.InteractionAdRequest;
import com.bririvan.sdk.banner.RewardResponseCache;
import com.bririvan.sdk.banner.SplashAd;
import com.bririvan.sdk.banner.SplashBidCallback;
import com.bririvan.sdk.common.config.DMAdConfig;
import com.bririvan.sdk.common.config.DMConfig;
import com.bririvan.sdk.common.proto.UnionConfig;
import com.bririvan.sdk.network.AdRequester;
import com.bririvan.sdk.platform.base.AbstractChannel;
import com.bririvan.sdk.platform.interfaces.channel.ChannelAdLoadListener;
import com.bririvan.sdk.platform.interfaces.channel.ChannelAdRequestListener;

/**
 * 聚合平台自有广告(多盟)渠道, 广告由SDK自己的服务器下发.
 */
public class ChannelImpl extends AbstractChannel {

    @Override
    public int getDspId() {
        // This is the same dsp id the controllers put on their trackers.
        return UnionConfig.UnionDspId.UNION_DOMOB.getNumber();
    }

    /**
     * 自有渠道无需初始化.
     */
    @Override
    public boolean checkInit() {
        return true;
    }

    @Override
    public boolean sdkExists() {
        return true;
    }

    @Override
    public void initChannelSdk(Context context, DMConfig config) {
    }

    /**加载开屏广告*/
    @Override
    public void requestSplash(Context context, DMAdConfig config, ChannelAdLoadListener listener) {
        SplashAd splashAd = new SplashAd(context, config);
        // The listener is set before the request starts, so the callback always finds it.
        splashAd.loadListener = listener;
        AdRequester.requestAds(config, new SplashBidCallback(splashAd));
    }

    /**插屏广告*/
    @Override
    public void loadChannelInteractionAd(Context context, DMAdConfig config, ChannelAdRequestListener listener) {
        AdRequester.requestAds(config, new InteractionAdRequest(new InteractionAd(context, config), listener));
    }

    /**信息流模板广告*/
    @Override
    public void loadChannelFeedAd(Context context, DMAdConfig config, ChannelAdRequestListener listener) {
        // A new controller is made for every request, so no state is shared between loads.
        AdRequester.requestAds(config, new FeedBidResponseListener(new FeedAdController(context, config), listener));
    }

    /**Banner广告*/
    @Override
    public void loadChannelBannerAd(Context context, DMAdConfig config, ChannelAdRequestListener listener) {
        AdRequester.requestAds(config, new BannerRequestCallback(new BannerAdController(context, config), listener));
    }

    /**激励视频广告*/
    @Override
    public void loadChannelRewardVideoAd(Context context, DMAdConfig config, ChannelAdLoadListener listener) {
        // Construction and the request happen in one step; the object is reachable only through
        // its callback.
        new RewardResponseCache(context, config, listener).requestAd();
    }
}
