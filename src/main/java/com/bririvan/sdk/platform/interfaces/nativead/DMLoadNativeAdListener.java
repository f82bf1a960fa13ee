/*
 * Receives the self-rendered feed ad, or a failure code and message.
 */
package com.bririvan.sdk.platform.interfaces.nativead;

/**
 * 自渲染信息流广告加载回调.
 */
public interface DMLoadNativeAdListener {
    void onSuccess(DMNativeAd ad);

    void onFailed(int code, String msg);
}
