/*
 * Contract every channel implementation meets: report whether its SDK is present, initialize it,
 * and load each format into a listener. Splash and reward take ChannelAdLoadListener, which has
 * render callbacks; the other formats take ChannelAdRequestListener, which has none.
 */
package com.bririvan.sdk.platform.interfaces.channel;

import android.app.Activity;
import android.content.Context;

import com.bririvan.sdk.common.config.DMAdConfig;
import com.bririvan.sdk.common.config.DMConfig;

/**
 * 渠道接入接口.
 */
public interface ChannelAdInterface {

    /**
     * Checked by DMAdSdk.init before a channel is kept and initialized.
     */
    boolean sdkExists();

    void initChannelSdk(Context context, DMConfig config);

    void requestPermissions(Activity activity);

    void loadChannelSplashAd(Context context, DMAdConfig config, ChannelAdLoadListener listener);

    void loadChannelBannerAd(Context context, DMAdConfig config, ChannelAdRequestListener listener);

    void loadChannelFeedAd(Context context, DMAdConfig config, ChannelAdRequestListener listener);

    void loadChannelInteractionAd(Context context, DMAdConfig config, ChannelAdRequestListener listener);

    void loadChannelRewardVideoAd(Context context, DMAdConfig config, ChannelAdLoadListener listener);
}
