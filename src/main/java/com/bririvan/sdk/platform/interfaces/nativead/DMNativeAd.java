/*
 * Self-rendered feed ad: bidding feedback, its material, and registration of the developer's views
 * so that show and click events reach NativeAdListener; destroy releases it.
 */
package com.bririvan.sdk.platform.interfaces.nativead;

import android.content.Context;
import android.view.View;

import com.bririvan.sdk.common.code.DMAdBiddingCode;

import java.util.List;

/**
 * 自渲染信息流广告.
 */
public interface DMNativeAd {

    long getBidPrice();

    void biddingSuccess(long price);

    void biddingFailed(long price, DMAdBiddingCode code);

    DMFeedMaterial getNativeResponse();

    void registerNativeAdInteraction(Context context, View container, List<View> clickViews, NativeAdListener listener);

    void destroy();

    interface NativeAdListener {
        void onAdShow();

        void onAdClick();
    }
}
