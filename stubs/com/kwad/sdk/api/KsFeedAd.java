/*
 * Stand-in for the Kuaishou ad SDK's feed ad (com.kwad.sdk.api.KsFeedAd) and its listeners.
 */
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

import com.kwad.sdk.api.model.AdExposureFailedReason;

public interface KsFeedAd {
    int getECPM();

    void setBidEcpm(int ecpm, long lossEcpm);

    void reportAdExposureFailed(int reason, AdExposureFailedReason failedReason);

    void render(AdRenderListener listener);

    View getFeedView(Context context);

    void setAdInteractionListener(AdInteractionListener listener);

    void setVideoPlayConfig(KsAdVideoPlayConfig config);

    interface AdRenderListener {
        void onAdRenderFailed(int code, String msg);

        void onAdRenderSuccess(View view);
    }

    interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onDislikeClicked();

        void onDownloadTipsDialogShow();

        void onDownloadTipsDialogDismiss();
    }
}
