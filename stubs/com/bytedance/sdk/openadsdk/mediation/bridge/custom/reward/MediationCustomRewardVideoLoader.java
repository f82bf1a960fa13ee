// Stand-in for the GroMore mediation SDK's custom reward video loader (not served by a registry): the
// host calls showAd; the video events are recorded in calls, the reward in rewardItem.
package com.bytedance.sdk.openadsdk.mediation.bridge.custom.reward;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.mediation.bridge.custom.HostLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationRewardItem;

public abstract class MediationCustomRewardVideoLoader extends HostLoader {
    public MediationRewardItem rewardItem;

    public abstract void showAd(Activity activity);

    public void callAdVideoCache() {
        calls.add("callAdVideoCache");
    }

    public void callRewardVideoAdShow() {
        calls.add("callRewardVideoAdShow");
    }

    public void callRewardVideoAdClick() {
        calls.add("callRewardVideoAdClick");
    }

    public void callRewardVideoAdClosed() {
        calls.add("callRewardVideoAdClosed");
    }

    public void callRewardVideoSkippedVideo() {
        calls.add("callRewardVideoSkippedVideo");
    }

    public void callRewardVideoComplete() {
        calls.add("callRewardVideoComplete");
    }

    public void callRewardVideoError() {
        calls.add("callRewardVideoError");
    }

    public void callRewardVideoRewardVerify(MediationRewardItem item) {
        rewardItem = item;
        calls.add("callRewardVideoRewardVerify");
    }
}
