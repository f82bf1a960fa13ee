/*
 * Loads a banner template ad from the DM SDK for the mediation layer and reports the result
 * through the custom banner loader callbacks. load turns the slot config and AdSlot into a
 * DMAdConfig. A load counts as successful only once the template has finished rendering, so the
 * view handed over is already rendered. Bid outcomes go back to the template ad with its own bid
 * price. getAdView, isReadyCondition and onDestroy all act on the single templateAd stored on load
 * success.
 */
package com.bririvan.sdk.adapter.gromore;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.banner.MediationCustomBannerLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.bririvan.sdk.common.code.DMAdBiddingCode;
import com.bririvan.sdk.common.config.DMAdConfig;
import com.bririvan.sdk.helper.Logger;
import com.bririvan.sdk.platform.DMAdSdk;
import com.bririvan.sdk.platform.interfaces.ad.DMLoadTemplateAdListener;
import com.bririvan.sdk.platform.interfaces.ad.DMTemplateAd;

import java.util.Map;

public class GMBannerAd extends MediationCustomBannerLoader {

    /**
     * Filled from the AdSlot media extra; stays empty when no AdSlot is given.
     */
    public String requestId = "";
    public String codeId;
    public DMTemplateAd templateAd;

    /**
     * Stays false unless the AdSlot ext is "true" or "false", in any letter case.
     */
    public boolean closeDislikeDialog = false;
    /**
     * Accepted express width and height from the AdSlot, passed on as the template view size; both
     * stay 0 when no AdSlot is given.
     */
    public float expressWidth = 0;
    public float expressHeight = 0;

    @Override
    public void load(Context context, AdSlot adSlot, MediationCustomServiceConfig config) {
        try {
            Logger.i("GroMore-Banner->发起bidding竞价请求,config =" + (config == null ? "" : config.toString()) + " ,\nadSlot = " + (adSlot == null ? "" : adSlot.toString()));
            // A missing config or slot id ends the load with code -1 before any request is made.
            if (config == null || TextUtils.isEmpty(config.getADNNetworkSlotId())) {
                callLoadFail(-1, "广告位Id获取失败");
                return;
            }

            codeId = config.getADNNetworkSlotId();
            if (adSlot != null) {
                expressWidth = adSlot.getExpressViewAcceptedWidth();
                expressHeight = adSlot.getExpressViewAcceptedHeight();
                requestId = adSlot.getMediaExtra();
                // ext 为 true/false 时决定是否关闭 dislike 弹窗
                String ext = adSlot.getExt();
                if (!TextUtils.isEmpty(ext)) {
                    // Any other ext text, such as "1" or "yes", is ignored and the default false
                    // stays.
                    if (ext.equalsIgnoreCase("true") || ext.equalsIgnoreCase("false")) {
                        closeDislikeDialog = Boolean.valueOf(ext);
                    }
                }
            }

            Logger.i("GroMore-Banner->codeId = " + codeId);

            DMAdConfig adConfig = new DMAdConfig()
                    .setRequestId(requestId)
                    .setCodeId(codeId)
                    .setCloseDislikeDialog(closeDislikeDialog)
                    .setTemplateViewSize(expressWidth, expressHeight);

            // Listeners are attached before rendering starts, and the load result is reported from
            // the render callbacks rather than from this success callback.
            DMAdSdk.getInstance().loadBannerAdTemplate(context, adConfig, new DMLoadTemplateAdListener() {
                @Override
                public void onFailed(int errCode, String message) {
                    callLoadFail(errCode, message);
                }

                @Override
                public void onSuccess(DMTemplateAd dmTemplateAd) {
                    templateAd = dmTemplateAd;
                    dmTemplateAd.setTemplateAdListener(new DMTemplateAd.AdListener() {
                        @Override
                        public void onRenderSuccess() {
                            Logger.i("GroMore-Banner->广告渲染成功");
                            // With client bidding (bidding type 1) the template's bid price goes
                            // with the success call; otherwise success is reported without a
                            // price.
                            if (isClientBidding()) {
                                callLoadSuccess(templateAd.getBidPrice());
                            } else {
                                callLoadSuccess();
                            }
                        }

                        @Override
                        public void onRenderFail(int errCode, String message) {
                            Logger.e("GroMore-Banner->广告渲染失败");
                            // A render failure is reported as a load failure, so the ad counts as
                            // failed even though the request itself returned.
                            callLoadFail(errCode, message);
                        }

                        @Override
                        public void onAdClick() {
                            callBannerAdClick();
                        }

                        @Override
                        public void onAdShow() {
                            callBannerAdShow();
                        }
                    });

                    dmTemplateAd.setDislikeAdListener(new DMTemplateAd.DislikeAdListener() {
                        @Override
                        public void onItemClick(int reason, String message) {
                            // Picking a dislike reason detaches the template view from its parent
                            // and reports the banner closed; nothing is reported once the ad or
                            // its view is gone.
                            if (templateAd != null) {
                                View templateView = templateAd.getTemplateView();
                                if (templateView != null) {
                                    Logger.removeFromParent(templateView);
                                    callBannerAdClosed();
                                }
                            }
                        }

                        @Override
                        public void onClose() {

                        }

                        @Override
                        public void onShow() {

                        }
                    });
                    // 开始渲染
                    dmTemplateAd.startRender();

                }
            });
        } catch (Throwable throwable) {
            // Any throwable during setup ends the load with code -2 instead of propagating to the
            // mediation layer.
            Logger.e("GroMore-Banner->广告请求异常 : " + throwable);
            callLoadFail(-2, "广告请求异常");
        }
    }

    @Override
    public View getAdView() {
        // Returns null until the template reports ready, so a view is handed out only after
        // rendering.
        if (templateAd != null && templateAd.isReady()) {
            return templateAd.getTemplateView();
        }
        return null;
    }

    @Override
    public void receiveBidResult(boolean isWin, double winPrice, int lossReason, Map<String, Object> extra) {
        super.receiveBidResult(isWin, winPrice, lossReason, extra);

        // Loss reasons 1 and 2 get text labels in the log; any other reason is logged as its
        // number.
        String tip = "GroMore-Banner->竞价是否成功 : " + isWin
                + " ,获胜价格 : " + winPrice
                + " ,失败原因 : " + (lossReason == 1 ? "价格较低" : (lossReason == 2 ? "广告返回超时" : lossReason));
        Logger.i(tip);
        if (templateAd != null) {
            // The ad's own bid price is reported in both cases, not winPrice, and every loss uses
            // the BUY_THROUGH_OTHER_CHANNEL code whatever lossReason says.
            long price = templateAd.getBidPrice();
            // 竞价成功
            if (isWin) {
                templateAd.biddingSuccess(price);
            } else {
                // 竞价失败
                templateAd.biddingFailed(price, DMAdBiddingCode.BUY_THROUGH_OTHER_CHANNEL);
            }
        }
    }

    public boolean isClientBidding() {
        // Bidding type 1 is treated as client bidding, which decides whether a price goes with
        // load success.
        return getBiddingType() == 1;
    }

    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        if (templateAd != null && templateAd.isReady()) {
            return MediationConstant.AdIsReadyStatus.AD_IS_READY;
        }
        return super.isReadyCondition();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys and clears the template, after which getAdView returns null and readiness falls
        // back to the superclass.
        if (templateAd != null) {
            templateAd.destroy();
            templateAd = null;
        }
    }

}
