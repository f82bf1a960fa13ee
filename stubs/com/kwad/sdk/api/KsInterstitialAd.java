/*
 * Stand-in for the Kuaishou ad SDK's interstitial ad (com.kwad.sdk.api.KsInterstitialAd) and its listener.
 */
package com.kwad.sdk.api;

import android.app.Activity;

import com.kwad.sdk.api.model.AdExposureFailedReason;

public interface KsInterstitialAd {
    int getECPM();

    void setBidEcpm(int ecpm, long lossEcpm);

    void reportAdExposureFailed(int reason, AdExposureFailedReason failedReason);

    void setAdInteractionListener(AdInteractionListener listener);

    void showInterstitialAd(Activity activity, KsVideoPlayConfig config);

    interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onAdClosed();

        void onPageDismiss();

        void onVideoPlayStart();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onSkippedAd();
    }
}
