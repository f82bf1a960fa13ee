/*
 * Listener for formats delivered without a render step; cancel, failure or success each ends the
 * channel's answer.
 */
package com.bririvan.sdk.platform.interfaces.channel;

import com.bririvan.sdk.common.bean.TemplateAd;
import com.bririvan.sdk.platform.bean.ChannelAdTracker;

/**
 * 渠道信息流、插屏、Banner广告加载回调.
 */
public interface ChannelAdRequestListener {
    /**
     * 渠道未参与本次请求.
     */
    void onCancel(String msg);

    void onFailed(ChannelAdTracker tracker, String msg);

    void onSuccess(TemplateAd ad, ChannelAdTracker tracker);
}
