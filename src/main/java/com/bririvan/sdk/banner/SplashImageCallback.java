/*
 * Handles the image load for an interstitial ad: success marks its TemplateAd ready and fires
 * onRenderSuccess, while failure hides the image view and passes the message to handleRenderFail.
 * Missing templateAd or listener references are skipped on success.
 */
package com.bririvan.sdk.banner;

import com.bririvan.sdk.helper.AdLoadCallback;
import com.bririvan.sdk.helper.Logger;

public class SplashImageCallback implements AdLoadCallback {

    public final InteractionAd host;

    public SplashImageCallback(InteractionAd interactionAd) {
        this.host = interactionAd;
    }

    @Override
    public boolean onSuccess() {
        Logger.info("多盟->插屏->" + "图片加载成功");
        if (host.templateAd != null) {
            host.templateAd.setReady(true);
        }
        if (host.adListener != null) {
            host.adListener.onRenderSuccess();
        }
        return false;
    }

    @Override
    public boolean onFailure(String errorMsg) {
        Logger.hide(host.imageView);
        host.handleRenderFail("图片加载失败 : " + errorMsg);
        return true;
    }
}
