/*
 * Handles the result of a feed ad bid request. A failure is passed straight to the channel
 * listener. A success stamps the bid time and a new response id on the shared controller and keeps
 * the first ad of the list. It then wraps the controller in an anonymous TemplateAd whose methods
 * all delegate back to it, and hands that ad with its price to the listener. Rendering starts only
 * when the caller invokes startRender. That method posts view inflation, text binding and image
 * loading to the main handler and turns every failure into a render-fail report. Any exception
 * while handling the response becomes a listener failure instead.
 */
package com.bririvan.sdk.banner;

import android.text.TextUtils;

import com.bririvan.sdk.callback.BidCallback;
import com.bririvan.sdk.common.bean.TemplateAd;
import com.bririvan.sdk.common.code.DMAdBiddingCode;
import com.bririvan.sdk.common.proto.DMAdsApi;
import com.bririvan.sdk.common.proto.UnionTracker;
import com.bririvan.sdk.reporting.ExecutorHolder.MainHandlerHolder;
import com.bririvan.sdk.helper.Logger;
import com.bririvan.sdk.platform.bean.ChannelAdTracker;
import com.bririvan.sdk.platform.interfaces.ad.DMTemplateAd;
import com.bririvan.sdk.platform.interfaces.channel.ChannelAdRequestListener;
import com.bririvan.sdk.platform.utils.OpenUtils;
import com.bririvan.sdk.report.AdReporter;

import java.util.List;
import java.util.UUID;

public class FeedBidResponseListener implements BidCallback {
    public final FeedAdController controller;
    public final ChannelAdRequestListener listener;

    public FeedBidResponseListener(FeedAdController controller, ChannelAdRequestListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public void onFailed(int errorCode, String errorMsg) {
        // Only the message and the controller's tracker reach the listener; the error code is not
        // passed on.
        if (listener != null) {
            listener.onFailed(controller.tracker, errorMsg);
        }
    }

    @Override
    public void onBidResponse(List<DMAdsApi.RTBAdsResponseInfo.Seat.Ad> adDataList, int sourceType) {
        // 广告请求结束的时间
        try {
            // The timestamp and response id are set before the emptiness checks, so even a
            // response that fails below leaves both values on the controller.
            controller.bidTimestamp = System.currentTimeMillis();
            if (controller.tracker != null) {
                controller.tracker.setBidTs(controller.bidTimestamp);
            }
            // A fresh responseId per response keys the static show and clicked maps, so two ads
            // from the same controller never share state.
            controller.responseId = UUID.randomUUID().toString();
            Logger.debug("多盟->信息流->广告请求成功的时间: " + controller.bidTimestamp + " ms,responseId : " + controller.responseId);
            // A null or empty list ends here: the listener gets a failure and no template ad is
            // built.
            if (adDataList == null || adDataList.isEmpty()) {
                if (listener != null) {
                    listener.onFailed(controller.tracker, "多盟->信息流->数据为空");
                }
                return;
            }
            // Only index 0 is used; with three ads in the list, the second and third are ignored.
            controller.adData = adDataList.get(0);
            // The second callback argument is the ad source type.
            controller.sourceType = sourceType;
            // A null first element fails the whole response even when later elements are present.
            if (controller.adData == null) {
                if (listener != null) {
                    listener.onFailed(controller.tracker, "多盟->信息流->广告内容为空");
                }
                return;
            }

            // Both flags start as false for the new response id before the template ad is handed
            // out.
            FeedAdController.showMap.put(controller.responseId, false);
            FeedAdController.clickedMap.put(controller.responseId, false);
            Logger.info("将要加载的信息流样式 = " + controller.feedStyle);
            // The anonymous ad keeps a reference to the controller and forwards listeners, destroy
            // and bidding results to it, so the controller's state is what the caller's ad
            // reflects.
            controller.templateAd = new TemplateAd() {
                @Override
                public void startRender() {
                    try {
                        if (controller != null) {
                            // Without a main handler nothing can be posted, so the render fails at
                            // once instead of touching views off the main thread.
                            if (MainHandlerHolder.handler == null) {
                                FeedAdController.reportRenderFail(controller, "Handler获取失败,无法渲染广告");
                                return;
                            }
                            if (controller != null) {
                                // Inflation and view lookups run in the posted runnable, on the
                                // handler's thread, after startRender has returned.
                                MainHandlerHolder.handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        FeedAdController adController = controller;
                                        // adData is read again when the runnable actually runs,
                                        // because that happens later than the post.
                                        if (adController.adData != null) {
                                            try {
                                                AdReporter.info("多盟->信息流->开始渲染");
                                                // Each child view is looked up in the inflated root
                                                // by resource name through Logger.getViewId.
                                                adController.rootView = adController.inflateView();
                                                adController.feedLayout = adController.rootView
                                                        .findViewById(Logger.getViewId("dm_ads_feed_layout"));
                                                adController.imageView = adController.rootView
                                                        .findViewById(Logger.getViewId("dm_ads_feed_img"));
                                                adController.messageView = adController.rootView
                                                        .findViewById(Logger.getViewId("dm_ads_feed_msg"));
                                                adController.sourceView = adController.rootView
                                                        .findViewById(Logger.getViewId("dm_ads_feed_source"));
                                                adController.logoView = adController.rootView
                                                        .findViewById(Logger.getViewId("dm_ads_feed_logo_img"));
                                                adController.closeView = adController.rootView
                                                        .findViewById(Logger.getViewId("dm_ads_feed_close"));
                                                adController.shakeImage = adController.rootView
                                                        .findViewById(Logger.getViewId("dm_ads_feed_shake_image"));
                                                adController.detailsView = adController.rootView
                                                        .findViewById(Logger.getViewId("dm_ads_feed_see_details"));
                                                DMAdsApi.RTBAdsResponseInfo.Seat.Ad.Material material = adController.adData.getMaterial();
                                                // The details label becomes "摇动或点击" plus the ad
                                                // words only when both the label and the ad words
                                                // exist; otherwise the layout's own text stays.
                                                if (material != null && adController.detailsView != null
                                                        && !TextUtils.isEmpty(material.getAdWords())) {
                                                    adController.detailsView.setText("摇动或点击" + material.getAdWords());
                                                }
                                                // setupViews runs before any text or image is filled
                                                // in.
                                                adController.setupViews();
                                                String failReason;
                                                if (material != null) {
                                                    // The source label shows the app name only if one is
                                                    // present.
                                                    if (!TextUtils.isEmpty(adController.adData.getAppName())) {
                                                        adController.sourceView.setText(adController.adData.getAppName());
                                                    }
                                                    // The title wins over the description; if both are
                                                    // empty the message view keeps its current text.
                                                    if (!TextUtils.isEmpty(material.getTitle())) {
                                                        adController.messageView.setText(material.getTitle());
                                                    } else if (!TextUtils.isEmpty(material.getDescription())) {
                                                        adController.messageView.setText(material.getDescription());
                                                    }
                                                    DMAdsApi.RTBAdsResponseInfo.Seat.Ad.CreativeType creativeType =
                                                            adController.adData.getCreativeType();
                                                    // Only the Image creative type is rendered; any
                                                    // other type, or a null type, fails with "广告类型暂不支持".
                                                    if (creativeType != null && creativeType
                                                            == DMAdsApi.RTBAdsResponseInfo.Seat.Ad.CreativeType.Image) {
                                                        List<String> imgUrls = material.getImgUrlsList();
                                                        if (imgUrls != null && !imgUrls.isEmpty()) {
                                                            // The success path ends here: the first image URL
                                                            // and the icon URL go to loadImages, which takes
                                                            // over completing the render, and failReason is
                                                            // never used.
                                                            adController.loadImages(imgUrls.get(0), material.getIconUrl());
                                                            return;
                                                        }
                                                        failReason = "图片素材为空";
                                                    } else {
                                                        failReason = "广告类型暂不支持";
                                                    }
                                                } else {
                                                    failReason = "广告物料为空";
                                                }
                                                // Every path that did not reach loadImages ends here
                                                // with the reason chosen above.
                                                adController.handleRenderFail(failReason);
                                            } catch (Throwable e) {
                                                Logger.error("多盟->信息流->渲染异常 : " + e);
                                                adController.handleRenderFail("渲染异常");
                                            }
                                        } else {
                                            adController.handleRenderFail("广告内容为空，无法渲染");
                                        }
                                    }
                                });
                            }
                        }
                    } catch (Throwable e) {
                        // This outer catch covers only errors raised before the runnable is
                        // posted.
                        FeedAdController.reportRenderFail(controller, "开始渲染出现异常 : " + e);
                    }
                }

                @Override
                public void destroy() {
                    controller.release();
                }

                @Override
                public void setTemplateAdListener(DMTemplateAd.AdListener adListener) {
                    controller.adListener = adListener;
                }

                @Override
                public void setDislikeAdListener(DMTemplateAd.DislikeAdListener dislikeAdListener) {
                    controller.dislikeListener = dislikeAdListener;
                }

                @Override
                public void biddingSuccess(long actualPrice) {
                    // A win is reported to the controller first, then the win-notice URLs are hit
                    // with the actual price; with no ad data only an error is logged.
                    controller.reportBidSuccess(controller.context, controller.tracker, "信息流->");
                    if (controller.adData != null) {
                        AdReporter.reportWinNotice(controller.adData.getWinNoticeUrlList(), actualPrice, "多盟->信息流->");
                    } else {
                        Logger.error("多盟->信息流->DMAdData对象为空,竞价成功无法上报");
                    }
                }

                @Override
                public void biddingFailed(long actualPrice, DMAdBiddingCode code) {
                    // A loss sends the actual price and bidding code to the ad's loss URL, with
                    // false as the third argument.
                    controller.reportBidFailed(controller.context, controller.tracker, "信息流->");
                    if (controller.adData != null) {
                        AdReporter.reportLossNotice(controller.adData.getLnurl(), actualPrice, false, code,
                                "多盟->信息流->");
                    } else {
                        Logger.error("多盟->信息流->DMAdData对象为空,竞价失败无法上报");
                    }
                }

                @Override
                public void biddingFailedPrivate(List<UnionTracker.UnionDspTracker> dspTrackerList,
                                                 ChannelAdTracker adTracker, long actualPrice, DMAdBiddingCode code) {

                    // The caller's list gains a channel tracker before the loss notice is sent;
                    // the list must not be null, since add is called on it directly.
                    dspTrackerList.add(OpenUtils.createChannelTracker(adTracker, "聚合SDK->多盟->信息流->组装竞价失败Tracker->"));
                    if (controller.adData != null) {
                        AdReporter.reportLossNotice(controller.adData.getLnurl(), actualPrice, false, code, "多盟->信息流->");
                    } else {
                        Logger.error("多盟->信息流->DMAdData对象为空,竞价失败无法上报");
                    }
                }
            };
            // The ad's bid price is copied to the template ad and, when a tracker exists, to both
            // its price and bid price.
            long bidPrice = controller.adData.getBidPrice();
            controller.templateAd.setBidPrice(bidPrice);
            if (controller.tracker != null) {
                controller.tracker.setPrice(bidPrice);
                controller.tracker.setBidPrice(bidPrice);
            }
            if (listener != null) {
                // The listener receives the ad only after its price is set, so a bidding
                // comparison in the listener sees the real value.
                listener.onSuccess(controller.templateAd, controller.tracker);
            }
        } catch (Throwable e) {
            // Any throwable in the whole handling becomes a failure whose message carries the
            // exception text.
            if (listener != null) {
                listener.onFailed(controller.tracker, "多盟->信息流->数据请求出错 : " + e);
            }
        }
    }
}
