/*
 * Runs on the container's UI thread after SplashAdChannel.renderSplashAd posts it, and builds the
 * Kuaishou view for the stored splash ad, then adds it to the container. Its interaction listener
 * forwards clicks, show start and close to the developer's splash listener; click and show also
 * trigger the platform reports, and show errors go to the load listener. The view fills the
 * container unless the config sets a positive width or height in dp.
 */
package com.bririvan.sdk.kuaishou;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bririvan.sdk.log.LogPrint;
import com.bririvan.sdk.platform.base.ChannelBaseAd;
import com.bririvan.sdk.platform.utils.OpenUtils;
import com.kwad.sdk.api.KsSplashScreenAd;

public class SplashRenderTask implements Runnable {
    /**
     * Callbacks read the owner's fields at the moment each event fires, so a splash listener set
     * after posting is still used.
     */
    public final SplashAdChannel owner;
    public final Context context;
    public final ViewGroup container;

    public SplashRenderTask(final SplashAdChannel owner, final Context context, final ViewGroup container) {
        this.owner = owner;
        this.context = context;
        this.container = container;
    }

    @Override
    public void run() {
        KsSplashScreenAd.SplashScreenAdInteractionListener listener = new KsSplashScreenAd.SplashScreenAdInteractionListener() {

            @Override
            public void onAdClicked() {
                if (owner.splashListener != null) {
                    owner.splashListener.onAdClick();
                }
                // The platform click report is sent even when no developer listener is set.
                ChannelBaseAd.platformAdClickReport(context, owner.tracker, "快手->开屏->点击事件->");
            }

            @Override
            public void onAdShowError(int code, String msg) {
                LogPrint.channelLoadFailed("开屏广告显示错误 : " + msg);
                if (owner.loadListener != null) {
                    // Passes the Kuaishou error code through, unlike SplashAdChannel.renderFailed.
                    owner.loadListener.onRenderFail(code, msg);
                }
            }

            @Override
            public void onAdShowStart() {
                if (owner.splashListener != null) {
                    owner.splashListener.onAdShow();
                }
                ChannelBaseAd.platformAdShowReport(context, owner.tracker, "快手->开屏->曝光事件->");
            }

            @Override
            public void onAdShowEnd() {
                LogPrint.channelLog("开屏广告显示结束");
                if (owner.splashListener != null) {
                    // A natural end closes with 2, while a skip in onSkippedAd closes with 1, so
                    // the developer can tell them apart.
                    owner.splashListener.onAdClose(2);
                }
            }

            @Override
            public void onSkippedAd() {
                if (owner.splashListener != null) {
                    owner.splashListener.onAdClose(1);
                }
            }

            @Override
            public void onDownloadTipsDialogShow() {
            }

            @Override
            public void onDownloadTipsDialogDismiss() {
            }

            @Override
            public void onDownloadTipsDialogCancel() {
            }
        };

        // splashAd was checked for null before posting; the interaction listener is attached here
        // because getView takes it.
        View adView = owner.splashAd.getView(context, listener);
        if (adView != null) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            //如果应用层有设置广告view宽高,给开屏广告View设置大小
            if (owner.config != null) {
                // Example: width 360 with height 0 gives a width of 360 dp converted to pixels and
                // keeps the MATCH_PARENT height.
                float width = owner.config.getViewWidth();
                float height = owner.config.getViewHeight();
                LogPrint.channelDebug("用户设置的开屏页面尺寸, width = " + width + " dp, height = " + height + " dp");
                //开屏广告View 宽度
                if (width > 0) {
                    //dp转px
                    layoutParams.width = OpenUtils.dp2px(context, width);
                }
                //开屏广告View 高度
                if (height > 0) {
                    //dp转px
                    layoutParams.height = OpenUtils.dp2px(context, height);
                }
            }
            adView.setLayoutParams(layoutParams);
            container.addView(adView);
        } else {
            // Goes through renderFailed, so the load listener receives the generic failure code.
            owner.renderFailed("开屏广告View获取为空,无法展示");
        }
    }
}
