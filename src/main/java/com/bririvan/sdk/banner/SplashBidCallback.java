/*
 * Receives bid results for a splash ad and turns the first returned ad into a TemplateAd handed to
 * the load listener. Each response stamps the bid time and a new responseId, and when an ad is
 * present it seeds showStatus and clickStatus with false for that id. The TemplateAd then reports
 * win or loss notices, posts the splash view into a host container, starts rendering through
 * SplashAd.startRender and clears the shared state in destroy. Failures at any stage go to
 * SplashAd.failLoad.
 */
package com.bririvan.sdk.banner;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.bririvan.sdk.callback.BidCallback;
import com.bririvan.sdk.common.bean.TemplateAd;
import com.bririvan.sdk.common.code.DMAdBiddingCode;
import com.bririvan.sdk.common.proto.DMAdsApi;
import com.bririvan.sdk.common.proto.UnionTracker;
import com.bririvan.sdk.platform.bean.ChannelAdTracker;
import com.bririvan.sdk.platform.interfaces.ad.DMTemplateAd;
import com.bririvan.sdk.platform.utils.OpenUtils;
import com.bririvan.sdk.report.AdReporter;
import com.bririvan.sdk.helper.Logger;

import java.util.List;
import java.util.UUID;

/**
 * Bound to one SplashAd and writes its fields directly, so responses for different ads need
 * separate callbacks.
 */
public class SplashBidCallback implements BidCallback {

    public final SplashAd splashAd;

    public SplashBidCallback(SplashAd splashAd) {
        this.splashAd = splashAd;
    }

    @Override
    public void onBidResponse(List<DMAdsApi.RTBAdsResponseInfo.Seat.Ad> data, int sourceType) {
        try {
            // Stamped before the data checks, so even an empty response updates bidTs.
            splashAd.bidTimestamp = System.currentTimeMillis();
            if (splashAd.tracker != null) {
                splashAd.tracker.setBidTs(splashAd.bidTimestamp);
            }
            // A fresh responseId per response keys the static showStatus and clickStatus maps,
            // so separate SplashAd instances don't share click state.
            splashAd.responseId = UUID.randomUUID().toString();
            Logger.info("多盟->开屏->" + "广告请求成功的时间: " + splashAd.bidTimestamp + " ms" + ",responseId : " + splashAd.responseId);
            if (data != null && !data.isEmpty()) {
                // Only the first ad in the list is used; the rest are ignored.
                final DMAdsApi.RTBAdsResponseInfo.Seat.Ad seatAd = data.get(0);
                splashAd.sourceType = sourceType;
                if (seatAd != null) {
                    // Map entries are created only for a non-null ad, so touches on a failed load
                    // find no key and skip the click callbacks.
                    SplashAd.showStatus.put(splashAd.responseId, false);
                    SplashAd.clickStatus.put(splashAd.responseId, false);
                    TemplateAd templateAd = new TemplateAd() {
                        @Override
                        public void biddingSuccess(long price) {
                            // Records the win on the tracker, then sends the ad's win notice URLs
                            // with the clearing price.
                            splashAd.reportBidSuccess(splashAd.context, splashAd.tracker, "开屏->");
                            if (seatAd != null) {
                                AdReporter.reportWinNotice(seatAd.getWinNoticeUrlList(), price, "多盟->开屏->");
                            } else {
                                Logger.warn("多盟->开屏->DMAdData对象为空,竞价成功上报失败");
                            }
                        }

                        @Override
                        public void biddingFailed(long price, DMAdBiddingCode code) {
                            // Records the loss on the tracker, then sends the loss notice with the
                            // price and bidding code.
                            splashAd.reportBidFailed(splashAd.context, splashAd.tracker, "开屏->");
                            if (seatAd != null) {
                                AdReporter.reportLossNotice(seatAd.getLnurl(), price, false, code, "多盟->开屏->");
                            } else {
                                Logger.warn("多盟->开屏->DMAdData对象为空,竞价失败无法上报");
                            }
                        }

                        @Override
                        public void biddingFailedPrivate(List<UnionTracker.UnionDspTracker> trackers, ChannelAdTracker adTracker, long price, DMAdBiddingCode code) {
                            // Unlike biddingFailed, this path appends a channel tracker to the
                            // caller's list and skips reportBidFailed. trackers must not be
                            // null.
                            trackers.add(OpenUtils.createChannelTracker(adTracker, "聚合SDK->多盟->开屏->组装竞价失败Tracker->"));
                            if (seatAd != null) {
                                AdReporter.reportLossNotice(seatAd.getLnurl(), price, false, code, "多盟->开屏->");
                            } else {
                                Logger.warn("多盟->开屏->DMAdData对象为空,竞价失败无法上报");
                            }
                        }

                        @Override
                        public void showSplashAd(final ViewGroup group) {
                            if (group != null) {
                                AdReporter.info("多盟->开屏->广告准备显示");
                                // The work is deferred to the container's UI thread;
                                // removeFromParent comes first because addView throws if the child
                                // still has a parent, for example when showSplashAd is called
                                // twice.
                                group.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Logger.removeFromParent(splashAd.splashView);
                                            // splashView is null after destroy or a failed
                                            // inflate; the ad then closes with reason 1 instead of
                                            // showing an empty container.
                                            if (group != null && splashAd.splashView != null) {
                                                group.addView(splashAd.splashView);
                                            } else {
                                                AdReporter.error("多盟->开屏->广告页面创建失败,无法显示");
                                                if (splashAd.splashListener != null) {
                                                    splashAd.splashListener.onAdClose(1);
                                                }
                                            }

                                        } catch (Throwable t) {
                                            Logger.warn("多盟->开屏->显示开屏广告异常 : " + t);
                                            if (splashAd.splashListener != null) {
                                                splashAd.splashListener.onAdClose(1);
                                            }
                                        }
                                    }
                                });
                            } else {
                                AdReporter.error("多盟->开屏->传入的ViewGroup为空,无法显示");
                                if (splashAd.splashListener != null) {
                                    splashAd.splashListener.onAdClose(1);
                                }
                            }
                        }

                        @Override
                        public void startRender() {
                            try {
                                if (seatAd != null) {
                                    // Passes this TemplateAd along so the render task can reach
                                    // it.
                                    SplashAd.startRender(splashAd, this, seatAd);
                                } else {
                                    SplashAd.failRender(splashAd, "广告内容为空，无法渲染");
                                }
                            } catch (Throwable t) {
                                SplashAd.failRender(splashAd, "开始渲染出现异常 : " + t);
                            }
                        }

                        @Override
                        public void setSplashAdListener(DMTemplateAd.SplashAdListener listener) {
                            // Until a listener is set, click and close notifications are skipped.
                            splashAd.splashListener = listener;
                        }

                        @Override
                        public void destroy() {
                            // Clearing the map entries makes any later touch skip the click
                            // callbacks, and emptying responseId makes a second destroy skip the
                            // map removal.
                            try {
                                // 释放陀螺仪控制器
                                splashAd.releaseShakeController();
                                // 清理静态集合中的状态数据
                                if (!TextUtils.isEmpty(splashAd.responseId)) {
                                    if (SplashAd.clickStatus != null) {
                                        SplashAd.clickStatus.remove(splashAd.responseId);
                                    }
                                    if (SplashAd.showStatus != null) {
                                        SplashAd.showStatus.remove(splashAd.responseId);
                                    }
                                    splashAd.responseId = "";
                                }
                                // 置空配置相关对象
                                if (splashAd.adConfig != null) {
                                    splashAd.adConfig = null;
                                }
                                if (splashAd.touchInfo != null) {
                                    splashAd.touchInfo = null;
                                }
                                if (splashAd.splashListener != null) {
                                    splashAd.splashListener = null;
                                }
                                // 处理UI资源和监听
                                if (splashAd.splashView != null) {
                                    // 解绑监听器
                                    if (splashAd.attachListener != null) {
                                        // The attach listener is removed while the view reference
                                        // is still held, before the field is nulled.
                                        splashAd.splashView.removeOnAttachStateChangeListener(splashAd.attachListener);
                                    }
                                    splashAd.splashView = null;
                                }
                                splashAd.bidTimestamp = 0;
                                Logger.release(splashAd.context);
                            } catch (Throwable t) {
                                Logger.warn("多盟->开屏->页面销毁异常: " + t);
                            }
                        }
                    };

                    // The price is copied into the TemplateAd and both tracker price fields before
                    // onLoadSuccess, so the listener sees them on arrival.
                    long price = seatAd.getBidPrice();
                    templateAd.setBidPrice(price);
                    if (splashAd.tracker != null) {
                        splashAd.tracker.setPrice(price);
                        splashAd.tracker.setBidPrice(price);
                    }
                    if (splashAd.loadListener != null) {
                        splashAd.loadListener.onLoadSuccess(templateAd, splashAd.tracker);
                    }
                } else {
                    SplashAd.failLoad(splashAd, "广告内容为空");
                }
            } else {
                SplashAd.failLoad(splashAd, "数据为空");
            }
        } catch (Throwable t) {
            // Any Throwable in this method, including one thrown by the listener's onLoadSuccess,
            // is reported as a load failure.
            SplashAd.failLoad(splashAd, "数据请求出错 : " + t);
        }
    }

    @Override
    public void onFailed(int code, String errorMsg) {
        // Only the message is forwarded; the failure code is dropped.
        SplashAd.failLoad(splashAd, errorMsg);
    }
}
