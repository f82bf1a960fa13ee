/*
 * Renders a splash ad in a fixed order: fresh touch info, views, image and click listeners first.
 * It then checks the material, creative type and image URLs before loading the first image with
 * SplashImageLoadCallback. Each failed check calls notifyRenderFail with its own reason and
 * returns, and any other throwable becomes a generic render fail.
 */
package com.bririvan.sdk.banner;

import android.text.TextUtils;

import com.bririvan.sdk.model.AdRenderInfo;
import com.bririvan.sdk.common.bean.TemplateAd;
import com.bririvan.sdk.common.proto.DMAdsApi;
import com.bririvan.sdk.report.AdReporter;
import com.bririvan.sdk.helper.Logger;

import java.util.List;

/**
 * 开屏广告渲染任务 - 完成视图初始化、文字填充和广告图片加载
 */
final class SplashRenderTask implements Runnable {
    private final SplashAd page;
    private final DMAdsApi.RTBAdsResponseInfo.Seat.Ad ad;
    private final TemplateAd templateAd;

    SplashRenderTask(SplashAd page, DMAdsApi.RTBAdsResponseInfo.Seat.Ad ad, TemplateAd templateAd) {
        this.page = page;
        this.ad = ad;
        this.templateAd = templateAd;
    }

    @Override
    public void run() {
        try {
            // touchInfo is replaced on each run, so touch data from an earlier render is not
            // carried over.
            AdReporter.info("多盟->开屏->开始渲染");
            // 初始化精确点击信息对象
            page.touchInfo = new AdRenderInfo();
            // 1. 初始化视图
            SplashAd.initViews(page);

            // 2. 加载图片
            SplashAd.loadImage(page, ad);

            // 3. 绑定点击监听器
            SplashAd.bindClickListeners(page, ad);

            // 4. 检查物料信息
            DMAdsApi.RTBAdsResponseInfo.Seat.Ad.Material material = ad.getMaterial();
            // Views, image and click listeners are already set up when this check fails; only
            // notifyRenderFail is called.
            if (material == null) {
                page.notifyRenderFail("物料信息为空");
                return;
            }

            // 5. 设置广告文字
            String adWords = material.getAdWords();
            // With no ad words, the click and shake texts keep whatever text they already had.
            if (!TextUtils.isEmpty(adWords)) {
                page.clickText.setText("点击" + adWords);
                page.shakeText.setText("摇动或点击" + adWords);
            }

            // 6. 检查创意类型
            DMAdsApi.RTBAdsResponseInfo.Seat.Ad.CreativeType creativeType = ad.getCreativeType();
            // Only Image creatives render; a null creative type or any other type fails as
            // unsupported.
            if (creativeType == null || creativeType != DMAdsApi.RTBAdsResponseInfo.Seat.Ad.CreativeType.Image) {
                page.notifyRenderFail("广告类型暂不支持");
                return;
            }
            List<String> imgUrls = material.getImgUrlsList();
            if (imgUrls == null || imgUrls.isEmpty()) {
                page.notifyRenderFail("图片素材为空");
                return;
            }

            // Only the first URL is used; with two URLs, for example, the second is ignored.
            String imgUrl = imgUrls.get(0);
            // 7. 加载图片
            try {
                // A failure reported by the loader goes through SplashImageLoadCallback.onFailure.
                // A throw from this call is caught here, so it gets the image-load message instead
                // of the outer generic one.
                Logger.loadImage(page.context, imgUrl, page.splashImage, new SplashImageLoadCallback(page, templateAd));
            } catch (Throwable e) {
                page.notifyRenderFail("图片加载异常: " + e);
            }
        } catch (Throwable t) {
            Logger.error("多盟->开屏->渲染异常 : " + t);
            page.notifyRenderFail("渲染异常");
        }
    }
}
