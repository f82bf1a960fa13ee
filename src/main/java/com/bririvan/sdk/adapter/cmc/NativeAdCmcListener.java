/*
 * Callbacks a template feed wrapper forwards to CMC.
 */
package com.bririvan.sdk.adapter.cmc;

/**
 * 模版信息流广告的事件, 由CMC加载器转给 NativeAdCmc.
 */
public interface NativeAdCmcListener {

    void onAdShow();

    void onAdClick();

    void onAdDislikeClick();
}
