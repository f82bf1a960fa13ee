/*
 * Developer-facing handle for a template ad of any format. It offers bidding feedback, readiness
 * and view access, listener setters for each format, and show calls. Within the SDK, biddingFailed
 * is called on late bids and startRender on splash winners. The developer uses the listener and
 * show method that match the format loaded.
 */
package com.bririvan.sdk.platform.interfaces.ad;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.bririvan.sdk.common.code.DMAdBiddingCode;

/**
 * 模板广告.
 */
public interface DMTemplateAd {

    long getBidPrice();

    void biddingSuccess(long price);

    void biddingFailed(long price, DMAdBiddingCode code);

    boolean isReady();

    View getTemplateView();

    void startRender();

    void destroy();

    void setTemplateAdListener(AdListener listener);

    /**
     * Overload of the setter above, for formats that also report a close.
     */
    void setTemplateAdListener(AdInteractionListener listener);

    void setDislikeAdListener(DislikeAdListener listener);

    void setRewardAdListener(RewardAdListener listener);

    void showRewardVideoAd(Activity activity);

    void showInteractionAd(Activity activity);

    void setSplashAdListener(SplashAdListener listener);

    void showSplashAd(ViewGroup container);

    /**
     * Render, click and show events, with no close event.
     */
    interface AdListener {
        void onRenderSuccess();

        void onRenderFail(int code, String msg);

        void onAdClick();

        void onAdShow();
    }

    interface AdInteractionListener {
        void onRenderSuccess();

        void onRenderFail(int code, String msg);

        void onAdClick();

        void onAdShow();

        void onAdClose();
    }

    interface DislikeAdListener {
        void onItemClick(int reason, String msg);

        void onClose();

        void onShow();
    }

    interface RewardAdListener {
        void onAdShow();

        void onAdClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardArrived(boolean rewarded, Bundle extra);

        void onSkipVideo();
    }

    /**
     * onAdClose: 1 跳过, 2 播放完成或关闭.
     */
    interface SplashAdListener {
        void onAdClick();

        void onAdShow();

        void onAdClose(int reason);
    }
}
