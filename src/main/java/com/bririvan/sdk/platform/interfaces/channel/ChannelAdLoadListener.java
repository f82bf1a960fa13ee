/*
 * Listener for formats with a separate render step: one load outcome first, then render success or
 * failure for the loaded ad.
 */
package com.bririvan.sdk.platform.interfaces.channel;

import com.bririvan.sdk.common.bean.TemplateAd;
import com.bririvan.sdk.platform.bean.ChannelAdTracker;

/**
 * 渠道开屏、激励视频广告加载回调.
 */
public interface ChannelAdLoadListener {
    /**
     * 渠道未参与本次请求.
     */
    void onLoadCancel(String msg);

    void onLoadFail(ChannelAdTracker tracker, String msg);

    void onLoadSuccess(TemplateAd ad, ChannelAdTracker tracker);

    void onRenderSuccess(TemplateAd ad);

    void onRenderFail(int code, String msg);
}
