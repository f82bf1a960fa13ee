/*
 * Reward video callbacks come in two stages: load results when the auction ends, then render
 * results once the video is ready.
 */
package com.bririvan.sdk.platform.interfaces.ad;

/**
 * 激励视频加载回调: load 为广告数据返回, render 为视频缓存完成.
 */
public interface DMRewardAdListener {
    void onLoadSuccess(DMTemplateAd ad);

    void onLoadFail(int code, String msg);

    void onRenderSuccess(DMTemplateAd ad);

    void onRenderFail(int code, String msg);
}
