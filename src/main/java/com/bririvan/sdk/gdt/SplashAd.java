/*
 * Wraps one GDT splash request for the aggregation layer in three steps. First, load fetches the
 * ad without showing it and reports a priced onLoadSuccess. Next, startRender on the returned
 * TemplateAd checks validity and reports the render result. Finally, showSplashAd places the ad in
 * a container. The handle and the GDT listener share the fields set in load, so startRender and
 * showSplashAd rely on splashAd having been created there. Exposure, click and dismissal go to the
 * SplashAdListener set on the handle, and exposure and click are also reported to the platform.
 */
package com.bririvan.sdk.gdt;

import android.content.Context;
import android.view.ViewGroup;

import com.bririvan.sdk.common.bean.TemplateAd;
import com.bririvan.sdk.common.code.DMAdBiddingCode;
import com.bririvan.sdk.common.code.ErrorResult;
import com.bririvan.sdk.common.proto.UnionTracker;
import com.bririvan.sdk.report.AdReporter;
import com.bririvan.sdk.platform.base.ChannelBaseAd;
import com.bririvan.sdk.platform.bean.ChannelAdTracker;
import com.bririvan.sdk.platform.interfaces.ad.DMTemplateAd;
import com.bririvan.sdk.platform.interfaces.channel.ChannelAdLoadListener;
import com.bririvan.sdk.platform.utils.OpenUtils;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class SplashAd extends ChannelBaseAd {

    /**
     * 广点通开屏广告对象
     */
    public SplashAD splashAd;

    /**
     * 内部的开屏广告对象
     */
    public TemplateAd templateAd;

    /**
     * 渠道广告加载监听
     */
    public ChannelAdLoadListener loadListener;

    /**
     * 开屏广告监听
     */
    public DMTemplateAd.SplashAdListener splashAdListener;

    /**
     * 广告追踪数据
     */
    public ChannelAdTracker adTracker;

    public void load(Context context, ChannelAdTracker channelAdTracker,
                        ChannelAdLoadListener listener) {
        try {
            // Listener and tracker are stored first, so the catch block can still report failures
            // with them.
            this.loadListener = listener;
            this.adTracker = channelAdTracker;
            this.templateAd = new TemplateAd() {
                @Override
                public void biddingFailed(long price, DMAdBiddingCode code) {
                    ChannelBaseAd.platformAdBiddingFailedReport(context, adTracker, "GDT->开屏->应用层竞价失败->");
                }

                @Override
                public void biddingSuccess(long price) {
                    ChannelBaseAd.platformAdBiddingSuccessReport(context, adTracker, "GDT->开屏->应用层竞价成功->");
                }

                @Override
                public void destroy() {
                    // Only the tracker reference is dropped; the splash ad itself is kept.
                    if (adTracker != null) {
                        adTracker = null;
                    }
                }

                /**
                 * 在开屏广告场景下，采用模板化API展示广告素材时，设置监听器，监听模板化渲染广告事件
                 * @param listener 开屏广告监听
                 */
                @Override
                public void setSplashAdListener(DMTemplateAd.SplashAdListener listener) {
                    splashAdListener = listener;
                }

                /**
                 * 开屏广告展示(模板化渲染)
                 * @param container 需要在实现中对其进行合法性检查
                 */
                @Override
                public void showSplashAd(ViewGroup container) {
                    // A missing ad or container is reported to the load listener as a render
                    // failure.
                    if (splashAd == null || container == null) {
                        String errorMsg = "开屏实例化对象无法获取,展示失败";
                        AdReporter.error(errorMsg);
                        if (loadListener != null) {
                            loadListener.onRenderFail(ErrorResult.failed(), errorMsg);
                        }
                        return;
                    }
                    // Posting to the container defers showAd to the UI thread's queue, after any
                    // pending layout of the container.
                    container.post(new Runnable() {
                        @Override
                        public void run() {
                            splashAd.showAd(container);
                        }
                    });
                }

                @Override
                public void startRender() {
                    // Without a load listener the render result has no receiver, so readiness is
                    // not set either.
                    if (loadListener == null) {
                        return;
                    }
                    // An ad that GDT no longer considers valid fails rendering and is never marked
                    // ready.
                    if (splashAd == null || !splashAd.isValid()){
                        String errorMsg = "开屏广告渲染失败";
                        AdReporter.error(errorMsg);
                        if (loadListener != null) {
                            loadListener.onRenderFail(ErrorResult.failed(), errorMsg);
                        }
                        return;
                    }
                    // Readiness is set before onRenderSuccess, so the listener already sees a
                    // ready handle.
                    templateAd.setReady(true);
                    loadListener.onRenderSuccess(templateAd);

                }

                @Override
                public void biddingFailedPrivate(List<UnionTracker.UnionDspTracker> errorList, ChannelAdTracker adTracker, long aPrice, DMAdBiddingCode code){
                    // Uses the adTracker parameter and appends one tracker entry to the caller's
                    // list.
                    errorList.add(OpenUtils.createChannelTracker(adTracker, "聚合SDK->GDT->开屏->组装竞价失败Tracker->"));
                }
            };
            splashAd = new SplashAD(context, channelAdTracker.getChannelCodeId(), new SplashADListener() {
                // The expiry timestamp is not used; only the price is checked here, and rendering
                // is left to startRender.
                @Override
                public void onADLoaded(long expireTimestamp) {
                    if (loadListener != null) {
                        if (splashAd == null || templateAd == null) {
                            String errorMsg = "开屏广告获取失败";
                            AdReporter.error(errorMsg);
                            loadListener.onLoadFail(adTracker, errorMsg);
                            return;
                        }
                        int ecpm = splashAd.getECPM();
                        // A price below 1 cent, such as an ecpm of 0, fails the load before any
                        // bidding.
                        if (ecpm < 1){
                            String errorMsg = "开屏广告原价低于1分钱,不参与竞价,广告请求失败, ecpm = " + ecpm;
                            AdReporter.error(errorMsg);
                            if (loadListener != null) {
                                loadListener.onLoadFail(adTracker, errorMsg);
                            }
                            return;
                        }
                        // With no tracker the profit rate defaults to 0 for getPrice.
                        int profitRate = adTracker != null ? adTracker.profitRate : 0;
                        long currentPrice = getPrice(ecpm, profitRate);
                        // The tracker keeps the raw ecpm, the derived bid price and the bid time
                        // for the later reports.
                        if (adTracker != null) {
                            adTracker.setPrice(ecpm);
                            adTracker.setBidPrice(currentPrice);
                            adTracker.setBidTs(getTime());
                        }
                        AdReporter.info("开屏广告原价 = " + ecpm + " 分,扣掉利润率之后 = " + currentPrice + " 分");
                        templateAd.setBidPrice(currentPrice);
                        // Load success here is not followed by a render callback; the caller must
                        // call startRender next.
                        loadListener.onLoadSuccess(templateAd, adTracker);
                    }
                }

                @Override
                public void onADDismissed() {
                    AdReporter.debug("开屏广告显示结束");
                    if (splashAdListener != null) {
                        // Dismissal is forwarded with the fixed code 2.
                        splashAdListener.onAdClose(2);
                    }
                }

                // Presentation and countdown ticks are ignored; the listener hears that the ad was
                // shown only on exposure.
                @Override
                public void onADPresent() {
                }

                @Override
                public void onADClicked() {
                    if (splashAdListener != null) {
                        splashAdListener.onAdClick();
                    }
                    // Click and exposure reports use the context passed to load, not the
                    // application context.
                    platformAdClickReport(context, adTracker, "GDT->开屏->点击事件->");
                }

                @Override
                public void onADTick(long millisUntilFinished) {
                }

                @Override
                public void onADExposure() {
                    if (splashAdListener != null) {
                        splashAdListener.onAdShow();
                    }
                    platformAdShowReport(context, adTracker, "GDT->开屏->曝光事件->");
                }

                @Override
                public void onNoAD(AdError adError) {
                    // The default message is kept when GDT passes no error.
                    String errorMsg = "开屏广告请求失败";
                    if (adError != null){
                        errorMsg = adError.getErrorMsg();
                    }
                    AdReporter.error("开屏广告请求失败 ,msg= " + errorMsg);
                    if (SplashAd.this.loadListener != null) {
                        SplashAd.this.loadListener.onLoadFail(adTracker, errorMsg);
                    }
                }
            });
            // fetchAdOnly loads without displaying, so display waits for showSplashAd.
            splashAd.fetchAdOnly();
        } catch (Throwable t) {
            // Any throwable during setup, such as one from a null tracker, becomes a load failure.
            String errorMsg = "开屏广告请求异常: " + t;
            AdReporter.error(errorMsg);
            if (loadListener != null) {
                loadListener.onLoadFail(adTracker, errorMsg);
            }
        }
    }
}
