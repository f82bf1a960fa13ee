/*
 * Stand-in for the Kuaishou ad SDK's reward video ad (com.kwad.sdk.api.KsRewardVideoAd) and its listener.
 */
package com.kwad.sdk.api;

import android.app.Activity;

import com.kwad.sdk.api.model.AdExposureFailedReason;

import java.util.Map;

public interface KsRewardVideoAd {
    int getECPM();

    boolean isAdEnable();

    void setBidEcpm(int ecpm, long lossEcpm);

    void reportAdExposureFailed(int reason, AdExposureFailedReason failedReason);

    void setRewardAdInteractionListener(RewardAdInteractionListener listener);

    void showRewardVideoAd(Activity activity, KsVideoPlayConfig config);

    interface RewardAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onVideoSkipToEnd(long playDuration);

        void onRewardVerify(Map<String, Object> rewardInfo);

        void onRewardVerify();

        void onExtraRewardVerify(int extraRewardType);

        void onRewardStepVerify(int taskType, int currentTaskStatus);
    }
}
