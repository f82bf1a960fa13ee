/*
 * Requests one GDT native express (feed) ad at full width and automatic height, prices it from its
 * eCPM and returns a TemplateAd wrapper through ChannelAdRequestListener. Loading keeps the first
 * returned view in a field; nothing is drawn until the caller calls startRender. The SDK's render
 * success then attaches that view to the wrapper and marks it ready. Render failures from any path
 * go through notifyRenderFail, which logs and notifies the AdListener set through
 * setTemplateAdListener. The fields are shared by the wrapper and the SDK listener, and destroy
 * clears the tracker and the view.
 */
package com.bririvan.sdk.gdt;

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
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class GdtNativeExpressAd extends ChannelBaseAd {
    public NativeExpressAD nativeExpressAd;
    public NativeExpressADView nativeExpressAdView;
    public ChannelAdTracker adTracker;
    public ChannelAdRequestListener requestListener;
    public DMTemplateAd.AdListener adListener;
    public TemplateAd templateAd;
    /**
     * The tracker and listener are stored first, so the catch block and every callback can reach
     * them.
     */
    public void loadAd(final Context context, ChannelAdTracker adTracker, ChannelAdRequestListener requestListener) {
        try {
            this.adTracker = adTracker;
            this.requestListener = requestListener;
            //每次loadAd之前新建一个对象
            templateAd = new TemplateAd() {
                @Override
                public void startRender() {
                    try {
                        // Calling this before onADLoaded has stored a view reports a render
                        // failure instead of rendering.
                        if (null != nativeExpressAdView) {
                            AdReporter.info("信息流广告开始渲染");
                            nativeExpressAdView.render();
                        } else {
                            notifyRenderFail(GdtNativeExpressAd.this, "广告View为空,信息流渲染失败");
                        }
                    } catch (Throwable throwable) {
                        // A throwable from render is turned into a render failure rather than
                        // escaping to the caller.
                        notifyRenderFail(GdtNativeExpressAd.this, "信息流渲染异常 : " + throwable);
                    }
                }

                @Override
                public void destroy() {
                    // Clears the tracker and destroys the loaded view; later reports then pass a
                    // null tracker.
                    if (null != GdtNativeExpressAd.this.adTracker) {
                        GdtNativeExpressAd.this.adTracker = null;
                    }
                    if (null != nativeExpressAdView) {
                        nativeExpressAdView.destroy();
                        nativeExpressAdView = null;
                    }
                }

                @Override
                public void setTemplateAdListener(DMTemplateAd.AdListener adListener) {
                    GdtNativeExpressAd.this.adListener = adListener;
                }

                @Override
                public void biddingFailed(long price, DMAdBiddingCode code) {
                    // Both bidding reports use the tracker field and the context captured from
                    // loadAd.
                    platformAdBiddingFailedReport(context, GdtNativeExpressAd.this.adTracker, "GDT->信息流->应用层竞价失败->");
                }

                @Override
                public void biddingSuccess(long price) {
                    platformAdBiddingSuccessReport(context, GdtNativeExpressAd.this.adTracker, "GDT->信息流->应用层竞价成功->");
                }

                @Override
                public void biddingFailedPrivate(List<UnionTracker.UnionDspTracker> unionDspTrackers, ChannelAdTracker adTracker, long price, DMAdBiddingCode code) {
                    // Appends one failure tracker, built from the adTracker argument, to the
                    // caller's list.
                    unionDspTrackers.add(OpenUtils.createChannelTracker(adTracker, "聚合SDK->GDT->信息流->组装竞价失败Tracker->"));
                }
            };
            // Full width with automatic height leaves the view's height to the SDK.
            ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
            // The tracker's channel code id is the SDK placement id; a null adTracker throws here
            // and is reported by the catch block.
            nativeExpressAd = new NativeExpressAD(context, adSize, adTracker.getChannelCodeId(), new NativeExpressAD.NativeExpressADListener() {
                @Override
                public void onADLoaded(List<NativeExpressADView> list) {
                    //信息流广告加载成功
                    if (list == null || list.isEmpty()) {
                        String noAd = "渠道返回的信息流广告为空,无法展示";
                        AdReporter.error(noAd);
                        if (GdtNativeExpressAd.this.requestListener != null) {
                            GdtNativeExpressAd.this.requestListener.onFailed(GdtNativeExpressAd.this.adTracker, noAd);
                        }
                        return;
                    }
                    // Only the first view is used, matching the load of at most one ad.
                    NativeExpressADView nativeExpressADView = list.get(0);
                    if (null == nativeExpressADView) {
                        String noAd = "渠道返回的信息流广告为空,无法展示";
                        AdReporter.error(noAd);
                        if (GdtNativeExpressAd.this.requestListener != null) {
                            GdtNativeExpressAd.this.requestListener.onFailed(GdtNativeExpressAd.this.adTracker, noAd);
                        }
                        return;
                    }
                    // The view is stored before the price check, so it stays in the field even
                    // when the ad is rejected for a low eCPM.
                    GdtNativeExpressAd.this.nativeExpressAdView = nativeExpressADView;
                    //获取广告ECPM
                    int ecpm = nativeExpressAdView.getECPM();
                    // An eCPM of zero or below fails the request, and no prices are written to the
                    // tracker.
                    if (ecpm < 1) {
                        String errorMsg = "信息流广告原价低于1分钱,不参与竞价,广告请求失败, ecpm = " + ecpm;
                        AdReporter.error(errorMsg);
                        if (null != GdtNativeExpressAd.this.requestListener) {
                            GdtNativeExpressAd.this.requestListener.onFailed(GdtNativeExpressAd.this.adTracker, errorMsg);
                        }
                        return;
                    }
                    // The tracker's profitRate is the coefficient passed to the base class
                    // getPrice; it is 0 when there is no tracker.
                    int coefficient = null != GdtNativeExpressAd.this.adTracker ? GdtNativeExpressAd.this.adTracker.profitRate : 0;
                    //使用声明系数计算报价
                    long bidPrice = getPrice(ecpm, coefficient);
                    // The tracker keeps the raw eCPM, the bid price and the bid time.
                    if (null != GdtNativeExpressAd.this.adTracker) {
                        //渠道方的原始收益
                        GdtNativeExpressAd.this.adTracker.setPrice(ecpm);
                        //报价给竞价平台的价格
                        GdtNativeExpressAd.this.adTracker.setBidPrice(bidPrice);
                        //本次竞价报价时间
                        GdtNativeExpressAd.this.adTracker.setBidTs(getTime());
                    }
                    AdReporter.info("信息流广告原价 = " + ecpm + " 分,扣掉利润率之后 = " + bidPrice + " 分");
                    //STEP2: 设置价格
                    templateAd.setBidPrice(bidPrice);
                    // The bid price is set on the wrapper before onSuccess, so it can be read
                    // inside the callback.
                    GdtNativeExpressAd.this.requestListener.onSuccess(templateAd, GdtNativeExpressAd.this.adTracker);
                }

                @Override
                public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                    if (null != adListener) {
                        // An invalid or null view is treated as a render failure even though the
                        // SDK reported success.
                        if (null == nativeExpressADView || !nativeExpressADView.isValid()) {
                            notifyRenderFail(GdtNativeExpressAd.this, "信息流渲染成功时返回的View为空");
                            return;
                        }
                        // The view is attached and the wrapper marked ready before the listener is
                        // told, so it can take the view at once.
                        templateAd.setView(nativeExpressADView);
                        templateAd.setReady(true);
                        adListener.onRenderSuccess();
                    }
                }

                @Override
                public void onRenderFail(NativeExpressADView nativeExpressADView) {
                    // The SDK's failure is passed on through the shared helper, which also logs
                    // it.
                    notifyRenderFail(GdtNativeExpressAd.this, "信息流渲染失败");
                }

                @Override
                public void onADExposure(NativeExpressADView nativeExpressADView) {
                    // Exposure is reported to the platform even when no AdListener has been set.
                    if (null != adListener) {
                        adListener.onAdShow();
                    }
                    //曝光事件上报
                    platformAdShowReport(context, GdtNativeExpressAd.this.adTracker, "GDT->信息流->曝光事件->");
                }

                @Override
                public void onADClicked(NativeExpressADView nativeExpressADView) {
                    if (null != adListener) {
                        adListener.onAdClick();
                    }
                    //点击事件上报
                    platformAdClickReport(context, GdtNativeExpressAd.this.adTracker, "GDT->信息流->点击事件->");
                }

                // Closing and leaving the app are not forwarded or reported.
                @Override
                public void onADClosed(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onNoAD(AdError adError) {
                    // A null AdError gives an empty failure message.
                    String msg = adError != null ? adError.getErrorMsg() : "";
                    AdReporter.error("信息流广告请求失败,msg: " + msg);
                    if (null != GdtNativeExpressAd.this.requestListener) {
                        GdtNativeExpressAd.this.requestListener.onFailed(GdtNativeExpressAd.this.adTracker, msg);
                    }
                }
            });
            //创建并加载信息流广告, 最多加载1个
            nativeExpressAd.loadAD(1);
        } catch (Throwable throwable) {
            // Any throwable during setup, including a null tracker, is logged and reported through
            // onFailed with the stored tracker.
            String error = "信息流广告请求异常: " + throwable;
            AdReporter.error(error);
            if (null != this.requestListener) {
                this.requestListener.onFailed(this.adTracker, error);
            }
        }
    }
    /**
     * Static so any path can fail rendering for a given instance: it always logs, and it calls
     * onRenderFail only when that instance's AdListener is set.
     */
    public static void notifyRenderFail(GdtNativeExpressAd sender, String message) {
        AdReporter.error(message);
        if (null != sender.adListener) {
            sender.adListener.onRenderFail(ErrorResult.failed(), message);
        }
    }
}
