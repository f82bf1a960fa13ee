/*
 * Turns a bid response into a usable interstitial. onBidResponse stamps a bid time and a fresh
 * responseId on the shared InteractionAd, keeps only the first ad, seeds its show and click marks,
 * and hands the caller a TemplateAd whose methods drive the rest. startRender builds and sizes the
 * views on the main thread. showInteractionAd does nothing until rootView exists, then puts that
 * view into a dialog. destroy clears the marks and drops references. The bidding callbacks send
 * win or loss notices for the same ad. Failures before onSuccess go to listener.onFailed, and
 * render failures go to the ad listener's onRenderFail.
 */
package com.bririvan.sdk.banner;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.bririvan.sdk.callback.BidCallback;
import com.bririvan.sdk.common.bean.TemplateAd;
import com.bririvan.sdk.common.code.DMAdBiddingCode;
import com.bririvan.sdk.common.proto.DMAdsApi;
import com.bririvan.sdk.common.proto.UnionTracker;
import com.bririvan.sdk.dialog.InteractionDialog;
import com.bririvan.sdk.platform.bean.ChannelAdTracker;
import com.bririvan.sdk.platform.interfaces.ad.DMTemplateAd;
import com.bririvan.sdk.platform.interfaces.channel.ChannelAdRequestListener;
import com.bririvan.sdk.platform.utils.OpenUtils;
import com.bririvan.sdk.report.AdReporter;
import com.bririvan.sdk.reporting.ExecutorHolder;
import com.bririvan.sdk.helper.Logger;

import java.util.List;
import java.util.UUID;

/**
 * Bridges the bid callback to the channel listener for a single InteractionAd, whose fields it
 * writes directly.
 */
public class InteractionAdRequest implements BidCallback {

    public final InteractionAd interactionAd;
    public final ChannelAdRequestListener listener;

    public InteractionAdRequest(InteractionAd interactionAd, ChannelAdRequestListener listener) {
        this.interactionAd = interactionAd;
        this.listener = listener;
    }

    @Override
    public void onBidResponse(List<DMAdsApi.RTBAdsResponseInfo.Seat.Ad> dmAds, int sourceType) {
        try {
            // Stamped before any check, so even an empty response leaves a bid time and a
            // responseId behind.
            interactionAd.bidTime = System.currentTimeMillis();
            if (null != interactionAd.tracker) {
                interactionAd.tracker.setBidTs(interactionAd.bidTime);
            }
            // A new key for every response, so marks left from an earlier response on the same
            // object do not block this one.
            interactionAd.responseId = UUID.randomUUID().toString();//初始化responseId
            Logger.info(interactionAd.getAdTag() + "广告请求成功的时间: " + interactionAd.bidTime + " ms,responseId : " + interactionAd.responseId);
            // A null or empty list fails with the "数据为空" message, while a null first ad fails with
            // the "广告内容为空" message.
            if (null != dmAds && !dmAds.isEmpty()) {
                //插屏广告只取第一条数据
                interactionAd.adData = dmAds.get(0);
                interactionAd.sourceType = sourceType;
                if (null != interactionAd.adData) {
                    //初始化标记
                    InteractionAd.showMarks.put(interactionAd.responseId, false);
                    InteractionAd.clickMarks.put(interactionAd.responseId, false);
                    interactionAd.templateAd = new TemplateAd() {
                        @Override
                        public void biddingSuccess(long price) {
                            // Reports the win through the channel tracker first, then sends the
                            // price to every win-notice URL of the ad.
                            interactionAd.reportBidSuccess(interactionAd.context, interactionAd.tracker, "插屏->");
                            if (null != interactionAd.adData) {
                                //竞价成功上报
                                AdReporter.reportWinNotice(interactionAd.adData.getWinNoticeUrlList(), price, interactionAd.getAdTag());
                            } else {
                                Logger.warn(interactionAd.getAdTag() + "DMAdData对象为空,竞价成功上报失败");
                            }

                        }

                        @Override
                        public void biddingFailed(long price, DMAdBiddingCode dmAdBiddingCode) {
                            // Same path as the private variant below, except no tracker is added
                            // to a caller's list.
                            interactionAd.reportBidFailed(interactionAd.context, interactionAd.tracker, "插屏->");
                            if (null != interactionAd.adData) {
                                AdReporter.reportLossNotice(interactionAd.adData.getLnurl(), price, false, dmAdBiddingCode, interactionAd.getAdTag());
                            } else {
                                Logger.warn(interactionAd.getAdTag() + "DMAdData对象为空,竞价失败无法上报");
                            }

                        }

                        @Override
                        public void biddingFailedPrivate(List<UnionTracker.UnionDspTracker> list, ChannelAdTracker channelAdTracker, long price, DMAdBiddingCode dmAdBiddingCode) {
                            //获取私有化竞价失败URL
                            // The private fail tracker is appended to the caller's list, which is
                            // mutated in place. The lnurl loss report is still sent separately.
                            list.add(OpenUtils.createChannelTracker(channelAdTracker, "聚合SDK->" + interactionAd.getAdTag() + "组装竞价失败Tracker->"));
                            if (null != interactionAd.adData) {
                                AdReporter.reportLossNotice(interactionAd.adData.getLnurl(), price, false, dmAdBiddingCode, interactionAd.getAdTag());
                            } else {
                                Logger.warn(interactionAd.getAdTag() + "DMAdData对象为空,竞价失败无法上报");
                            }

                        }

                        @Override
                        public void setTemplateAdListener(DMTemplateAd.AdInteractionListener adListener) {
                            // The stored listener receives render failures, show, click and close
                            // events. It must be set before startRender to hear render failures.
                            interactionAd.adListener = adListener;
                        }

                        @Override
                        public void startRender() {
                            try {
                                if (null != interactionAd) {
                                    // Without a main-thread handler nothing can be rendered, so
                                    // the failure is raised at once on the calling thread.
                                    if (null == ExecutorHolder.MainHandlerHolder.handler) {
                                        InteractionAd.reportRenderFail(interactionAd, "Handler获取失败,无法渲染广告");
                                        return;
                                    }

                                    if (null != interactionAd) {
                                        // View inflation and layout changes must run on the main
                                        // thread, so the whole render is posted there.
                                        ExecutorHolder.MainHandlerHolder.handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Checked inside the runnable because destroy may
                                                // clear adData after the post but before the run.
                                                if (null == interactionAd.adData) {
                                                    interactionAd.handleRenderFail("广告内容为空，无法渲染");
                                                    return;
                                                }

                                                try {
                                                    AdReporter.info(interactionAd.getAdTag() + "开始渲染");

                                                    // Order matters: bindListeners reads the views that
                                                    // initViews just looked up.
                                                    interactionAd.initViews();//初始化模板视图
                                                    interactionAd.bindListeners();//绑定点击事件
                                                    DMAdsApi.RTBAdsResponseInfo.Seat.Ad.Material material = interactionAd.adData.getMaterial();
                                                    if (null != material) {
                                                        // Empty ad words keep whatever text the layout
                                                        // already holds.
                                                        if (!TextUtils.isEmpty(material.getAdWords())) {
                                                            interactionAd.shakeText.setText("摇动" + material.getAdWords());
                                                        }

                                                        DMAdsApi.RTBAdsResponseInfo.Seat.Ad.CreativeType creativeType = interactionAd.adData.getCreativeType();
                                                        // Only image creatives are rendered. Every other
                                                        // type fails with the "广告类型暂不支持" message.
                                                        if (null != creativeType && creativeType == DMAdsApi.RTBAdsResponseInfo.Seat.Ad.CreativeType.Image) {
                                                            //加载图片
                                                            List<String> imgUrls = material.getImgUrlsList();
                                                            // At least one URL is required, and only the first
                                                            // is used.
                                                            if (null == imgUrls || imgUrls.isEmpty()) {
                                                                interactionAd.handleRenderFail("图片素材为空");
                                                                return;
                                                            }

                                                            //根据屏幕的宽高比来进行显示
                                                            float screenWidth = OpenUtils.getScreenWidth(interactionAd.context);
                                                            float screenHeight = OpenUtils.getScreenHeight(interactionAd.context);
                                                            float rate;
                                                            // In portrait the ratio is height over width, in
                                                            // landscape width over height.
                                                            if (OpenUtils.isVertical(interactionAd.context)) {
                                                                rate = screenHeight / screenWidth;
                                                            } else {
                                                                rate = screenWidth / screenHeight;
                                                            }
                                                            Logger.info(interactionAd.getAdTag() + "屏幕 Width = " + screenWidth + " , Height = " + screenHeight + " ,宽高比 = " + rate);
                                                            float width, height;
                                                            // Short portrait screens and every landscape screen
                                                            // size by height at a 9:16 ratio. Example: 1200x1600
                                                            // portrait gives rate 1.333, height 1200, width 675.
                                                            // Taller portrait screens size by width at 16:9.
                                                            // Example: 1080x2340 gives rate 2.17, width 810,
                                                            // height 1440.
                                                            if (rate < 1.40f || !OpenUtils.isVertical(interactionAd.context)) {
                                                                height = screenHeight / 4 * 3;
                                                                width = 0.5625f * height;
                                                            } else {
                                                                width = screenWidth / 4 * 3;
                                                                height = 1.7777778f * width;
                                                            }

                                                            Logger.info(interactionAd.getAdTag() + "图片展示 width = " + width + " , 高 = " + height);
                                                            ViewGroup.LayoutParams layoutParams = interactionAd.imageView.getLayoutParams();
                                                            // The cast truncates, so 455.6 becomes 455.
                                                            layoutParams.width = (int) width;
                                                            layoutParams.height = (int) height;
                                                            interactionAd.imageView.setLayoutParams(layoutParams);

                                                            String url = imgUrls.get(0);
                                                            try {
                                                                // Only exceptions thrown during this call are caught
                                                                // here. Whatever the load does later is handed to
                                                                // the callback built around this ad.
                                                                Logger.loadImage(interactionAd.context, url, interactionAd.imageView, 15, new SplashImageCallback(interactionAd));
                                                            } catch (Throwable throwable) {
                                                                interactionAd.handleRenderFail("图片加载异常 : " + throwable);
                                                            }
                                                            // The method returns without a success signal of its
                                                            // own; nothing after the load call runs.
                                                            return;
                                                        } else {
                                                            interactionAd.handleRenderFail("广告类型暂不支持");
                                                            return;
                                                        }
                                                    } else {
                                                        interactionAd.handleRenderFail("广告物料为空");
                                                        return;
                                                    }
                                                } catch (Throwable throwable) {
                                                    Logger.warn(interactionAd.getAdTag() + "渲染异常 : " + throwable);
                                                    interactionAd.handleRenderFail("渲染异常");
                                                    return;
                                                }
                                            }
                                        });
                                    }
                                }
                            } catch (Throwable throwable) {
                                InteractionAd.reportRenderFail(interactionAd, "开始渲染出现异常 : " + throwable);
                            }
                        }

                        @Override
                        public void showInteractionAd(final Activity activity) {
                            try {
                                // rootView is null until startRender has built the views, and
                                // again after destroy.
                                if (null != interactionAd.rootView) {
                                    if (OpenUtils.checkActivity(activity)) {
                                        AdReporter.info(interactionAd.getAdTag() + "广告开始显示");
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The dialog is created lazily and rebuilt after
                                                // closeAd or destroy nulled it. A dialog already on
                                                // screen makes a repeated call a no-op.
                                                if (null == interactionAd.dialog) {
                                                    interactionAd.dialog = new InteractionDialog(activity);
                                                } else if (interactionAd.dialog.isShowing()) {
                                                    Logger.warn(interactionAd.getAdTag() + "已经显示了,重复显示无效");
                                                    return;
                                                }
                                                if (!interactionAd.dialog.isShowing()) {
                                                    // rootView may still sit in an earlier dialog, and a
                                                    // view can only have one parent. Attaching it here
                                                    // triggers attachListener, which reports exposure
                                                    // the first time only.
                                                    Logger.removeFromParent(interactionAd.rootView);
                                                    interactionAd.dialog.show();
                                                    interactionAd.dialog.setContentView(interactionAd.rootView);
                                                }
                                            }
                                        });
                                    } else {
                                        AdReporter.error(interactionAd.getAdTag() + "传入的Activity对象为空或已销毁,无法显示");
                                    }
                                } else {
                                    AdReporter.error(interactionAd.getAdTag() + "广告页面创建失败,无法显示");
                                }
                            } catch (Throwable throwable) {
                                AdReporter.error(interactionAd.getAdTag() + "广告显示异常 : " + throwable);
                            }

                        }

                        @Override
                        public void destroy() {
                            try {
                                // Stops the sensor before dropping references, so it does not keep
                                // listening after the ad is gone.
                                if (null != interactionAd.shakeDetector) {
                                    interactionAd.shakeDetector.stop();//页面销毁,关闭传感器监听
                                    interactionAd.shakeDetector = null;
                                }

                                //移除responseId标记
                                if (!TextUtils.isEmpty(interactionAd.responseId)) {
                                    if (null != interactionAd.clickMarks) {
                                        interactionAd.clickMarks.remove(interactionAd.responseId);
                                    }
                                    if (null != interactionAd.showMarks) {
                                        interactionAd.showMarks.remove(interactionAd.responseId);
                                    }
                                    interactionAd.responseId = "";
                                }

                                //释放config
                                if (null != interactionAd.config) {
                                    interactionAd.config = null;
                                }

                                //释放广告对象
                                if (null != interactionAd.adData) {
                                    interactionAd.adData = null;
                                }

                                //释放点击事件对象
                                if (null != interactionAd.clickRecord) {
                                    interactionAd.clickRecord = null;
                                }

                                //释放回调引用
                                if (null != interactionAd.adListener) {
                                    interactionAd.adListener = null;
                                }

                                //关闭弹窗
                                if (null != interactionAd.dialog) {
                                    // Dismisses without calling onAdClose, unlike closeAd, and the
                                    // listener is already null at this point.
                                    interactionAd.dialog.dismiss();
                                    interactionAd.dialog = null;
                                }

                                //释放RootView
                                if (null != interactionAd.rootView) {
                                    if (null != interactionAd.attachListener) {
                                        // Detached from the attach listener before the reference
                                        // is dropped.
                                        interactionAd.rootView.removeOnAttachStateChangeListener(interactionAd.attachListener);
                                    }
                                    interactionAd.rootView = null;
                                }

                                // Resets the bid time stamped in onBidResponse.
                                interactionAd.bidTime = 0;
                                Logger.release(interactionAd.context);
                            } catch (Throwable throwable) {
                                //销毁异常,不用处理
                                Logger.warn(interactionAd.getAdTag() + "页面销毁异常: " + throwable);
                            }
                        }
                    };

                    // The price is set on both the TemplateAd and the tracker before onSuccess, so
                    // the caller can compare bids.
                    long bidPrice = interactionAd.adData.getBidPrice();//获取广告价格
                    interactionAd.templateAd.setBidPrice(bidPrice);
                    if (null != interactionAd.tracker) {
                        interactionAd.tracker.setPrice(bidPrice);
                        interactionAd.tracker.setBidPrice(bidPrice);
                    }
                    //请求成功,回调页面数据
                    if (null != listener) {
                        listener.onSuccess(interactionAd.templateAd, interactionAd.tracker);
                    }
                } else {
                    if (null != listener) {
                        listener.onFailed(interactionAd.tracker, interactionAd.getAdTag() + "广告内容为空");
                    }
                }
            } else {
                if (null != listener) {
                    listener.onFailed(interactionAd.tracker, interactionAd.getAdTag() + "数据为空");
                }
            }
        } catch (Throwable throwable) {
            if (null != listener) {
                // Any exception while building the ad, including from the listener's onSuccess, is
                // reported as a failure with its text.
                listener.onFailed(interactionAd.tracker, interactionAd.getAdTag() + "数据请求出错 : " + throwable);
            }
        }
    }

    @Override
    public void onFailed(int code, String message) {
        if (null != listener) {
            // The numeric code is not forwarded, only the message.
            listener.onFailed(interactionAd.tracker, message);
        }

    }
}
