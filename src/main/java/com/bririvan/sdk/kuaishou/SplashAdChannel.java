/*
 * Adapts the Kuaishou splash ad to the aggregation SDK. loadAd stores the config, listener and
 * tracker, wraps the channel ad in a TemplateAd, and asks KsAdSDK's load manager for a splash ad.
 * When an ad loads, its eCPM in fen is checked, reduced by the tracker's profit rate, and recorded
 * on the tracker and the TemplateAd before onLoadSuccess hands the TemplateAd back. The caller
 * then drives the TemplateAd: startRender checks that the ad is usable, the bidding callbacks
 * report the win or loss price to Kuaishou, and showSplashAd posts a SplashRenderTask to the
 * container. Load and render failures go through loadListener, and no callback fires while it is
 * null.
 */
package com.bririvan.sdk.kuaishou;

import android.content.Context;
import android.view.ViewGroup;

import com.bririvan.sdk.common.bean.TemplateAd;
import com.bririvan.sdk.common.code.DMAdBiddingCode;
import com.bririvan.sdk.common.code.ErrorResult;
import com.bririvan.sdk.common.config.DMAdConfig;
import com.bririvan.sdk.common.proto.UnionTracker;
import com.bririvan.sdk.log.LogPrint;
import com.bririvan.sdk.platform.base.ChannelBaseAd;
import com.bririvan.sdk.platform.bean.ChannelAdTracker;
import com.bririvan.sdk.platform.interfaces.ad.DMTemplateAd;
import com.bririvan.sdk.platform.interfaces.channel.ChannelAdLoadListener;
import com.bririvan.sdk.platform.utils.OpenUtils;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.kwad.sdk.api.model.AdExposureFailedReason;

import java.util.List;

/**
 * @Description: 快手开屏广告实例化
 */
public class SplashAdChannel extends ChannelBaseAd {
    //开屏广告对象
    public KsSplashScreenAd splashAd;
    //模板广告对象
    public TemplateAd templateAd;
    //聚合SDK的开屏事件接口
    public ChannelAdLoadListener loadListener;
    //聚合开屏广告加载时候的一些参数配置对象
    public DMAdConfig config;
    //一些参数Tracker对象
    public ChannelAdTracker tracker;
    //聚合SDK提供给开发者的开屏接口对象
    public DMTemplateAd.SplashAdListener splashListener;

    /**
     * Must run before any TemplateAd method, because the fields that the TemplateAd and
     * SplashRenderTask read are set here; the tracker and listener passed in replace any earlier
     * ones.
     */
    public void loadAd(final Context context,
                       ChannelAdTracker tracker,
                       DMAdConfig config,
                       ChannelAdLoadListener loadListener) {
        // Any throwable during setup, including a null tracker when the scene is built, ends in
        // loadFailed instead of propagating to the caller.
        try {
            //赋值一些全局变量
            this.config = config;
            this.loadListener = loadListener;
            this.tracker = tracker;
            //实例化可返回给聚合SDK开发者的广告类
            templateAd = new TemplateAd() {
                @Override
                public void startRender() {
                    // Render success needs both a loaded ad and isAdEnable() returning true; with
                    // no listener set, the call does nothing at all.
                    if (SplashAdChannel.this.loadListener != null) {
                        if (splashAd != null && splashAd.isAdEnable()) {
                            templateAd.setReady(true);
                            //回调聚合SDK渲染成功
                            SplashAdChannel.this.loadListener.onRenderSuccess(templateAd);
                        } else {
                            renderFailed("开屏广告渲染失败");
                        }
                    }
                }

                @Override
                public void biddingSuccess(long price) {
                    // Sends the winning price to Kuaishou first, then sends the platform's own
                    // success report with the tracker as it currently stands.
                    SplashAdChannel.this.setSplashAdEcpm(price);
                    ChannelBaseAd.platformAdBiddingSuccessReport(
                            context, SplashAdChannel.this.tracker, "快手->开屏->应用层竞价成功->");
                }

                @Override
                public void biddingFailed(long price,
                                          DMAdBiddingCode code) {
                    // The loss is reported to Kuaishou with the winning price before the
                    // platform's own failure report.
                    SplashAdChannel.reportWinEcpmFailed(SplashAdChannel.this, price);
                    ChannelBaseAd.platformAdBiddingFailedReport(
                            context, SplashAdChannel.this.tracker, "快手->开屏->应用层竞价失败->");
                }

                @Override
                public void biddingFailedPrivate(List<UnionTracker.UnionDspTracker> list,
                                                 ChannelAdTracker tracker,
                                                 long price,
                                                 DMAdBiddingCode code) {
                    SplashAdChannel.reportWinEcpmFailed(SplashAdChannel.this, price);
                    // Uses the tracker argument rather than this channel's field, and appends to
                    // the caller's list, so that list must be mutable.
                    list.add(OpenUtils.createChannelTracker(tracker, "聚合SDK->快手->开屏->组装竞价失败Tracker->"));
                }

                @Override
                public void showSplashAd(final ViewGroup container) {
                    renderSplashAd(context, container);
                }

                @Override
                public void setSplashAdListener(DMTemplateAd.SplashAdListener splashListener) {
                    SplashAdChannel.this.splashListener = splashListener;
                }


                @Override
                public void destroy() {
                    // Only the tracker reference is dropped; splashAd and both listeners stay, and
                    // later reports read a null tracker.
                    if (SplashAdChannel.this.tracker != null) {
                        SplashAdChannel.this.tracker = null;
                    }
                }
            };
            //load开屏广告
            if (KsAdSDK.getLoadManager() != null) {
                //实例化开屏请求对象
                KsScene scene = new KsScene.Builder(Long.valueOf(tracker.getChannelCodeId())).build();
                KsAdSDK.getLoadManager().loadSplashScreenAd(scene, new KsLoadManager.SplashScreenAdListener() {
                    @Override
                    public void onError(int code, String msg) {
                        LogPrint.channelLoadFailed("开屏广告请求失败, code= " + code + " ,msg= " + msg);
                        if (SplashAdChannel.this.loadListener != null) {
                            // Gives the same callback as loadFailed, but the log line carries the
                            // Kuaishou code and message together.
                            SplashAdChannel.this.loadListener.onLoadFail(SplashAdChannel.this.tracker, msg);
                        }
                    }

                    @Override
                    public void onRequestResult(int count) {

                    }

                    @Override
                    public void onSplashScreenAdLoad(KsSplashScreenAd ksSplashScreenAd) {
                        if (SplashAdChannel.this.loadListener != null) {
                            if (ksSplashScreenAd != null && templateAd != null) {
                                //赋值广告对象
                                splashAd = ksSplashScreenAd;
                                //获取此次广告填充的成本价,单位为分
                                int ecpm = ksSplashScreenAd.getECPM();
                                // Example: an eCPM of 0 fen is rejected here. splashAd was already
                                // assigned above, so it stays set after this failure.
                                if (ecpm < 1) {
                                    //小于1分钱原价我们不予处理
                                    loadFailed("开屏广告原价低于1分钱,不参与竞价,广告请求失败, ecpm = " + ecpm);
                                    return;
                                }
                                //获取利润率
                                int profit = 0;
                                // Without a tracker the profit rate stays 0 and nothing is
                                // recorded on a tracker, though the TemplateAd still receives a
                                // bid price.
                                if (SplashAdChannel.this.tracker != null) {
                                    profit = SplashAdChannel.this.tracker.profitRate;
                                }
                                //原价上报处理,我们需要设置原价和利润率扣完后的价格,我们以利润后的价格参与竞价
                                long afterProfitPrice = getPrice(ecpm, profit);
                                //赋值原价
                                if (SplashAdChannel.this.tracker != null) {
                                    // The tracker keeps both the raw eCPM and the post-profit
                                    // price with its timestamp; only the post-profit value is set
                                    // as the TemplateAd's bid price.
                                    SplashAdChannel.this.tracker.setPrice(ecpm);
                                    //赋值利润后的价格
                                    SplashAdChannel.this.tracker.setBidPrice(afterProfitPrice);
                                    //扣除利润时间戳
                                    SplashAdChannel.this.tracker.setBidTs(getTime());
                                }
                                LogPrint.channelDebug("开屏广告原价 = " + ecpm + " 分,扣掉利润率之后 = " + afterProfitPrice + " 分");
                                //赋值利润后的价格
                                templateAd.setBidPrice(afterProfitPrice);
                                //回调聚合SDK开屏加载成功
                                SplashAdChannel.this.loadListener.onLoadSuccess(templateAd, SplashAdChannel.this.tracker);
                            } else {
                                loadFailed("开屏广告获取失败");
                            }
                        }
                    }
                });
            } else {
                // KsAdSDK returned no load manager, so no request is made and the failure is
                // reported at once.
                loadFailed("开屏广告控制器为空");
            }
        } catch (Throwable e) {
            loadFailed("开屏广告请求异常: " + e);
        }
    }

    /**
     * 失败回调
     *
     * @param msg 失败消息
     */
    public final void loadFailed(String msg) {
        // Reports with the current tracker field, which may be null after destroy or when none was
        // given.
        LogPrint.channelLoadFailed(msg);
        if (loadListener != null) {
            loadListener.onLoadFail(tracker, msg);
        }
    }

    /**
     * 渲染失败
     *
     * @param msg 错误信息
     */
    public final void renderFailed(String msg) {
        LogPrint.channelLoadFailed(msg);
        if (loadListener != null) {
            // Render failures from here carry the generic ErrorResult.failed() code, unlike
            // onAdShowError in SplashRenderTask, which passes Kuaishou's code.
            loadListener.onRenderFail(ErrorResult.failed(), msg);
        }
    }

    /**
     * 设置开屏广告的ECPM
     *
     * @param price 竞价价格
     */
    private void setSplashAdEcpm(long price) {
        try {
            if (splashAd != null) {

                // The price is narrowed to int before it goes to Kuaishou, and the second argument
                // is passed as 0.
                splashAd.setBidEcpm((int) price, 0L);

            } else {
                LogPrint.channelLoadFailed("开屏广告竞价成功上报失败,广告对象为空");
            }
        } catch (Throwable e) {
            LogPrint.channelLoadFailed("开屏->上报竞价成功事件异常 : " + e);
        }
    }

    /**
     * 向快手上报竞价失败
     *
     * @param channel 开屏广告实例
     * @param price   竞价价格
     */
    public static void reportWinEcpmFailed(SplashAdChannel channel, long price) {
        try {
            // Static so both TemplateAd loss paths can call it; a null channel throws inside the
            // try and is only logged.
            if (channel.splashAd != null) {

                AdExposureFailedReason reason = new AdExposureFailedReason();

                // The winning price is narrowed to int when it is set on the failure reason.
                reason.setWinEcpm((int) price);

                channel.splashAd.reportAdExposureFailed(2, reason);

            } else {
                LogPrint.channelLoadFailed("开屏广告竞价失败上报失败,广告对象为空");
            }
        } catch (Throwable e) {
            LogPrint.channelLoadFailed("开屏->上报竞价失败事件异常 : " + e);
        }
    }

    /**
     * 渲染开屏
     */
    private void renderSplashAd(final Context context, final ViewGroup splashContainer) {
        try {
            // All three must be present. The view work is posted to the container's message queue,
            // so it runs on the UI thread after this method returns.
            if (context != null && splashAd != null && splashContainer != null) {
                splashContainer.post(new SplashRenderTask(SplashAdChannel.this, context, splashContainer));
            } else {
                renderFailed("开屏实例化对象无法获取,展示失败");
            }
        } catch (Throwable e) {
            renderFailed("开屏广告显示异常 : " + e);
        }
    }
}
