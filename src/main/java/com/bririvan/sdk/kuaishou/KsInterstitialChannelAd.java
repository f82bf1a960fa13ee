/*
 * Requests a Kuaishou interstitial ad for one channel slot and reports load failures to the
 * aggregation layer. loadAd stores the listener and tracker, builds a template bridge, then issues
 * the request with a callback that is handed this instance. reportFailure both logs a failure and
 * forwards it to the listener.
 */
package com.bririvan.sdk.kuaishou;

import android.content.Context;

import com.bririvan.sdk.common.bean.TemplateAd;
import com.bririvan.sdk.report.AdReporter;
import com.bririvan.sdk.platform.base.ChannelBaseAd;
import com.bririvan.sdk.platform.bean.ChannelAdTracker;
import com.bririvan.sdk.platform.interfaces.ad.DMTemplateAd;
import com.bririvan.sdk.platform.interfaces.channel.ChannelAdRequestListener;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.model.AdExposureFailedReason;

/**
 * 插屏广告
 *
 */
public class KsInterstitialChannelAd extends ChannelBaseAd {
    public ChannelAdRequestListener requestListener;
    public ChannelAdTracker tracker;
    public KsInterstitialAd ksInterstitialAd;
    public TemplateAd templateAd;
    public DMTemplateAd.AdInteractionListener interactionListener;

    /**
     * Tells the loaded Kuaishou ad that it lost a bid, passing the winning price narrowed to int
     * as the win eCPM. If no ad is loaded yet it only logs, and exceptions are logged rather than
     * thrown.
     */
    public static void reportBiddingFailed(KsInterstitialChannelAd ad, long price) {
        try {
            if (ad.ksInterstitialAd != null) {
                AdExposureFailedReason reason = new AdExposureFailedReason();
                reason.setWinEcpm((int) price);
                ad.ksInterstitialAd.reportAdExposureFailed(2, reason);
            } else {
                AdReporter.error("插屏广告竞价失败上报失败,广告对象为空");
            }
        } catch (Throwable e) {
            AdReporter.error("插屏->上报竞价失败事件异常 : " + e);
        }
    }

    public void loadAd(final Context context, final ChannelAdTracker tracker, ChannelAdRequestListener loadListener) {
        try {
            // Both are stored first so that reportFailure, used by the null-manager branch and the
            // catch, reaches the listener with this tracker.
            requestListener = loadListener;
            this.tracker = tracker;

            templateAd = new InterstitialTemplateBridge(KsInterstitialChannelAd.this, context);

            if (KsAdSDK.getLoadManager() != null) {
                KsScene scene = new KsScene.Builder(Long.valueOf(tracker.getChannelCodeId())).build();

                KsAdSDK.getLoadManager().loadInterstitialAd(scene, new InterstitialLoadCallback(KsInterstitialChannelAd.this, context));
            } else {
                reportFailure("插屏广告控制器为空");
            }
        } catch (Throwable e) {
            // Any exception while building the scene or issuing the request ends up here, so the
            // caller sees onFailed rather than a throw.
            reportFailure("插屏广告请求出现异常: " + e);
        }
    }

    public final void reportFailure(String message) {
        AdReporter.error(message);
        // With no listener set, the failure is only logged.
        if (requestListener != null) {
            requestListener.onFailed(tracker, message);
        }
    }
}
