/*
 * Handles the outcome of a banner bid request. On a response it stamps the shared
 * BannerAdController with a request time and a fresh responseId, keeps the first ad, and wraps it
 * in a BannerTemplateAd that carries the bid price. It then hands that ad to the channel listener,
 * and each failure path calls the listener's onFailed instead. The template ad routes destroy,
 * listener setup and bid win or loss notices to the controller. Its startRender posts a
 * BannerRenderTask to the main handler, which checks the material and creative type before loading
 * an image or reporting a render failure. The nested classes read the same controller fields, so a
 * later onBidResponse overwrites the adData and responseId that earlier template ads also read.
 */
package com.bririvan.sdk.banner;

import com.bririvan.sdk.callback.BidCallback;
import com.bririvan.sdk.common.bean.TemplateAd;
import com.bririvan.sdk.common.code.DMAdBiddingCode;
import com.bririvan.sdk.common.proto.DMAdsApi;
import com.bririvan.sdk.common.proto.UnionTracker;
import com.bririvan.sdk.helper.Logger;
import com.bririvan.sdk.platform.bean.ChannelAdTracker;
import com.bririvan.sdk.platform.interfaces.ad.DMTemplateAd;
import com.bririvan.sdk.platform.interfaces.channel.ChannelAdRequestListener;
import com.bririvan.sdk.platform.utils.OpenUtils;
import com.bririvan.sdk.report.AdReporter;
import com.bririvan.sdk.reporting.ExecutorHolder.MainHandlerHolder;

import java.util.List;
import java.util.UUID;

/**
 * Banner 广告请求结果回调
 */
public class BannerRequestCallback implements BidCallback {
    /**
     * Shared state holder: this callback writes timing, response id, ad data and the template ad
     * onto it, and the nested template ad and render task read them back.
     */
    public final BannerAdController adController;
    /**
     * May be null; each notification checks it first, so without a listener the results are
     * dropped.
     */
    public final ChannelAdRequestListener requestListener;

    public BannerRequestCallback(BannerAdController controller, ChannelAdRequestListener listener) {
        adController = controller;
        this.requestListener = listener;
    }

    @Override
    public void onBidResponse(List<DMAdsApi.RTBAdsResponseInfo.Seat.Ad> list, int sourceType) {
        try {
            // The time is taken when the response arrives, and the same value becomes the channel
            // ad's bid timestamp.
            adController.requestTime = System.currentTimeMillis();
            if (adController.channelAd != null) {
                adController.channelAd.setBidTs(adController.requestTime);
            }
            // A new UUID per response keys the show and click maps below.
            adController.responseId = UUID.randomUUID().toString();
            Logger.debug("星云->Banner->广告请求成功的时间: " + adController.requestTime + " ms,responseId : " + adController.responseId);
            if (list != null && !list.isEmpty()) {
                adController.adData = list.get(0);
                if (adController.adData != null) {
                    // Both flags are keyed by the fresh responseId and start false, so the show
                    // and click state of this response is tracked apart from earlier responses on
                    // the same controller.
                    BannerAdController.showMap.put(adController.responseId, false);
                    BannerAdController.clickMap.put(adController.responseId, false);
                    // The source type is kept on the template ad and later passed to initLayout when
                    // rendering.
                    adController.templateAd = new BannerTemplateAd(this, sourceType);
                    // Example: a bid price of 120 is set on the template ad, and as both price and
                    // bid price on the channel ad, so both sides carry the same number.
                    long price = adController.adData.getBidPrice();
                    adController.templateAd.setBidPrice(price);
                    // 设置渠道广告的价格
                    if (adController.channelAd != null) {
                        adController.channelAd.setPrice(price);
                        adController.channelAd.setBidPrice(price);
                    }
                    if (requestListener != null) {
                        // The channel ad may still be null here, because only the price setters
                        // were guarded.
                        requestListener.onSuccess(adController.templateAd, adController.channelAd);
                    }
                } else {
                    if (requestListener != null) {
                        requestListener.onFailed(adController.channelAd, "星云->Banner->广告内容为空");
                    }
                }
            } else {
                if (requestListener != null) {
                    requestListener.onFailed(adController.channelAd, "星云->Banner->数据为空");
                }
            }
        } catch (Throwable e) {
            if (requestListener != null) {
                requestListener.onFailed(adController.channelAd, "星云->Banner->数据请求出错 : " + e);
            }
        }
    }

    @Override
    public void onFailed(int errorCode, String error) {
        if (requestListener != null) {
            requestListener.onFailed(adController.channelAd, error);
        }
    }

    /**
     * Reaches the controller through the explicit requestCallback reference, so every override
     * acts on the one controller that built it.
     */
    public class BannerTemplateAd extends TemplateAd {
        public final BannerRequestCallback requestCallback;
        public final int sourceType;

        public BannerTemplateAd(BannerRequestCallback requestCallback, int sourceType) {
            this.requestCallback = requestCallback;
            this.sourceType = sourceType;
        }

        @Override
        public void destroy() {
            // Destroys the whole controller, which other code holding the same controller also
            // depends on.
            requestCallback.adController.destroy();
        }

        @Override
        public void setDislikeAdListener(DMTemplateAd.DislikeAdListener listener) {
            // Listeners are stored on the controller, not the ad, so setting one replaces any
            // earlier listener on that controller.
            requestCallback.adController.dislikeListener = listener;
        }

        @Override
        public void setTemplateAdListener(DMTemplateAd.AdListener listener) {
            requestCallback.adController.templateListener = listener;
        }

        @Override
        public void startRender() {
            try {
                if (requestCallback.adController != null) {
                    if (MainHandlerHolder.handler == null) {
                        BannerAdController.reportRenderError(requestCallback.adController, "Handler获取失败,无法渲染广告");
                        return;
                    }
                    if (requestCallback.adController != null) {
                        MainHandlerHolder.handler.post(new BannerRenderTask(this));
                        return;
                    }
                }
                // Reached only when the controller is null: this raises a NullPointerException,
                // which the catch reports as a render error instead of letting it escape to the
                // caller.
                throw null;
            } catch (Throwable e) {
                BannerAdController.reportRenderError(requestCallback.adController, "开始渲染出现异常 : " + e);
            }
        }

        @Override
        public void biddingFailed(long lossPrice, DMAdBiddingCode reason) {
            // Reports the bid failure for the channel ad first, then sends a loss notice to the
            // ad's loss URL with the given loss price.
            requestCallback.adController.reportBidFailed(requestCallback.adController.context, requestCallback.adController.channelAd, "Banner->");
            DMAdsApi.RTBAdsResponseInfo.Seat.Ad ad = requestCallback.adController.adData;
            if (ad != null) {
                AdReporter.reportLossNotice(ad.getLnurl(), lossPrice, false, reason, "星云->Banner->");
            } else {
                Logger.error("星云->Banner->DMAdData对象为空,竞价失败无法上报");
            }
        }

        @Override
        public void biddingFailedPrivate(List<UnionTracker.UnionDspTracker> trackers, ChannelAdTracker tracker, long highestPrice, DMAdBiddingCode reason) {
            trackers.add(OpenUtils.createChannelTracker(tracker, "聚合SDK->星云->Banner->组装竞价失败Tracker->"));
            DMAdsApi.RTBAdsResponseInfo.Seat.Ad ad = requestCallback.adController.adData;
            if (ad != null) {
                AdReporter.reportLossNotice(ad.getLnurl(), highestPrice, false, reason, "星云->Banner->");
            } else {
                Logger.error("星云->Banner->DMAdData对象为空,竞价失败无法上报");
            }
        }

        @Override
        public void biddingSuccess(long price) {
            // Reports bid success, then passes the ad's win-notice URL list and the winning price
            // to the reporter.
            requestCallback.adController.reportBidSuccess(requestCallback.adController.context, requestCallback.adController.channelAd, "Banner->");
            DMAdsApi.RTBAdsResponseInfo.Seat.Ad ad = requestCallback.adController.adData;
            if (ad != null) {
                AdReporter.reportWinNotice(ad.getWinNoticeUrlList(), price, "星云->Banner->");
            } else {
                Logger.error("星云->Banner->DMAdData对象为空,竞价成功无法上报");
            }
        }

        public class BannerRenderTask implements Runnable {
            public final BannerTemplateAd templateAd;

            public BannerRenderTask(BannerTemplateAd templateAd) {
                this.templateAd = templateAd;
            }

            @Override
            public void run() {
                // adData is read when the task runs, not when it was posted, so a newer response
                // that arrives in between is the one rendered.
                BannerAdController controller = templateAd.requestCallback.adController;
                if (controller.adData != null) {
                    int sourceType = templateAd.sourceType;
                    try {
                        AdReporter.info("星云->Banner->开始渲染");
                        // The layout is prepared and built before the material checks, so it
                        // exists even when rendering then fails.
                        controller.prepareRender();
                        controller.initLayout(sourceType);
                        DMAdsApi.RTBAdsResponseInfo.Seat.Ad.Material material = controller.adData.getMaterial();
                        String error;
                        if (material != null) {
                            DMAdsApi.RTBAdsResponseInfo.Seat.Ad.CreativeType creativeType = controller.adData.getCreativeType();
                            // 目前只支持图片类型的素材
                            if (creativeType != null && creativeType == DMAdsApi.RTBAdsResponseInfo.Seat.Ad.CreativeType.Image) {
                                List<String> imgUrlsList = material.getImgUrlsList();
                                if (imgUrlsList != null && !imgUrlsList.isEmpty()) {
                                    // Only the first image URL is loaded. Returning here skips
                                    // onRenderFail, so any later outcome is left to loadImage.
                                    controller.loadImage(imgUrlsList.get(0));
                                    return;
                                }
                                error = "图片素材为空";
                            } else {
                                error = "广告类型暂不支持";
                            }
                        } else {
                            error = "广告物料为空";
                        }
                        // The three failing checks share this single render-failure report, each
                        // with its own message.
                        controller.onRenderFail(error);
                    } catch (Throwable e) {
                        Logger.error("星云->Banner->渲染异常 : " + e);
                        // Exceptions from prepareRender, initLayout or loadImage are logged and
                        // reported as a generic render failure.
                        controller.onRenderFail("渲染异常");
                    }
                } else {
                    controller.onRenderFail("广告内容为空，无法渲染");
                }
            }
        }
    }
}
