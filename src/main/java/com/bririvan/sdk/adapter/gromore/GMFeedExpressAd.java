/*
 * Presents one DM template feed ad to the mediation layer as an express native ad. The constructor
 * sets the bid price and forwards the template's render, click, show and dislike events to the
 * mediation callbacks. Because those listeners are set in the constructor, they are in place
 * before render starts the actual rendering.
 */
package com.bririvan.sdk.adapter.gromore;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeAd;
import com.bririvan.sdk.helper.Logger;
import com.bririvan.sdk.platform.interfaces.ad.DMTemplateAd;

public class GMFeedExpressAd extends MediationCustomNativeAd {

    public DMTemplateAd templateAd;

    /**
     * templateAd must be non-null, since the constructor calls it directly.
     */
    public GMFeedExpressAd(DMTemplateAd templateAd, boolean clientBidding) {
        this.templateAd = templateAd;
        setExpressAd(true);
        // The price is set only for client bidding; otherwise no bidding price is set on the ad.
        if (clientBidding) {
            long bidPrice = templateAd.getBidPrice();
            Logger.i("GroMore-信息流->模版渲染客户端竞价 : " + bidPrice);
            setBiddingPrice(bidPrice);
        } else {
            Logger.e("GroMore-信息流->模版渲染不是客户端竞价");
        }

        templateAd.setTemplateAdListener(new DMTemplateAd.AdListener() {
            @Override
            public void onRenderSuccess() {
                // Render success reports full parent width and content height as layout constants
                // rather than measured pixel sizes.
                callRenderSuccess(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public void onRenderFail(int errCode, String message) {
                callRenderFail(null, errCode, message);
            }

            @Override
            public void onAdClick() {
                callAdClick();
            }

            @Override
            public void onAdShow() {
                callAdShow();
            }
        });

        templateAd.setDislikeAdListener(new DMTemplateAd.DislikeAdListener() {
            @Override
            public void onItemClick(int reason, String message) {
                callDislikeSelected(reason, message);
            }

            @Override
            public void onClose() {
                callDislikeCancel();
            }

            @Override
            public void onShow() {
                callDislikeShow();
            }
        });

    }

    @Override
    public void render() {
        super.render();
        // 开始渲染
        if (templateAd != null) {
            templateAd.startRender();
        }
    }

    @Override
    public View getExpressView() {
        if (templateAd != null) {
            return templateAd.getTemplateView();
        }
        return super.getExpressView();
    }

    @Override
    public boolean hasDislike() {
        // Always true, matching the dislike listener registered in the constructor.
        return true;
    }

    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        // Ready only when the template reports ready; otherwise the superclass answers.
        if (templateAd != null && templateAd.isReady()) {
            return MediationConstant.AdIsReadyStatus.AD_IS_READY;
        }
        return super.isReadyCondition();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the reference makes render do nothing and getExpressView and readiness fall
        // back to the superclass after destroy.
        if (templateAd != null) {
            templateAd.destroy();
            templateAd = null;
        }
    }

}
