/*
 * Reports the result of loading the splash image. Success marks the template ad ready and sends
 * render success to the load listener. Failure hides the skip view, stops timers and reports a
 * render fail carrying the loader's message. onSuccess returns false and onFailure returns true
 * for the image loader to act on.
 */
package com.bririvan.sdk.banner;

import com.bririvan.sdk.common.bean.TemplateAd;
import com.bririvan.sdk.helper.AdLoadCallback;
import com.bririvan.sdk.helper.Logger;

/**
 * 开屏广告图片加载回调实现
 */
final class SplashImageLoadCallback implements AdLoadCallback {
    private final SplashAd page;
    private final TemplateAd templateAd;

    SplashImageLoadCallback(SplashAd page, TemplateAd templateAd) {
        this.page = page;
        this.templateAd = templateAd;
    }

    @Override
    public boolean onSuccess() {
        Logger.debug("多盟->开屏->图片加载成功");
        if (templateAd != null) {
            templateAd.setReady(true);
        }
        if (page.loadListener != null) {
            page.loadListener.onRenderSuccess(templateAd);
        }
        return false;
    }

    @Override
    public boolean onFailure(String msg) {
        // 图片加载失败，隐藏跳过按钮
        Logger.hide(page.skipView);
        // 停止计时器
        page.stopTimers();
        // 通知渲染失败
        page.notifyRenderFail("图片加载失败: " + msg);
        return true;
    }
}
