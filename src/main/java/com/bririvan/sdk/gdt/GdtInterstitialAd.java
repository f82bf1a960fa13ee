/*
 * Requests one GDT unified interstitial ad for an Activity, prices it from the ad's eCPM, and
 * returns a TemplateAd wrapper to the caller through ChannelAdRequestListener. loadAd stores the
 * listener and tracker in fields, builds the TemplateAd whose methods show, render, destroy and
 * report bidding results, then creates the UnifiedInterstitialAD with a listener and starts
 * loading. When the SDK reports a received ad, onADReceive either fails the request or records
 * prices and a timestamp on the tracker before calling onSuccess. Later SDK events are forwarded
 * to the AdInteractionListener installed through setTemplateAdListener. The stateRender flag is
 * shared by the SDK render callbacks and startRender.
 */
package com.bririvan.sdk.gdt;

import android.app.Activity;
import android.content.Context;

import com.bririvan.sdk.common.bean.TemplateAd;
import com.bririvan.sdk.common.code.DMAdBiddingCode;
import com.bririvan.sdk.common.code.ErrorResult;
import com.bririvan.sdk.common.proto.UnionTracker;
import com.bririvan.sdk.report.AdReporter;
import com.bririvan.sdk.platform.base.ChannelBaseAd;
import com.bririvan.sdk.platform.bean.ChannelAdTracker;
import com.bririvan.sdk.platform.interfaces.ad.DMTemplateAd;
import com.bririvan.sdk.platform.interfaces.channel.ChannelAdRequestListener;
import com.bririvan.sdk.platform.utils.OpenUtils;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class GdtInterstitialAd extends ChannelBaseAd {
    public ChannelAdRequestListener requestListener;
    public UnifiedInterstitialAD interstitialAd;
    public ChannelAdTracker adTracker;
    public TemplateAd templateAd;
    public DMTemplateAd.AdInteractionListener adInteractionListener;
    public void loadAd(final Context context, final ChannelAdTracker adTracker, ChannelAdRequestListener requestListener) {
        try {
            // A one-element array lets both anonymous classes read and change the same flag,
            // because a captured local boolean would have to be effectively final. It starts false
            // and becomes true only when an SDK render callback fires while a listener is set.
            final boolean[] stateRender = {false};
            this.requestListener = requestListener;
            this.adTracker = adTracker;
            //创建插屏广告需要Activity
            if (!(context instanceof Activity)) {
                // A non-Activity context fails the request at once, before any TemplateAd or SDK
                // object exists, because the SDK constructor below needs an Activity.
                if (null != requestListener) {
                    requestListener.onFailed(adTracker, "传入的Context必须是Activity");
                }
                return;
            }
            //STEP1: 创建模版对象
            templateAd = new TemplateAd() {
                @Override
                public void destroy() {
                    //回收Ad的资源,设置为null
                    if (null != GdtInterstitialAd.this.adTracker) {
                        // After this, bidding reports and SDK event reports pass a null tracker.
                        GdtInterstitialAd.this.adTracker = null;
                    }
                    if (null != interstitialAd) {
                        interstitialAd.destroy();
                        interstitialAd = null;
                    }
                }

                @Override
                public void setTemplateAdListener(DMTemplateAd.AdInteractionListener adInteractionListener) {
                    //获取到上层回调对象
                    GdtInterstitialAd.this.adInteractionListener = adInteractionListener;
                }

                @Override
                public void showInteractionAd(final Activity activity) {
                    // If the ad was destroyed or never built, or OpenUtils.checkActivity rejects
                    // the activity, nothing is shown and only an error is logged.
                    if (null == interstitialAd || !OpenUtils.checkActivity(activity)) {
                        AdReporter.error("插屏广告对象为空,无法调用显示接口");
                        return;
                    }
                    // The SDK show call is posted to the activity's UI thread, so it runs after
                    // this method returns.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            interstitialAd.show();
                        }
                    });
                }

                @Override
                public void startRender() {
                    //如果已经渲染过,就不重复回调了
                    if (stateRender[0]) {
                        return;
                    }
                    // Without a listener there is no one to notify, and the flag stays false, so a
                    // later call after setTemplateAdListener can still report.
                    if (null == adInteractionListener) {
                        return;
                    }
                    //如果数据有问题,回调失败
                    if (null == templateAd || null == interstitialAd || !interstitialAd.isValid()) {
                        adInteractionListener.onRenderFail(ErrorResult.failed(), "插屏广告回调对象为空,渲染失败");
                        return;
                    }
                    // Marks the wrapper ready before notifying, so the listener sees a ready ad
                    // inside onRenderSuccess.
                    templateAd.setReady(true);
                    adInteractionListener.onRenderSuccess();
                }

                @Override
                public void biddingFailed(long price, DMAdBiddingCode code) {
                    // Both bidding reports use the tracker field, which is null after destroy, and
                    // the context captured from loadAd.
                    platformAdBiddingFailedReport(context, GdtInterstitialAd.this.adTracker, "GDT->插屏->应用层竞价失败->");
                }

                @Override
                public void biddingSuccess(long price) {
                    platformAdBiddingSuccessReport(context, GdtInterstitialAd.this.adTracker, "GDT->插屏->应用层竞价成功->");
                }

                @Override
                public void biddingFailedPrivate(List<UnionTracker.UnionDspTracker> list, ChannelAdTracker adTracker, long price, DMAdBiddingCode code) {
                    // Appends exactly one failure tracker, built from the adTracker argument
                    // rather than the field, to the caller's list.
                    list.add(OpenUtils.createChannelTracker(adTracker, "聚合SDK->GDT->插屏->组装竞价失败Tracker->"));
                }
            };
            // The tracker's channel code id is the SDK placement id; a null adTracker throws here
            // and is reported by the catch block.
            interstitialAd = new UnifiedInterstitialAD((Activity) context, adTracker.getChannelCodeId(), new UnifiedInterstitialADListener() {
                @Override
                public void onADReceive() {
                    //请求成功
                    if (null != GdtInterstitialAd.this.requestListener && null != interstitialAd) {
                        //获取广告ECPM
                        int ecpm = interstitialAd.getECPM();
                        // An eCPM of zero or below fails the request, so no price is written to
                        // the tracker and onSuccess is not called.
                        if (ecpm < 1) {
                            String errorMsg = "插屏广告原价低于1分钱,不参与竞价,广告请求失败, ecpm = " + ecpm;
                            AdReporter.error(errorMsg);
                            if (null != GdtInterstitialAd.this.requestListener) {
                                GdtInterstitialAd.this.requestListener.onFailed(GdtInterstitialAd.this.adTracker, errorMsg);
                            }
                            return;
                        }
                        // The tracker's profitRate is the coefficient that the base class getPrice
                        // combines with the eCPM; with no tracker the coefficient is 0.
                        int coefficient = null != GdtInterstitialAd.this.adTracker ? GdtInterstitialAd.this.adTracker.profitRate : 0;
                        //使用声明系数计算报价
                        long bidPrice = getPrice(ecpm, coefficient);
                        // The tracker keeps the raw eCPM, the bid price and the bid time together,
                        // so later bidding reports can read them.
                        if (null != GdtInterstitialAd.this.adTracker) {
                            //渠道方的原始收益
                            GdtInterstitialAd.this.adTracker.setPrice(ecpm);
                            //报价给竞价平台的价格
                            GdtInterstitialAd.this.adTracker.setBidPrice(bidPrice);
                            //本次竞价报价时间
                            GdtInterstitialAd.this.adTracker.setBidTs(getTime());
                        }
                        AdReporter.info("插屏广告原价 = " + ecpm + " 分,扣掉利润率之后 = " + bidPrice + " 分");
                        //STEP2: 设置价格
                        templateAd.setBidPrice(bidPrice);
                        // The bid price is set on the wrapper first, so the caller can read it
                        // inside onSuccess.
                        GdtInterstitialAd.this.requestListener.onSuccess(templateAd, GdtInterstitialAd.this.adTracker);
                        return;
                    }
                    // Reached when the request listener or the SDK ad is null.
                    String noAd = "插屏对象为空,无法回调请求成功";
                    AdReporter.error(noAd);
                    if (null != GdtInterstitialAd.this.requestListener) {
                        GdtInterstitialAd.this.requestListener.onFailed(GdtInterstitialAd.this.adTracker, noAd);
                    }
                }

                //错误回调
                @Override
                public void onNoAD(AdError adError) {
                    // A null AdError gives an empty failure message.
                    String msg = adError != null ? adError.getErrorMsg() : "";
                    AdReporter.error("插屏广告请求失败,msg= " + msg);
                    if (null != GdtInterstitialAd.this.requestListener) {
                        GdtInterstitialAd.this.requestListener.onFailed(GdtInterstitialAd.this.adTracker, msg);
                    }
                }

                @Override
                public void onADOpened() {

                }

                @Override
                public void onADExposure() {
                    // An exposure is reported even when no interaction listener has been set.
                    if (null != adInteractionListener) {
                        adInteractionListener.onAdShow();
                    }
                    //曝光事件上报
                    platformAdShowReport(context, GdtInterstitialAd.this.adTracker, "GDT->插屏->曝光事件->");
                }

                @Override
                public void onADClicked() {
                    if (null != adInteractionListener) {
                        adInteractionListener.onAdClick();
                    }
                    //点击事件上报
                    platformAdClickReport(context, GdtInterstitialAd.this.adTracker, "GDT->插屏->点击事件->");
                }

                @Override
                public void onADLeftApplication() {

                }

                @Override
                public void onADClosed() {
                    AdReporter.debug("插屏\u2f34告\u2eda\u2faf关闭");
                    // Closing is only logged and forwarded; no platform report is sent.
                    if (null != adInteractionListener) {
                        adInteractionListener.onAdClose();
                    }
                }

                @Override
                public void onRenderSuccess() {
                    if (null != adInteractionListener) {
                        // The flag is set only when a listener exists, which blocks any later
                        // startRender callback.
                        stateRender[0] = true;
                        if (null != templateAd) {
                            templateAd.setReady(true);
                            adInteractionListener.onRenderSuccess();
                        } else {
                            // Without a wrapper the SDK's success is turned into a render failure
                            // for the listener.
                            adInteractionListener.onRenderFail(ErrorResult.failed(), "插屏广告回调对象为空,渲染失败");
                        }
                    }
                }

                @Override
                public void onRenderFail() {
                    if (null != adInteractionListener) {
                        // An SDK render failure also sets the flag, so startRender cannot later
                        // report success for the same load.
                        stateRender[0] = true;
                        adInteractionListener.onRenderFail(ErrorResult.failed(), "插屏广告渲染失败");
                    }
                }

                @Override
                public void onVideoCached() {
                    // Only logged; readiness is decided by the render callbacks.
                    AdReporter.debug("插屏视频广告，视频素材下载完成");
                }
            });
            //加载广告
            interstitialAd.loadAD();
        } catch (Throwable throwable) {
            // Any throwable during setup is reported; the listener and tracker fields are assigned
            // before anything here can throw.
            String error = "插屏广告请求出现异常: " + throwable;
            AdReporter.error(error);
            if (null != this.requestListener) {
                this.requestListener.onFailed(this.adTracker, error);
            }
        }
    }

}
