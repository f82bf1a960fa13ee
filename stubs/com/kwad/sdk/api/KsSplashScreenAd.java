/*
 * Stand-in for the Kuaishou ad SDK's splash ad (com.kwad.sdk.api.KsSplashScreenAd) and its listener.
 */
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

import com.kwad.sdk.api.model.AdExposureFailedReason;

public interface KsSplashScreenAd {
    int getECPM();

    boolean isAdEnable();

    void setBidEcpm(int ecpm, long lossEcpm);

    void reportAdExposureFailed(int reason, AdExposureFailedReason failedReason);

    View getView(Context context, SplashScreenAdInteractionListener listener);

    interface SplashScreenAdInteractionListener {
        void onAdClicked();

        void onAdShowError(int code, String msg);

        void onAdShowStart();

        void onAdShowEnd();

        void onSkippedAd();

        void onDownloadTipsDialogShow();

        void onDownloadTipsDialogDismiss();

        void onDownloadTipsDialogCancel();
    }
}
