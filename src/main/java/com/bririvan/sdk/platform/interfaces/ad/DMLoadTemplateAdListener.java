/*
 * Receives the outcome of a template ad load: the ad on success, or a code and message on failure.
 */
package com.bririvan.sdk.platform.interfaces.ad;

/**
 * 模板广告加载回调.
 */
public interface DMLoadTemplateAdListener {
    void onSuccess(DMTemplateAd ad);

    void onFailed(int code, String msg);
}
